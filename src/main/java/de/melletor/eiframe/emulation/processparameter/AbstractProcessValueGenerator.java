package de.melletor.eiframe.emulation.processparameter;

import java.util.Random;

/**
 * Abstract base class for all process generators
 * 
 * @param <T> type of the generated values
 */
public abstract class AbstractProcessValueGenerator<T> implements
		IProcessGeneratorInterface<T> {

	/**
	 * Each instance gets its own unseeded Random, so sequences differ between generators and
	 * between runs.
	 */
	protected Random rnd = null;

	private float minValue;
	private float maxValue;
	private float offset;

	/**
	 * No check that minValue <= maxValue; subclasses read the bounds through the getters on every
	 * call, so later setter calls affect the next value.
	 */
	public AbstractProcessValueGenerator(float minValue, float maxValue,
			float offset) {
		rnd = new Random();
		setMinValue(minValue);
		setMaxValue(maxValue);
		setOffset(offset);
	}

	/**
	 * Sets the offset.
	 * 
	 * @param offset the offset to set
	 */
	public void setOffset(float offset) {
		this.offset = offset;
	}

	/**
	 * Get the offset.
	 * 
	 * @return the offset
	 */
	public float getOffset() {
		return offset;
	}

	/**
	 * Sets the max.
	 * 
	 * @param maxValue the max to set
	 */
	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * Get the max.
	 * 
	 * @return the max
	 */
	public float getMaxValue() {
		return maxValue;
	}

	/**
	 * Sets the min.
	 * 
	 * @param minValue the min to set
	 */
	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	/**
	 * Get the min.
	 * 
	 * @return the min
	 */
	public float getMinValue() {
		return minValue;
	}

}
