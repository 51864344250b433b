/*
 * Holds one cached PLC variable: its ID, name, current value and time of last change, unit, the
 * ec, sv and dv flags, EC min, max and default values, and a DCP variable type name with a derived
 * encoding byte. setParameterValue keeps lastChange current, and setDcpVariableType keeps
 * dcpEncoding in step with the type name. Objects sort by parameterID alone, while equals and
 * hashCode compare most fields. It is Serializable, so field changes affect stored or transmitted
 * forms.
 */
package de.melletor.eiframe.plc.cache;

import java.io.Serializable;
import java.util.Date;

public class Parameter implements Serializable, Comparable<Parameter>{
	
	private static final long serialVersionUID = 1L;
	
	private long parameterID = 0;
	private String parameterName = "";
	private Object parameterValue = null;
	/**
	 * Set to the creation time, then replaced each time setParameterValue runs.
	 */
	private Date lastChange = new Date();
	private String unitOfMeasure;
	private boolean ec;
	private boolean sv;
	private int stringSize;
	private String dcpVariableType;
	/**
	 * Derived only in setDcpVariableType; stays 0 until a known type name is set.
	 */
	private byte dcpEncoding;
	private Object ecMinValue = null;
	private Object ecMaxValue = null;
	private Object ecDefaultValue = null;
	private boolean dv;
	
	
	
	public Object getEcMinValue() {
		return ecMinValue;
	}
	public void setEcMinValue(Object object) {
		this.ecMinValue = object;
	}
	public Object getEcMaxValue() {
		return ecMaxValue;
	}
	public void setEcMaxValue(Object ecMaxValue) {
		this.ecMaxValue = ecMaxValue;
	}
	
	public Object getEcDefaultValue() {
		return ecDefaultValue;
	}
	public void setEcDefaultValue(Object ecDefaultValue) {
		this.ecDefaultValue = ecDefaultValue;
	}
	/**
	 * @param l the parameterID to set
	 */
	public void setParameterID(long l) {
		this.parameterID = l;
	}
	/**
	 * @return the parameterID
	 */
	public long getParameterID() {
		return parameterID;
	}
	/**
	 * @param parameterValue the parameterValue to set
	 */
	public void setParameterValue(Object parameterValue) {
			// Each value assignment, even of an equal or null value, stamps lastChange with the
			// current time.
			this.parameterValue = parameterValue;
			this.setLastChange(new Date());
	}
	/**
	 * @return the parameterValue
	 */
	public Object getParameterValue() {
		return parameterValue;
	}
	/**
	 * @param lastChange the lastChange to set
	 */
	public void setLastChange(Date lastChange) {
		this.lastChange = lastChange;
	}
	/**
	 * @return the lastChange
	 */
	public Date getLastChange() {
		return lastChange;
	}
	/**
	 * @param parameterName the parameterName to set
	 */
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
	/**
	 * @return the parameterName
	 */
	public String getParameterName() {
		return parameterName;
	}
	/**
	 * Orders by parameterID alone, so two parameters with the same ID compare as 0 even when
	 * equals would return false, e.g. IDs 5 and 5 with different values.
	 */
	@Override
	public int compareTo(Parameter o) {
		int result = 0;
		if(this.getParameterID() < o.getParameterID()){
			result = -1;
		}else if(this.getParameterID() > o.getParameterID()){
			result = 1;
		}
		return result;
	}
	/**
	 * @return the unitOfMeasure
	 */
	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}
	/**
	 * @param unitOfMeasure the unitOfMeasure to set
	 */
	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}
	
	public void setEC(boolean ec) {
		this.ec = ec;
	}
	
	public boolean isSV() {
		return sv;
	}
	public void setSV(boolean sv) {
		this.sv = sv;
	}
	
	public boolean isEC() {
		return this.ec;
	}
	
	public void setDV(boolean dv) {
		this.dv = dv; 
	}
	
	public boolean isDV() {
		return this.dv;
	}
	/**
	 * @return the stringSize
	 */
	public int getStringSize() {
		return stringSize;
	}
	/**
	 * @param stringSize the stringSize to set
	 */
	public void setStringSize(int stringSize) {
		this.stringSize = stringSize;
	}
	/**
	 * @return the dcpVariableType
	 */
	public String getDcpVariableType() {
		return dcpVariableType;
	}
	
	
	/**
	 * @return the dcpEncoding
	 */
	public byte getDcpEncoding() {
		return dcpEncoding;
	}
	/**
	 * @param dcpVariableType the dcpVariableType to set
	 */
	public void setDcpVariableType(String dcpVariableType) {
		this.dcpVariableType = dcpVariableType;
		// Maps the type name to an encoding code by exact, case-sensitive match, e.g. "REAL" sets
		// 7 and "TIMESTAMP" sets 21. An unlisted name stores the type but leaves dcpEncoding at
		// its previous value, and a null name throws NullPointerException at this call.
		if(dcpVariableType.equals("UNDEFINED")){
			this.dcpEncoding = 0;
		}else if(dcpVariableType.equals("BOOL")){
			this.dcpEncoding = 1;
		}else if(dcpVariableType.equals("BYTE")){
			this.dcpEncoding = 2;
		}else if(dcpVariableType.equals("INT")){
			this.dcpEncoding = 3;
		}else if(dcpVariableType.equals("WORD")){
			this.dcpEncoding = 4;
		}else if(dcpVariableType.equals("DINT")){
			this.dcpEncoding = 5;
		}else if(dcpVariableType.equals("DWORD")){
			this.dcpEncoding = 6;
		}else if(dcpVariableType.equals("REAL")){
			this.dcpEncoding = 7;
		}else if(dcpVariableType.equals("LREAL")){
			this.dcpEncoding = 8;
		}else if(dcpVariableType.equals("STRING")){
			this.dcpEncoding = 9;
		}else if(dcpVariableType.equals("BLOB")){
			this.dcpEncoding = 10;
		}else if(dcpVariableType.equals("LIST")){
			this.dcpEncoding = 11;
		}else if(dcpVariableType.equals("TIMESTAMP")){
			this.dcpEncoding = 21;
		}
	}
	
	
	@Override
	public String toString() {
		// Lists every field except dv.
		return "Parameter [dcpEncoding=" + dcpEncoding
				+ ", dcpVariableType=" + dcpVariableType + ", ec=" + ec
				+ ", ecDefaultValue=" + ecDefaultValue + ", ecMaxValue="
				+ ecMaxValue + ", ecMinValue=" + ecMinValue + ", lastChange="
				+ lastChange + ", parameterID=" + parameterID
				+ ", parameterName=" + parameterName + ", parameterValue="
				+ parameterValue + ", stringSize=" + stringSize + ", sv=" + sv
				+ ", unitOfMeasure=" + unitOfMeasure + "]";
	}
	/**
	 * Uses the same fields as equals, so equal objects hash alike. lastChange and dv take no part.
	 * Booleans add 1231 or 1237 and the long ID is folded as id XOR (id >>> 32), as Boolean and
	 * Long do.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + dcpEncoding;
		result = prime * result
				+ ((dcpVariableType == null) ? 0 : dcpVariableType.hashCode());
		result = prime * result + (ec ? 1231 : 1237);
		result = prime * result
				+ ((ecDefaultValue == null) ? 0 : ecDefaultValue.hashCode());
		result = prime * result
				+ ((ecMaxValue == null) ? 0 : ecMaxValue.hashCode());
		result = prime * result
				+ ((ecMinValue == null) ? 0 : ecMinValue.hashCode());
		result = prime * result
				+ (int) (parameterID ^ (parameterID >>> 32));
		result = prime * result
				+ ((parameterName == null) ? 0 : parameterName.hashCode());
		result = prime * result
				+ ((parameterValue == null) ? 0 : parameterValue.hashCode());
		result = prime * result + stringSize;
		result = prime * result + (sv ? 1231 : 1237);
		result = prime * result
				+ ((unitOfMeasure == null) ? 0 : unitOfMeasure.hashCode());
		return result;
	}
	/**
	 * Two parameters are equal when all fields but lastChange and dv match, with null values
	 * matching only null. A subclass instance never equals a Parameter because the classes are
	 * compared exactly.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Parameter other = (Parameter) obj;
		if (dcpEncoding != other.dcpEncoding)
			return false;
		if (dcpVariableType == null) {
			if (other.dcpVariableType != null)
				return false;
		} else if (!dcpVariableType.equals(other.dcpVariableType))
			return false;
		if (ec != other.ec)
			return false;
		if (ecDefaultValue == null) {
			if (other.ecDefaultValue != null)
				return false;
		} else if (!ecDefaultValue.equals(other.ecDefaultValue))
			return false;
		if (ecMaxValue == null) {
			if (other.ecMaxValue != null)
				return false;
		} else if (!ecMaxValue.equals(other.ecMaxValue))
			return false;
		if (ecMinValue == null) {
			if (other.ecMinValue != null)
				return false;
		} else if (!ecMinValue.equals(other.ecMinValue))
			return false;
		// Parameters with the same ID but different other fields are unequal here, though
		// compareTo treats them as equal.
		if (parameterID != other.parameterID)
			return false;
		if (parameterName == null) {
			if (other.parameterName != null)
				return false;
		} else if (!parameterName.equals(other.parameterName))
			return false;
		if (parameterValue == null) {
			if (other.parameterValue != null)
				return false;
		} else if (!parameterValue.equals(other.parameterValue))
			return false;
		if (stringSize != other.stringSize)
			return false;
		if (sv != other.sv)
			return false;
		if (unitOfMeasure == null) {
			if (other.unitOfMeasure != null)
				return false;
		} else if (!unitOfMeasure.equals(other.unitOfMeasure))
			return false;
		return true;
	}
}
