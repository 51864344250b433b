/*
 * Declares an entity whose getters all return null and whose setters discard their argument, so no
 * value is retained.
 */
package de.melletor.eiframe.plc.channel.jpa.entity;

public class ProcessData {

	public String getVariableId() {

		return null;
	}

	public void setVariableId(String variableId) {

	}

	public String getVariable_Name() {

		return null;
	}

	public void setValue(String value) {

	}
	
	public String getUnit() {
		return null;
	}
	
	public String getValue() {
		return null;
	}

}
