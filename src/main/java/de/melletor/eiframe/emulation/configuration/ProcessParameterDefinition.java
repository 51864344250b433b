package de.melletor.eiframe.emulation.configuration;

import de.melletor.eiframe.emulation.processparameter.ProcessValueGeneratorTypes;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class ProcessParameterDefinition {

	private String name = "";
	/**
	 * Minimum, maximum and offset are boxed and their setters accept null, so their getters may
	 * return null; interval is a primitive and cannot be null.
	 */
	private Float minimum = 0.0f;
	private Float maximum = 0.0f;
	private Float offset = 0.0f;
	private float interval = 0.01f;
	/**
	 * By default the range is zero to zero with interval 0.01 and the GAUSS generator.
	 */
	private ProcessValueGeneratorTypes generatorType = ProcessValueGeneratorTypes.GAUSS;
	
	/**
	 * Constructor
	 */
	public ProcessParameterDefinition() {
	}

	/**
	 * Constructor
	 * @param name
	 * @param generatorType
	 * @param minimum
	 * @param maximum
	 * @param offset
	 * @param interval
	 */
	public ProcessParameterDefinition(String name, ProcessValueGeneratorTypes generatorType, float minimum, float maximum ,float offset, float interval) {
		setName(name);
		// Nothing checks that minimum is at most maximum; the values are stored as given.
		this.maximum = maximum;
		this.minimum = minimum;
		this.offset = offset;
		this.interval = interval;
		this.generatorType = generatorType;
	}

	/**
	 * @return minimum
	 */
	@XmlAttribute
	public Float getMinimum() {
		return minimum;
	}

	/**
	 * Sets the minimum
	 * @param minimum
	 */
	public void setMinimum(Float minimum) {
		this.minimum = minimum;
	}

	/**
	 * @return maximum
	 */
	@XmlAttribute
	public Float getMaximum() {
		return maximum;
	}

	/**
	 * Sets the maximum
	 * @param maximum
	 */
	public void setMaximum(Float maximum) {
		this.maximum = maximum;
	}

	/**
	 * @return offset
	 */
	@XmlAttribute
	public Float getOffset() {
		return offset;
	}

	/**
	 * Sets the offset
	 * @param offset
	 */
	public void setOffset(Float offset) {
		this.offset = offset;
	}

	/**
	 * @return interval
	 */
	@XmlAttribute
	public float getInterval() {
		return interval;
	}

	/**
	 * Sets the interval
	 * @param interval
	 */
	public void setInterval(float interval) {
		this.interval = interval;
	}

	/**
	 * @return generatorType
	 */
	@XmlAttribute
	public ProcessValueGeneratorTypes getGeneratorType() {
		return generatorType;
	}

	/**
	 * Sets the generatorType
	 * @param generatorType
	 */
	public void setGeneratorType(ProcessValueGeneratorTypes generatorType) {
		this.generatorType = generatorType;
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
	
	
	
}
