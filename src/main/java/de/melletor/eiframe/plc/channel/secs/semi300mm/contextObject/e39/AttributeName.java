/*
 * Names the attributes that context objects expose, as used in ObjectAttribute annotations;
 * getName maps text back to a constant.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39;

public enum AttributeName {
	ObjID,
	ObjType,
	LoadPortTransferState,
	AccessMode,
	LoadPortReservationState,
	PortAssociationState,
	Capacity,
	CarrierIDStatus,
	CarrierAccessingStatus,
	ContentMap,
	LocationID,
	SlotMap,
	SlotMapStatus,
	SubstrateCount,
	Usage,
	AcquiredID,
	LotID,
	MaterialStatus,
	SubstDestination,
	SubstHistory,
	SubstIDStatus,
	SubstLocID,
	SubstProcState,
	SubstSource,
	SubstState,
	SubstType,
	SubstUsage,
	SubstID, 
	SubstLocState,
	PRJobState, 
	PauseEvent,
	PRMtlNameList,
	PRMtlType, 
	PRProcessStart,
	PRRecipeMethod,
	RecID,
	RecVariableList, 
	CurrentPRJob,
	DataCollectionPlan,
	CarrierInputSpec,
	MtrlOutSpec,
	MtrlOutByStatus,
	PRJobStatusList,
	ProcessingCtrlSpec,
	ProcessOrderMgmt,
	StartMethod,
	State,
	;

	/**
	 * Linear, case-insensitive search over the constants, so "prjobstate" and "PRJOBSTATE" both
	 * give PRJobState. Text with no match returns null, and so does null, since
	 * equalsIgnoreCase(null) is false.
	 */
	public static AttributeName getName(String attributeName) {
		AttributeName result = null;

		AttributeName[] values = values();
		for (AttributeName candidate : values) {
			if (candidate.toString().equalsIgnoreCase(attributeName)) {
				result = candidate;
				break;
			}
		}

		return result;
	}
}
