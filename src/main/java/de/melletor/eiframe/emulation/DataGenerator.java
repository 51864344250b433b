package de.melletor.eiframe.emulation;

import java.text.DecimalFormat;

public class DataGenerator {
	
	private static long dataID = 0;
	private static int substrateCount =0;
	
	private DataGenerator(){};
	
	/**
	 * Counter shared by all emulators in the JVM; the first call returns 1, and the counter wraps
	 * to 0 at Long.MAX_VALUE.
	 */
	public static synchronized long getNextDataID(){
		dataID +=1;
		if (dataID >= Long.MAX_VALUE) dataID =0;
		return dataID;
	}
	
	/**
	 * generates a substrate id by adding one to the last substrate count.
	 * If the substrate counter reaches its limit it is automatically
	 * reset and starts counting from beginning
	 * The Substrate ID starts with fixed prefix 'AAC09623'
	 * followed by an incrementing counter of at least 4 digits
	 * @return next Substrate ID counting up from the last count
	 */
	public static synchronized String getNextSubstrateID(){
		String result="";
		// Pads to at least four digits: count 7 gives suffix 0007, count 12345 gives 12345. The
		// first ID uses count 0.
		DecimalFormat format = new DecimalFormat("0000");
		result = "AAC09623"+format.format(substrateCount++);
		if (substrateCount >= Integer.MAX_VALUE) substrateCount =0;
		return result;
	}

}
