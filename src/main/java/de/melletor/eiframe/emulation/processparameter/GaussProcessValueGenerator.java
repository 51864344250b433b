/*
 * Yields normally distributed doubles, spread by max minus min and centred on min plus offset.
 */
package de.melletor.eiframe.emulation.processparameter;

public class GaussProcessValueGenerator extends AbstractProcessValueGenerator<Double> {

	public GaussProcessValueGenerator(float minValue, float maxValue, float offset) {
		super(minValue, maxValue, offset);
	}

	@Override
	public Double next() {
		// Example: min 0, max 1, offset 0.5 and a draw of 0.2 give 0.7; nothing is clamped.
		double result = (getMaxValue() - getMinValue())
				* rnd.nextGaussian()
				+ getMinValue()
				+ getOffset();
		
		return result;
	}

}
