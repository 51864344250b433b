/*
 * Names the E94 control job variables. getName returns the constant's own identifier, so renaming
 * a constant renames the variable.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

public enum E94_Variables implements IReservedSECSNames{
	CtrlJobID,
	CtrlJobState,
	QueuedCJobs,
	QueueAvailableSpace,
	SetUpName,
	QueueMaxSpace;

	@Override
	public String getName(){
		return this.name();
	}
}
