/*
 * Defines DCP event names as public string constants. Each value is the mixed-case spelling of its
 * constant's name, so code can compare against one shared literal rather than retyping it.
 */
package de.melletor.eiframe.plc.channel.aisxml;

/**
 * Collection of DCP event name constants.
 */
public class DCPEventNames {

	public static final String AISEQUIPMENTSTATECHANGED    = "AISEquipmentStateChanged";

	public static final String PROCESSINGSTARTED           = "ProcessingStarted";

	public static final String PROCESSINGFINISHED          = "ProcessingFinished";

	public static final String MATERIALLOST                  = "MaterialLost";

	public static final String AISEVENTDATA                = "AISEventData";
	public static final String AISEVENTREMOTECOMMANDUP     = "AISEventRemoteCommandUp";
	public static final String AISMATERIALIDUPDATE         = "AISMaterialIdUpdate";

}
