package de.melletor.eiframe.layer.transaction;

import de.melletor.eiframe.common.IStoppable;
import de.melletor.eiframe.common.exception.InvalidTransactionAssignmentException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.message.ITransaction;
import de.melletor.eiframe.common.message.ITransactionObserver;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Helper class to keep track of user-defined transactions.
 * 
 * During search of transactions we have to handle following
 * 
 * <li>transaction starts, added unless it already exists (a warning is logged
 * otherwise)</li> <li>transaction ends, a secondary message is applied to its
 * matching transaction</li> <li>transaction timed out, notify user
 * about timeout and drop transaction</li> <li>sometimes the user, remove all
 * existing transactions</li>
 * 
 */
public class TransactionHolder<T extends IMessage<?>, I> extends TimerTask
		implements IStoppable
{

	/**
	 * time interval how would the system test for expired transactions(inclusive
	 * timeouts)
	 */
	private int interval = 300;

	/**
	 * Copy-on-write so run() can remove entries while iterating. The loop walks a snapshot and
	 * never throws ConcurrentModificationException.
	 */
	private List<ITransaction<T, I>> runningTransactions = null;

	private Timer transactionCheck = null;

	private ITransactionObserver<T, I> transactionObserver;

	private Logger log = Logger.getLogger(getClass().getSimpleName());

	private boolean isRunning;

	/**
	 * creates the transaction list, registers the observer and starts the
	 * TimerTask
	 */
	public TransactionHolder(ITransactionObserver<T, I> callback)
	{
		runningTransactions =
				new CopyOnWriteArrayList<ITransaction<T, I>>();
		transactionObserver = callback;
		// Schedules itself at construction: first check after interval ms (300), then every 300
		// ms.
		start();
	}

	/**
	 * add a transaction and synchronize to prevent race solving transactions
	 */
	public synchronized void addTransaction(
			ITransaction<T, I> transactionToObserve)
	{

		I transactionID = transactionToObserve.getTransactionID();

		// Duplicates are judged by the transaction's equals, not by comparing IDs.
		if (!runningTransactions.contains(transactionToObserve))
		{
			runningTransactions.add(transactionToObserve);
		}
		else
		{
			log.warn("Adding of Transaction Failed since TransactionID already exists! TransactionID="
					+ transactionID);
		}
	}

	/**
	 * add the secondary message to the specific transaction and synchronize to
	 * prevent race solving transactions
	 */
	public synchronized void updateTransaction(T secondaryMessage,
			I transactionID) throws InvalidTransactionAssignmentException
	{

		boolean isFound = false;

		for (ITransaction<T, I> transaction : runningTransactions)
		{
			I transactionToCompare = transaction.getTransactionID();
			// Only a transaction still lacking a secondary message matches, so a repeated reply
			// for an already answered ID is rejected below.
			if (transactionToCompare.equals(transactionID)
					&& transaction.getSecondaryMessage() == null)
			{
				transaction.setSecondaryMessage(secondaryMessage, transactionID);
				isFound = true;
				break;
			}
		}
		// transaction not found, so reject the secondary message
		if (!isFound)
		{
			throw new InvalidTransactionAssignmentException(
					"No Transaction found for transactionID = " + transactionID);
		}
	}

	/**
	 * Trigger this method, if you want to run through the queue of current
	 * transactions and invoke the callback 
	 * {@link ITransactionObserver#onTransactionCompleted(ITransaction)}
	 * or timeout 
	 * {@link ITransactionObserver#onTransactionTimedOut(ITransaction)}.
	 * <p>
	 * Invoked by this timer task.
	 * 
	 * @see TimerTask#run()
	 */
	@Override
	public synchronized void run()
	{
		// One timestamp serves the whole pass, so every transaction is judged against the same
		// instant. The pass holds the holder's lock, so add, update and clear wait until it ends.
		Date currentTime = new Date();

		for (ITransaction<T, I> transaction : runningTransactions)
		{
			Date transactionTimedOutTime = transaction.getFinishTime();
			boolean isRunning = transaction.isTransactionRunning();

			// A running transaction whose deadline equals currentTime is looked at again on a later
			// tick. A completed one is reported even when its reply came after the deadline.
			if (currentTime.after(transactionTimedOutTime) && isRunning)
			{
				try
				{
					// Failures, including a null observer, are caught and logged so the timer
					// thread survives. The transaction is dropped either way, so it is reported at
					// most once.
					transactionObserver.onTransactionTimedOut(transaction);
				}
				catch (Exception e)
				{
					log.error("unhandled exception while transactionObserver "
							+ transactionObserver
							+ " handled timeout of transaction " + transaction);
				}
				runningTransactions.remove(transaction);
			}
			else if (!isRunning)
			{
				if (transactionObserver != null)
				{
					if (transaction != null)
					{
						try
						{
							transactionObserver
							.onTransactionCompleted(transaction);
						}
						catch (Exception e)
						{
							log.error("unhandled exception while transactionObserver "
									+ transactionObserver
									+ " completed transaction "
									+ transaction);
						}
						runningTransactions.remove(transaction);
					}
					else
					{
						log.warn("Transaction IS null! There are race conditions inside TransactionHolder!");
					}
				}
				else
				{
					log.error("Transactions are enabled but Layer does not implement transaction observation! Implementation Problems");
				}
			}
		}
	}

	/**
	 * @see IStoppable#isRunning()
	 */
	@Override
	public synchronized boolean isRunning()
	{
		return isRunning;
	}

	/**
	 * @see IStoppable#start()
	 */
	@Override
	public void start() throws IllegalThreadStateException
	{
		if (transactionCheck == null)
		{
			transactionCheck = new Timer("Transaction Monitor");
		}
		// A TimerTask can be scheduled only once, so calling start() again makes Timer throw
		// IllegalStateException.
		transactionCheck.schedule(this, interval, interval);
		isRunning = true;
	}

	/**
	 * @see IStoppable#terminate()
	 */
	@Override
	public boolean terminate() throws InterruptedException
	{
		if (isRunning && transactionCheck != null)
		{
			transactionCheck.cancel();
		}
		isRunning = false;
		return isRunning;
	}

	/**
	 * @category User command
	 * overview clear all currently stored transactions
	 */
	public synchronized void clearTransactions()
	{
		if (runningTransactions != null)
		{
			log.debug("Start cleaning all running transactions by request");
			runningTransactions.clear();
			log.debug("Cleaned all running transactions by request");
		}
	}

}
