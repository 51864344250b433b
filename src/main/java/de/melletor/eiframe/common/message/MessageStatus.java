/*
 * Holds a message's state and a list of event entries in the order they were added, each stamped
 * when it was created. Each new status takes an ID from StatusIDProvider. toString prints the ID,
 * the state and every event with the gap in milliseconds since the event before it. clone copies
 * the state, the ID and each entry, so the copy has the same ID as the original.
 */
package de.melletor.eiframe.common.message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageStatus implements Cloneable
{
	private MessageState             messageState = MessageState.NOT_SET;
	private List<MessageEventEntry>  statusEvents = new ArrayList<MessageEventEntry>();
	private long objectID = 0;
	protected String lineSeparator   = System.getProperty("line.separator");
	
	public MessageStatus()
	{
		objectID = StatusIDProvider.nextStatusID();
	}


	
	public void setMessageState(MessageState state)
	{
		messageState = state;
	}
	
	
	public MessageState getMessageState()
	{
		return messageState;
	}
	
	
	public void addEventEntry(String eventText)
	{
		MessageEventEntry newStatus = new MessageEventEntry(eventText);
				
		statusEvents.add(newStatus);
	}
	
	public Iterator<MessageEventEntry> getStatusEvents()
	{
		return statusEvents.iterator();
	}
	
	public long getObjectID()
	{
		return objectID;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder("Status ObjectID : " + objectID + lineSeparator); 
		result.append("Status : " + messageState.toString() + lineSeparator);
		// Delta T stays 0 for the first event. For example, events at t, t+15 ms and t+40 ms print
		// Delta T values of 0, 15 and 25 ms.
		Long   deltaT = new Long(0);
		MessageEventEntry previous = null;
		for(MessageEventEntry event : statusEvents)
		{
			if (previous != null)
			{ 
				deltaT = event.getEventDate().getTime() - previous.getEventDate().getTime();
			}
			result.append("\t" + event +  " Delta T=" + deltaT + " ms " + lineSeparator);
			previous = event;
		}
		
		return result.toString(); 
	}

	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The constructor takes and uses up a new ID from the provider, which is then overwritten
		// with this status's ID.
		MessageStatus cloned = new MessageStatus();
		
		cloned.messageState = this.messageState;
		cloned.objectID = this.objectID;
		
		for(MessageEventEntry event : this.statusEvents)
		{
			MessageEventEntry clonedEvent = (MessageEventEntry)event.clone();
			cloned.statusEvents.add(clonedEvent);
		}
		
		return cloned;
	}

	
	
}
