package de.melletor.eiframe.emulation.processparameter;

public class SinusProcessValueGenerator extends AbstractProcessValueGenerator<Double> {

	private float increment = 0.01f;
	private float currentValue = 0;

	public SinusProcessValueGenerator(float minValue, float maxValue, float offset, float increment) {
		super(minValue, maxValue, offset);
		setIncrement(increment);
	}

	@Override
	public Double next() {
		// The wave runs from min to max, shifted by the offset. The value is taken before
		// stepping, so the first call returns the middle of the range.
		Double result = (getMaxValue() - getMinValue()) / 2 * (1 + Math.sin(currentValue)) + getMinValue() + getOffset();
		// The argument runs over one full period (0 to 2 pi) and then restarts; with an increment of 0 or
		// below it never reaches 2 pi and never restarts.
		currentValue = currentValue >= 2 * Math.PI ? 0 : currentValue+increment;
		return result;

	}

	/**
	 * Sets the increment.
	 * 
	 * @param increment the increment to set
	 */
	public void setIncrement(float increment) {
		this.increment = increment;
	}

	/**
	 * Get the increment.
	 * 
	 * @return the increment
	 */
	public float getIncrement() {
		return increment;
	}

}
