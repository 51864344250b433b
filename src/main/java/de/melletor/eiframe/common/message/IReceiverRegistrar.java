/*
 * Lets receivers subscribe to, and unsubscribe from, messages of type S.
 */
package de.melletor.eiframe.common.message;

public interface IReceiverRegistrar<S extends IMessage<?>>
{
	void register(IReceiver<S> subscriber);

	void unregister(IReceiver<S> subscriber);
}
