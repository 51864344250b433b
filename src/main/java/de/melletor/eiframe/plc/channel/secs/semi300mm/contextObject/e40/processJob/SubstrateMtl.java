/*
 * Holds one substrate ID as material and converts it to and from a SECS ASCII item through the E5
 * hooks it overrides from PRMtlName.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob;

import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;

import java.nio.charset.Charset;

public class SubstrateMtl extends PRMtlName {
	
	private String substrateID;
	
	protected SubstrateMtl() {
	}
	
	public SubstrateMtl(String substrateID) {
		this.substrateID = substrateID;
	}
	
	public String getMaterialID() {
		return substrateID;
	}
	
	public void setMaterialID(String substrateID) {
		this.substrateID = substrateID;
	}

	@Override
	protected void setE5Attributes(DataItem dataItem) {
		// The converted value is cast to String, so an item that does not convert to a String
		// throws ClassCastException here.
		this.substrateID = (String) ParameterConverter.getValueFromDataItem(dataItem);
	}

	@Override
	protected DataItem getE5Attributes() {
		// Encodes the ID as US-ASCII; the getter and setter above read and write the same field.
		return new E5Ascii(this.substrateID, Charset.forName("US-ASCII"));
	}
	
}
