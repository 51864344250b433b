/*
 * Lists E40 variable names whose getName returns the constant's Java name, so renaming a constant
 * changes the reported name.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * E40 Variable names
 * 
 */
public enum E40_Variables implements IReservedSECSNames
{
	PRJobID,
	PRJobState,
	RecID,
	RecVariableList,
	PRMtlNameList,
	PRMaxJobSpace;

	@Override
	public String getName ( )
	{
		return this.name();
	}
}
