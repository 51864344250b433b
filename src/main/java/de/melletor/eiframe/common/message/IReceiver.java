/*
 * Callback that is handed a message together with the layer that delivered it and an origin
 * string.
 */
package de.melletor.eiframe.common.message;

import de.melletor.eiframe.common.ILayer;

public interface IReceiver<S extends IMessage<?>>
{
	void onData(ILayer iLayer, String origin, S replayMessage);

	public String getReceiverName();
};
