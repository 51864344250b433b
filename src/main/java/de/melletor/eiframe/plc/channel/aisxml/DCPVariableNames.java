/*
 * Defines DCP variable names as public string constants. Each value is the mixed-case spelling of
 * its constant's name, so code reading or writing variables by name can share one literal for
 * each.
 */
package de.melletor.eiframe.plc.channel.aisxml;

/**
 * Collection of DCP variable name constants.
 */
public class DCPVariableNames {

	public static final String AISEQUIPMENTSTATEID       = "AISEquipmentStateId";

	public static final String MATERIALID                = "MaterialId";
	
	public static final String AISQUALITY               = "AISQuality";
	
	public static final String AISERRORCODE               = "AISErrorCode";
	public static final String AISEVENTID               = "AISEventId";
	public static final String AISREMOTECOMMANDUPID               = "AISRemoteCommandUpId";
	public static final String AISREMOTECOMMANDUPAMOUNT               = "AISRemoteCommandUpAmount";
	public static final String AISCOMMANDAMOUNT               = "AISCommandAmount";


}
