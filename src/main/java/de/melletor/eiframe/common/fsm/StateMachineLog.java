/*
 * Keeps a bounded first-in-first-out list of timestamped text entries for printing.
 */
package de.melletor.eiframe.common.fsm;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class StateMachineLog
{
    private Queue<String> stateEntries = null;
    /**
     * Limit of 10 used by instances from the no-argument constructor.
     */
    private int maxLength =10; 

    public StateMachineLog(int maxLength)
    {
        stateEntries = new LinkedBlockingQueue<String>();
        this.maxLength = maxLength;
    }

    public StateMachineLog()
    {
        stateEntries = new LinkedBlockingQueue<String>();
    }

    public void addLogEntry(String entry)
    {
        String newEntry = new Date().toString() + ": " + entry; 
        stateEntries.add(newEntry);
        // Trimming after the add keeps at most maxLength-1 entries: with 10, the tenth add drops
        // the first and leaves 9; a limit of 1 or less leaves the queue empty.
        if (stateEntries.size()>=maxLength)
        {
            stateEntries.poll(); 
        }
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer("Entries: \n");
        // Iterates over an array snapshot of the queue rather than the live queue.
        for (String anEntry : stateEntries .toArray(new String[0]))
        {
            result.append(anEntry +"\n");
        }
        return result.toString();
    }
}
