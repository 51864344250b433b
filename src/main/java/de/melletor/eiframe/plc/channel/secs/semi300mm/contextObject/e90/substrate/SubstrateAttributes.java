/*
 * SubstrateAttributes lists the attribute names that addAttributes uses as keys, through toString.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

public enum SubstrateAttributes {
	AcquiredID,
	BatchLocID,
	lotID,
	MaterialStatus,
	SubstDestination,
	SubstHistory,
	SubstLocID,
	SubstPosInBatch,
	SubstSource,
	SubstType,
	SubstUsage
}
