package de.melletor.eiframe.emulation.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType
public class Emulator {

	private String name = "";
	/**
	 * Kept when the XML has no cycleTime attribute.
	 */
	private long cycleTime = 1000;
	private String emulatorType = "";
	private String emulatorWorker = "";
	private String configFile = "";
	/**
	 * The position values are optional in the XML and stay 0 when absent.
	 */
	private int x = 0;
	private int y = 0;
	
	private List<Follower> followers = null;
	private ProcessParameters parameters = null;
	private EmulatorParameters emulatorParameters = null;
	
	private String messageFactory = "";
	
	/**
	 * Stays false unless set, so an emulator read without an enabled element is disabled.
	 */
	private boolean enabled = false;
	
	/**
	 * Constructor
	 */
	public Emulator() {
	}
	
	/**
	 * Constructor
	 * @param name
	 * @param cycleTime
	 * @param enabled
	 * @param emulatorType
	 * @param emulatorWorker
	 * @param configFile
	 */
	public Emulator(String name, long cycleTime, boolean enabled, String emulatorType, String emulatorWorker, String configFile) {
		this.name = name;
		this.cycleTime = cycleTime;
		this.enabled =  enabled;
		this.emulatorType =  emulatorType;
		this.emulatorWorker = emulatorWorker;
		this.configFile = configFile;
	}

	/**
	 * Constructor
	 * @param name
	 * @param cycleTime
	 * @param enabled
	 * @param emulatorType
	 * @param workerClass
	 * @param configFile
	 */
	public Emulator(String name, long cycleTime, boolean enabled,Class<?> emulatorType, Class<?> workerClass, String configFile) {
		// Uses Class.getName(), so the stored strings hold the plain class name,
		// e.g. "a.b.Worker". A null class throws a NullPointerException.
		this(name,cycleTime,enabled,emulatorType.getName(),workerClass.getName(),configFile);
	}
	
	/**
	 * Sets the name 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return name
	 */
	@XmlAttribute
	public String getName() {
		return name;
	}

	/**
	 * Sets the followers
	 * @param followers
	 */
	public void setFollowers(List<Follower> followers) {
		this.followers = followers;
	}
	
	/**
	 * @return followers
	 */
	@XmlElement(name="follower")	
	public List<Follower> getFollowers() {
		// Created on first access, so this never returns null; after setFollowers(null) the next
		// call gives a fresh empty list.
		if(followers == null) {
			this.followers = new ArrayList<Follower>();
		}
		return this.followers;
	}

	/**
	 * Sets the cycletime
	 * @param cycleTime
	 */
	public void setCycleTime(long cycleTime) {
		this.cycleTime = cycleTime;
	}
	
	/**
	 * @return cycleTime
	 */
	@XmlAttribute
	public long getCycleTime() {
		return cycleTime;
	}	

	/**
	 * Sets the EmulatorType
	 * @param emulatorType
	 */
	public void setEmulatorType(String emulatorType) {
		this.emulatorType = emulatorType;
	}
	
	/**
	 * @return emulatorType
	 */
	@XmlElement
	public String getEmulatorType() {
		return emulatorType;
	}

	/**
	 * Sets the configFile
	 * @param configFile
	 */
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}
	
	/**
	 * @return configFile
	 */
	@XmlElement
	public String getConfigFile() {
		return configFile;
	}

	/**
	 * Sets the x value
	 * @param x
	 */
	public void setX(int x) {
		this.x = x;
	}
	
	/**
	 * @return x
	 */
	@XmlAttribute(required=false)
	public int getX() {
		return x;
	}

	
	/**
	 * Sets the y value
	 * @param y
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * @return y
	 */
	@XmlAttribute(required=false)
	public int getY() {
		return y;
	}

	/**
	 * Sets the processParameters
	 * @param parameters
	 */
	public void setParameters(ProcessParameters parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * @return parameters
	 */
	@XmlElement
	public ProcessParameters getParameters() {
		// Same lazy creation: never returns null, even after setParameters(null).
		if(parameters == null) {
			parameters = new ProcessParameters();
		}
		return parameters;
	}
	
	/**
	 * @return emulatorParameters
	 */
	@XmlElement
	public EmulatorParameters getEmulatorParameters() {
		// Same lazy creation: never returns null, even after setEmulatorParameters(null).
		if(emulatorParameters == null) {
			emulatorParameters = new EmulatorParameters();
		}
		return emulatorParameters;
	}
	
	/**
	 * Sets the emulatorParameters
	 * @param emulatorParameters
	 */
	public void setEmulatorParameters(EmulatorParameters emulatorParameters) {
		this.emulatorParameters = emulatorParameters;
	}

	/**
	 * @return enabled
	 */
	@XmlElement
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the enabled
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return messageFactory
	 */
	@XmlElement
	public String getMessageFactory() {
		return messageFactory;
	}

	/**
	 * Sets the messageFactory
	 * @param messageFactory
	 */
	public void setMessageFactory(String messageFactory) {
		this.messageFactory = messageFactory;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Leaves out emulatorParameters and messageFactory, and prints null for followers or
		// parameters never accessed.
		StringBuilder builder = new StringBuilder();
		builder.append("Emulator [name=");
		builder.append(name);
		builder.append(", cycleTime=");
		builder.append(cycleTime);
		builder.append(", emulatorType=");
		builder.append(emulatorType);
		builder.append(", emulatorWorker=");
		builder.append(emulatorWorker);
		builder.append(", configFile=");
		builder.append(configFile);
		builder.append(", x=");
		builder.append(x);
		builder.append(", y=");
		builder.append(y);
		builder.append(", followers=");
		builder.append(followers);
		builder.append(", parameters=");
		builder.append(parameters);
		builder.append(", enabled=");
		builder.append(enabled);
		builder.append("]");
		return builder.toString();
	}

	public void addEmulatorParameter(EmulatorParameter emulatorParameter) {
		getEmulatorParameters().addEmulatorParameter(emulatorParameter);
	}

	public void addProcessParameter(ProcessParameterDefinition processParameterDefinition) {
		// Goes through the lazy getters, so this works even when no parameters were set before.
		getParameters().getParameterList().add(processParameterDefinition);
	}

	public void addFollower(String equipmentName) {
		// Wraps the equipment name in a new Follower; duplicate names are not checked.
		Follower follower = new Follower(equipmentName);
		getFollowers().add(follower);
	}

	/**
	 * @return emulatorWorker
	 */
    public String getEmulatorWorker() {
        return emulatorWorker;
    }

	/**
	 * Sets the emulatorWorker
	 * @param emulatorWorker
	 */
    public void setEmulatorWorker(String emulatorWorker) {
        this.emulatorWorker = emulatorWorker;
    }
	
}
