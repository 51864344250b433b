/*
 * Recipe methods of a process job with their numeric codes and a reverse lookup.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob;

public enum PRRecipeMethod {
	Recipe_only(1),
	Recipe_with_Variable_Tuning(2),
	;

	private short method;

	PRRecipeMethod(int method) {
		this.method = (short) method;
	}

	public short getValue() {
		return this.method;
	}

	/**
	 * getPRRecipeMethod((short) 2) gives Recipe_with_Variable_Tuning; codes other than 1 or 2 give
	 * null.
	 */
	public static PRRecipeMethod getPRRecipeMethod(short method) {
		PRRecipeMethod result = null;
		
		PRRecipeMethod[] values = PRRecipeMethod.values();
		for (PRRecipeMethod p : values) {
			if (p.getValue() == method) {
				result = p;
				break;
			}
		}
		
		return result;
	}
}
