/*
 * Told when a transaction completes or times out, and given that transaction.
 */
package de.melletor.eiframe.common.message;

public interface ITransactionObserver<T extends IMessage<?>, I>
{
	public void onTransactionCompleted(ITransaction<T, I> transaction);

	public void onTransactionTimedOut(ITransaction<T, I> transaction);

}
