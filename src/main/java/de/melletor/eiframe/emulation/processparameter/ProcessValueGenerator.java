/*
 * Produces sine, rising-ramp, square and random values for one process channel. Each waveform
 * keeps its own state and moves it by ticks on every call.
 */
package de.melletor.eiframe.emulation.processparameter;

import java.util.Date;
import java.util.Random;

/**
 * Generator class for process values.
 * 
 */
public class ProcessValueGenerator {

	private float currentAngle = 0;
	private float currentTriangle = 0;
	private float currentRectangle = 0;
	private Random random;
	private float rectangleWitdh = 0;
	private float ticks = 0.01f;
	private float VMax = 1;
	private float Vmin = 1;

	public ProcessValueGenerator(float Vmin, float Vmax, float ticks) {
		super();
		this.ticks = ticks;
		this.VMax = Vmax;
		this.Vmin = Vmin;
		random = new Random(new Date().getTime());

	}

	public float getNextSinValue() {
		currentAngle += ticks;
		if (currentAngle >= 360)
			currentAngle = 0;
		// The sine swings by plus or minus VMax minus Vmin around zero, without adding Vmin.
		float result = (float) ((VMax - Vmin) * Math.sin(0.785 * currentAngle));
		return result;

	}

	/**
	 * The value is returned before the step. With Vmin 0, VMax 1 and ticks 0.25, calls return 0,
	 * 0.25, 0.5, 0.75 and then 0.
	 */
	public float getNextTriangleValue() {
		float result = currentTriangle;
		currentTriangle += ticks;
		if (currentTriangle >= VMax)
			currentTriangle = Vmin;
		return result;
	}

	/**
	 * The output starts at 0 and switches between VMax and Vmin once the counter reaches 100.
	 */
	public float getNextRectangleValue() {
		rectangleWitdh += ticks;
		if (rectangleWitdh >= 100) {
			currentRectangle = currentRectangle == VMax ? Vmin : VMax;
			rectangleWitdh = 0;
		}
		return currentRectangle;
	}

	/**
	 * The value is uniform in [0, 1) and ignores Vmin and VMax.
	 */
	public float getNextRandom() {
		return random.nextFloat();
	}
}
