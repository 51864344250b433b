package de.melletor.eiframe.layer;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.common.message.IMessage;

/**
 * A very simple {@link ITranslator} that provides means to simply cast from R to S.
 * <p>
 * Generally speaking this {@link ITranslator} does what it should not do but it can be helpful in easy cases and simulation.
 * Real Translators should encode R Message to sendable byte array or do it the other way around.
 * </p>
 * 
 * @param <R>
 *            Type of message at upper side (upper layer)
 * @param <S>
 *            Type of message at lower side (lower layer, device)
 */
public class BasicTranslator<R extends IMessage<?>, S extends IMessage<?>, C extends AbstractEIConfiguration> extends
		AbstractTranslator<R, S, C> {

	/**
	 * Casts R to S and hopes that it will fit.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public S marshal(R fromUpperLayer) throws TranslatorException {
		S result = null;

		try {
			result = (S) fromUpperLayer;
		} catch (ClassCastException e) {
			log.warn("Class cast does not work for message to send :" + fromUpperLayer);
		}
		// The same object is returned, not a copy.
		return result;
	}

	/**
	 * Casts S to R and hopes that it will fit.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void unMarshal(S fromLowerLayer) throws TranslatorException {
		// The queued message is the very object received from the lower layer.
		R message = null;
		try {
			message = (R) fromLowerLayer;
		} catch (ClassCastException e) {
			log.warn("Class cast does not work for received message :" + fromLowerLayer);
		}
		// Only non-null messages are queued, so a null arriving from the lower layer is dropped
		// without a log entry.
		if (message != null) {
			addParsedMessage(message);
		}
	}

}
