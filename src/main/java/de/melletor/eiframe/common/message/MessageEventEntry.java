/*
 * A text entry with a timestamp, used in a message's status log. The time is taken once, at
 * construction. toString prints it as year month day hours:minutes:seconds.milliseconds, then a
 * colon, then the text.
 */
package de.melletor.eiframe.common.message;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MessageEventEntry implements Cloneable
{
	private String eventText   = "";
	private Date   creationDate    = null;
	
	public MessageEventEntry(String text)
	{
		creationDate = new Date();
		eventText = text;
	}

	public void setEventText(String msg)
	{
		eventText = msg;
	}

	public String getEventText()
	{
		return eventText;
	}

	public Date getEventDate()
	{
		return creationDate;
	}

	@Override
	public String toString()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss.SSS");
		String formattedDate = dateFormat.format(creationDate);
		
		String result = formattedDate + " : " + eventText;
		
		return result;
	}
	
	
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		MessageEventEntry cloned = new MessageEventEntry(eventText);
		// This replaces the copy's new timestamp so the clone keeps the original time. The Date
		// object itself is shared between the two entries, not copied.
		cloned.creationDate = this.creationDate;
		
		return cloned;
	}
	
}
