/*
 * A mutable holder for one struct member, made of a parameter id, a DCPVariableType and a size.
 * Without arguments it starts as 0, UNDEFINED and 0. equals and hashCode both use all three
 * fields, so two triples with the same contents count as equal in hash-based collections. Changing
 * a field with a setter after inserting the triple into a HashSet or HashMap changes its hash and
 * makes it unfindable there.
 */
package de.melletor.eiframe.session.dcp.type;

public class DCPStructTriple {
	private long parameterID = 0;
	private DCPVariableType dcpType = DCPVariableType.UNDEFINED;
	private int size = 0;

	public DCPStructTriple() {
	}

	public DCPStructTriple(final long parameterID, final DCPVariableType dcpType, final int size) {
		this.parameterID = parameterID;
		this.dcpType = dcpType;
		this.size = size;
	}

	public long getParameterID() {
		return parameterID;
	}

	public void setParameterID(final long parameterID) {
		this.parameterID = parameterID;
	}

	public DCPVariableType getDcpType() {
		return dcpType;
	}

	public void setDcpType(final DCPVariableType dcpType) {
		this.dcpType = dcpType;
	}

	public void setSize(final int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "DCPStructPair [" + "dcpType=" + dcpType + ", parameterID=" + parameterID + ", size=" + size + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((dcpType == null) ? 0 : dcpType.hashCode());
		// Folds the 64-bit id into an int by XOR-ing its upper and lower halves, the same mix
		// Long.hashCode uses.
		result = (prime * result) + (int) (parameterID ^ (parameterID >>> 32));
		result = (prime * result) + size;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DCPStructTriple other = (DCPStructTriple) obj;
		// dcpType can be null through the constructor or setter, so it is compared null-safely.
		if (dcpType == null) {
			if (other.dcpType != null) {
				return false;
			}
		} else if (!dcpType.equals(other.dcpType)) {
			return false;
		}
		if (parameterID != other.parameterID) {
			return false;
		}
		if (size != other.size) {
			return false;
		}
		return true;
	}
}
