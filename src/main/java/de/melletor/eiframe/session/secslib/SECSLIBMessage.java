package de.melletor.eiframe.session.secslib;

import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.inframe.secs.secs2.SECS2Message;

import java.io.Serializable;

/**
 * A SECS-II message exchanged with the SECS host through the SECS session layer.
 */
public class SECSLIBMessage extends AbstractMessage<SECS2Message> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * @param secs2Message the SECS-II message carried
	 */
	public SECSLIBMessage(final SECS2Message secs2Message) {
		super(secs2Message);
	}

	/**
	 * @return the SECS-II message carried
	 */
	public SECS2Message getSecs2Message() {
		return data;
	}

	@Override
	public String toString() {
		return data == null ? super.toString() : super.toString() + "\n" + data.toSMLString();
	}

	@Override
	public int hashCode() {
		return (data == null) ? 0 : data.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SECSLIBMessage)) {
			return false;
		}
		final SECSLIBMessage other = (SECSLIBMessage) obj;
		return (data == null) ? other.data == null : data.equals(other.data);
	}
}
