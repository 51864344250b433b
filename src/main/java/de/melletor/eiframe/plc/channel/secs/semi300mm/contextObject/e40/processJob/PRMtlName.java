package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob;

import de.melletor.inframe.secs.secs2.data_structures.DataItem;

/**
 * Base of the material names of a process job; the job's PRMtlType decides
 * whether its names are SubstrateMtl or CarrierMtl
 */
public abstract class PRMtlName {
	/**
	 * Decodes one element of the job's PRMtlNameList. getE5Attributes must produce the same
	 * layout, because encoding relies on it.
	 */
	protected abstract void setE5Attributes(DataItem dataItem);
	
	protected abstract DataItem getE5Attributes();
}
