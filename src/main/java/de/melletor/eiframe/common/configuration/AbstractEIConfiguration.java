package de.melletor.eiframe.common.configuration;

import de.melletor.eiframe.common.type.ELayerType;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * The Configuration belonging to an {@link ILayerService}
 */
public abstract class AbstractEIConfiguration {
	
	/**
	 * No-arg constructor for JAXB; it sets both fields to UNDEFINED.
	 */
	public AbstractEIConfiguration(){
		this("UNDEFINED",ELayerType.UNDEFINED);
	}
	
	public AbstractEIConfiguration(String layerClassName, ELayerType layerType){
		this.layerClassName = layerClassName;
		this.layerType = layerType;
	}
	
	/**
	 * Bound to XML only through the annotated getter, so it is written as the stackName attribute.
	 */
	private String stackName = "";

	/**
	 * Field initializers run before the constructor body, so the constructor arguments win.
	 */
	@XmlAttribute(name = "className")
	protected String layerClassName = "UNDEFINED";

	@XmlAttribute(name = "layerType")
	protected ELayerType layerType = ELayerType.UNDEFINED;

	/**
	 * sets the stack name of this configuration
	 * 
	 * @param layerName
	 */
	public final void setStackName(String layerName) {
		this.stackName = layerName;
	}

	/**
	 * gets the stack name of this configuration
	 */
	@XmlAttribute(name = "stackName")
	public final String getStackName() {
		return stackName;
	}

	/**
	 * gets the Layer class name of this configuration
	 */
	public final String getLayerClassName() {
		return layerClassName;
	}

	/**
	 * gets the Layer Type of this configuration
	 */
	public final ELayerType getLayerType() {
		return layerType;
	}

}
