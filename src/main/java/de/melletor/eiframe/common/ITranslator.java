/*
 * Declares a translator between two message types: unMarshal accepts a lower-level message S,
 * getNextParsedMessage yields R results, and marshal turns an R back into an S. All three report
 * problems through TranslatorException.
 */
package de.melletor.eiframe.common;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.common.message.IMessage;

public interface ITranslator<R extends IMessage<?>, S extends IMessage<?>, C extends AbstractEIConfiguration>
		extends IConfigurable<C> {

	public abstract void unMarshal(S message) throws TranslatorException;

	public abstract R getNextParsedMessage() throws TranslatorException;

	public abstract S marshal(R message) throws TranslatorException;

	public void setLowerLayer(ILayer<S, IMessage<?>> lowerLayer);
}
