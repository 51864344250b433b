/*
 * An outgoing reply built from a stream number, a function number, a data item and a transaction
 * id. The constructor also builds a SECS2Message once; getMessage and getSecs2Message both return
 * that same instance. equals and hashCode first defer to the superclass, then compare the four
 * constructor values. secs2Message is derived from those values, so it is left out of both.
 * toString adds the message's SML form after the superclass text.
 */
package de.melletor.eiframe.session.secslib;

import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;

import java.io.Serializable;

public class SECSLIBReplyMessage extends SECSLIBMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int stream;
	private int function;
	private DataItem dataItem;
	private int transactionId;
	private SECS2Message secs2Message;

	public SECSLIBReplyMessage(final int stream, final int function, final DataItem item, final int transactionId) {
		super(null);
		this.stream = stream;
		this.function = function;
		dataItem = item;
		this.transactionId = transactionId;
		// Built with a fixed 0 as the last argument; transactionId is stored only in this object.
		secs2Message = new SECS2Message(stream, function, item, 0);
	}

	@Override
	public SECS2Message getMessage() {
		return secs2Message;
	}

	@Override
	public SECS2Message getSecs2Message() {
		return secs2Message;
	}

	public int getStream() {
		return stream;
	}

	public int getFunction() {
		return function;
	}

	public DataItem getDataItem() {
		return dataItem;
	}

	public int getTransactionId() {
		return transactionId;
	}

	@Override
	public String toString() {
		final StringBuffer result = new StringBuffer(super.toString());
		result.append("\n");
		result.append(secs2Message.toSMLString());
		return result.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeded from the superclass hash, matching equals, which requires super.equals to hold
		// first.
		int result = super.hashCode();
		result = (prime * result) + ((dataItem == null) ? 0 : dataItem.hashCode());
		result = (prime * result) + function;
		result = (prime * result) + stream;
		result = (prime * result) + transactionId;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (! super.equals(obj)) {
			return false;
		}
		// Exact runtime class match, so a subclass instance never equals a plain reply.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SECSLIBReplyMessage other = (SECSLIBReplyMessage) obj;
		if (dataItem == null) {
			if (other.dataItem != null) {
				return false;
			}
		} else if (! dataItem.equals(other.dataItem)) {
			return false;
		}
		if (function != other.function) {
			return false;
		}
		if (stream != other.stream) {
			return false;
		}
		if (transactionId != other.transactionId) {
			return false;
		}
		return true;
	}
}
