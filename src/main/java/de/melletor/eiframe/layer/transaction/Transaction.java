/*
 * Pairs a primary message with a later secondary message that carries the same transaction ID.
 * Setting the primary message records a start time, and setTimeOut derives the finish deadline
 * from that start time plus the timeout. Assigning the secondary message checks its ID against the
 * stored one. The transaction counts as running until a secondary message is set.
 */
package de.melletor.eiframe.layer.transaction;

import de.melletor.eiframe.common.exception.InvalidTransactionAssignmentException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.message.ITransaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * encapsulates two messages with equal transaction ids
 * 
 */
public final class Transaction<T extends IMessage<?>, I> implements
		ITransaction<T, I>
{

	private T primaryMessage = null;

	private T secondaryMessage = null;

	private I transactionID = null;

	private long timeOut = 0;

	private Date startTime = null;

	private Date finishTime = null;

	private String transactionName = "";

	public Transaction(T primaryMessage, I transactionID, long timeOut)
	{
		// setPrimaryMessage must run first, because it sets startTime and setTimeOut reads
		// startTime to compute finishTime.
		setPrimaryMessage(primaryMessage, transactionID);
		setTimeOut(timeOut);
	}

	/**
	 * get the primary message of the transaction
	 */
	@Override
	public final T getPrimaryMessage()
	{
		return primaryMessage;
	}

	/**
	 * get the common transactionID of the two messages
	 * 
	 * @return I
	 */
	@Override
	public final I getTransactionID()
	{
		return transactionID;
	}

	/**
	 * ITransaction information are not final before assignment of the secondary
	 * message via setSecondaryMessage().
	 * 
	 * @return <code>null</code> as long no secondary message was assigned
	 */
	@Override
	public final T getSecondaryMessage()
	{
		return secondaryMessage;
	}

	/**
	 * set the primary message and transaction id and record the start time
	 */
	@Override
	public final void setPrimaryMessage(T primaryMessage, I transactionID)
	{
		// Calling this again restarts the clock, but finishTime keeps its old value until
		// setTimeOut is called again.
		startTime = new Date();

		this.primaryMessage = primaryMessage;
		this.transactionID = transactionID;
	}

	@Override
	public void setSecondaryMessage(T secondaryMessage, I transactionID)
			throws InvalidTransactionAssignmentException
	{
		// equals is called on the stored ID, so a null stored ID raises NullPointerException; a
		// later matching call replaces an earlier secondary message.
		if (this.transactionID.equals(transactionID))
		{
			this.secondaryMessage = secondaryMessage;
		}
		else
		{
			throw new InvalidTransactionAssignmentException(
					"The transaction ID for the secondary Message does not match the TransactionID of the PrimaryMessage");
		}
	}

	@Override
	public void setTimeOut(long timeOut)
	{
		this.timeOut = timeOut;
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		// For example, a start of 10:00:00.000 with timeOut 5000 gives a finishTime of
		// 10:00:05.000, and a negative timeout puts finishTime before the start.
		cal.setTimeInMillis(cal.getTimeInMillis() + timeOut);
		finishTime = cal.getTime();
	}

	@Override
	public long getTimeOut()
	{
		return timeOut;
	}

	@Override
	public void setTransactionName(String transactionName)
	{
		this.transactionName = transactionName;
	}

	@Override
	public String getTransactionName()
	{
		return transactionName;
	}

	@Override
	public boolean isTransactionRunning()
	{
		// Only the presence of a secondary message counts here, so passing finishTime never ends a
		// running transaction by itself.
		return secondaryMessage == null;
	}

	@Override
	public Date getFinishTime()
	{
		return finishTime;
	}

	@Override
	public int hashCode()
	{
		// The hash depends only on transactionID, so transactions with equal IDs share a hash.
		return transactionID.hashCode();
	}

	@Override
	public String toString()
	{
		SimpleDateFormat dateFormat =
				new SimpleDateFormat("yyyy MM dd HH:mm:ss.SSS");

		String formattedStartTime = dateFormat.format(startTime);
		String formattedEndTime = dateFormat.format(finishTime);
		String result = "Transaction : " + transactionID + " \n";

		// Duration prints the configured timeout in milliseconds, not the time actually elapsed.
		result +=
				"StartTime : " + formattedStartTime + " | EndTime : "
						+ formattedEndTime + " | Duration : " + getTimeOut()
						+ "\n";

		result += "IsFinished : " + !isTransactionRunning() + "\n";

		// A present message contributes its own toString output, and no newline is added after it
		// here.
		result += "Primary Message : " + (primaryMessage != null
				? primaryMessage
				: "NULL\n");
		result += "Secondary Message : " + (secondaryMessage != null
				? secondaryMessage
				: "NULL\n");

		return result;
	}

}
