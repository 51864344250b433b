package de.melletor.eiframe.layer;

import de.melletor.eiframe.common.message.EMessageType;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.message.MessageState;
import de.melletor.eiframe.common.message.MessageStatus;
import de.melletor.eiframe.common.type.ScenarioType;

import java.io.Serializable;

/**
 * Abstract Message saves the data in an object of class T and holds
 * the status data. 
 *
 * @param <T> message type
 */
public abstract class AbstractMessage<T> implements IMessage<T>, Serializable {
	/**
	 * Version of class
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * message data
	 */
	protected T data = null;
	
	/**
	 * message status 
	 */
	private MessageStatus status = new MessageStatus();
	
	/**
	 * name of the message (identifier)
	 */
	protected String messageName = "";

	/**
	 * message type of the message (identifier), e.g. DATA
	 */
	protected EMessageType messageType = EMessageType.DATA;
		
	/**
	 * Scenario type of the message
	 */
	private ScenarioType scenarioType = ScenarioType.NONE;
	
	/**
	 * This is read once for each instance and is serialized together with the message.
	 */
	protected String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * creates a message without data
	 */
	public AbstractMessage() {
		this(null);
	}

	/**
	 * primary constructor
	 * @param data message
	 */
	public AbstractMessage(T data) {
		// The status field initializer has already run at this point, so getStatus() is non-null
		// in this constructor.
		this.data = data;
		// By default the name is the concrete class's simple name; layers overwrite it with the
		// name of the received data.
		this.messageName = this.getClass().getSimpleName();
		this.getStatus().setMessageState(MessageState.CREATED);
		this.getStatus().addEventEntry("Message created");
	}

	/**
	 * returns the message name
	 * @return message name
	 */
	public String getMessageName() {
		return messageName;
	}

	/**
	 * sets the message name
	 * @param messageName
	 */
	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	/**
	 * returns the message 
	 * @return message
	 */
	public T getMessage() {
		return data;
	}

	/**
	 * sets the message 
	 * @param messageContent
	 */
	public void setMessage(T messageContent) {
		this.data = messageContent;
	}

	/**
	 * sets the status of the message
	 * @param status message status
	 */
	public final void setStatus(MessageStatus status) {
		// The whole status object is replaced, not merged; layers pass a copy so that each message
		// keeps its own event history.
		this.status = status;
	}

	/**
	 * returns the status of the message
	 * @return message status
	 */
	public final MessageStatus getStatus() {
		return status;
	}
	
	/**
	 * adds a log message into the object message status
	 *  
	 * @param statusText message
	 */
	public final void addStatusEvent(String statusText) {
		this.status.addEventEntry(statusText);
	}

	/**
	 * returns the message type of this message 
	 * 
	 * @return the message type
	 */
	public EMessageType getMessageType() {

		return messageType;
	}
	
	public  ScenarioType getScenario(){
		return this.scenarioType;
	}
	
	public void setScenario(ScenarioType scenario){
		this.scenarioType = scenario;
	}
	
	@Override
	public String toString(){
		StringBuilder result = new StringBuilder(lineSeparator+ "Message : "+this.getClass().getSimpleName()+lineSeparator);
		result.append("Name : "+this.getMessageName()+lineSeparator);
		result.append(this.status+lineSeparator);
		return result.toString();
	}

}
