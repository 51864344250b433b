/*
 * Hands out the IDs 1, 2, 3 and so on from one synchronized shared counter, and resets the counter
 * to 0 when it reaches Long.MAX_VALUE.
 */
package de.melletor.eiframe.common.message;

public class StatusIDProvider
{
	private static long currentStatusID = 0;
	

	private StatusIDProvider()
	{
		
	}

	public static synchronized long nextStatusID()
	{
		currentStatusID++;
		if (currentStatusID >= Long.MAX_VALUE)
		{
			currentStatusID = 0;
		}
		
		return currentStatusID;
	}
	
}
