/*
 * Contract for a message with a typed payload, a name that the connection states match on, a type,
 * and a status that events can be added to.
 */
package de.melletor.eiframe.common.message;

public interface IMessage<T>
{
	public T getMessage();

	public void setMessage(T message);

	public String getMessageName();

	public void setMessageName(String messageName);

	public EMessageType getMessageType();

	public MessageStatus getStatus();

	public void setStatus(MessageStatus status);
	
	public void addStatusEvent(String eventText);
	
}
