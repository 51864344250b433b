/*
 * Pairs a primary message with a secondary message under one transaction ID and adds a timeout, a
 * finish time and a name. Assigning the secondary message can throw
 * InvalidTransactionAssignmentException, and isTransactionRunning reports whether the transaction
 * is still running.
 */
package de.melletor.eiframe.common.message;

import de.melletor.eiframe.common.exception.InvalidTransactionAssignmentException;

import java.util.Date;

public interface ITransaction<T extends IMessage<?>, I>
{
	public void setPrimaryMessage(T request, I transactionId);

	public T getPrimaryMessage();

	public void setSecondaryMessage(T replay, I transactionId) throws InvalidTransactionAssignmentException;

	public T getSecondaryMessage();

	public I getTransactionID();

	public void setTimeOut(long uTimeOut);

	public long getTimeOut();

	public Date getFinishTime();

	public void setTransactionName(String name);

	public String getTransactionName();

	public boolean isTransactionRunning();
}
