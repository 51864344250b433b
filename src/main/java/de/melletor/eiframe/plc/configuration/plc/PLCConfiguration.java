/*
 * Root XML element for a PLC configuration, with the version strings and character set as
 * attributes and the chambers as repeated Chamber elements. It adds chamber lookup by id. It also
 * converts the dotted version strings into integers with one byte per part: the protocol version
 * has the form major.minor and the software version major.minor.bugfix.build.
 */
package de.melletor.eiframe.plc.configuration.plc;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.type.ELayerType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PLCConfiguration extends AbstractEIConfiguration {

	private List<PLCChamber> chambers = null;

	private String dcpProtocolVersion = "";

	private String plcSoftwareVersion = "";

	private String characterset = "";

	public PLCConfiguration() {
		super("plconnector.configuration.PLCConfiguration", ELayerType.UNDEFINED);
	}

	public void setDcpProtocolVersion(String dcpProtocolVersion) {
		this.dcpProtocolVersion = dcpProtocolVersion;
	}

	@XmlAttribute
	public String getDcpProtocolVersion() {
		return dcpProtocolVersion;
	}

	public void setPlcSoftwareVersion(String plcSoftwareVersion) {
		this.plcSoftwareVersion = plcSoftwareVersion;
	}

	@XmlAttribute
	public String getPlcSoftwareVersion() {
		return plcSoftwareVersion;
	}

	public void setCharacterset(String characterset) {
		this.characterset = characterset;
	}

	@XmlAttribute
	public String getCharacterset() {
		return characterset;
	}

	public void setChambers(List<PLCChamber> chambers) {
		this.chambers = chambers;
	}

	@XmlElement(name = "Chamber")
	public List<PLCChamber> getChambers() {
		if (chambers == null) {
			chambers = new ArrayList<PLCChamber>();
		}
		return chambers;
	}

	/**
	 * Scans the chambers in list order and returns the first whose id equals chamberID after
	 * unboxing, or null when none matches.
	 */
	public PLCChamber getChamber(int chamberID) {
		PLCChamber retval = null;
		for (PLCChamber chamber : getChambers()) {
			if (chamber.getChamberID() == chamberID) {
				retval = chamber;
				break;
			}
		}
		return retval;
	}

	// versionAsInt = 0xPPppMMmm: P protocol major, p protocol minor, M application major, m application minor
	public Integer getProtocolAndApplicationVersionAsInt() {
		Integer retval = 0;
		String delimiter = "\\.";
		String[] sProtocolVersion = this.dcpProtocolVersion.split(delimiter);
		String[] sSoftwareVersion = this.plcSoftwareVersion.split(delimiter);
		if (sProtocolVersion.length == 2 && sSoftwareVersion.length == 4) {
			int protVersionMajor = Integer.parseInt(sProtocolVersion[0]);
			int protVersionMinor = Integer.parseInt(sProtocolVersion[1]);
			int applVersionMajor = Integer.parseInt(sSoftwareVersion[0]);
			int applVersionMinor = Integer.parseInt(sSoftwareVersion[1]);
			retval = protVersionMajor * 256 * 256 * 256 + protVersionMinor * 256 * 256 + applVersionMajor * 256 + applVersionMinor;
		}
		return retval;
	}

	// versionAsInt = 0xMMmmBBbb: M major, m minor, B bugfix, b build
	public Integer getPlcSoftwareVersionAsInt() {
		Integer retval = 0;
		String delimiter = "\\.";
		String[] sSoftwareVersion = this.plcSoftwareVersion.split(delimiter);
		if (sSoftwareVersion.length == 4) {
			int applVersionMajor = Integer.parseInt(sSoftwareVersion[0]);
			int applVersionMinor = Integer.parseInt(sSoftwareVersion[1]);
			int applVersionBugfix = Integer.parseInt(sSoftwareVersion[2]);
			int applVersionBuild = Integer.parseInt(sSoftwareVersion[3]);
			retval = applVersionMajor * 256 * 256 * 256 + applVersionMinor * 256 * 256 + applVersionBugfix * 256 + applVersionBuild;
		}
		return retval;
	}

	// versionAsInt = 0xMMmm0000: M major, m minor
	public Integer getDcpProtocolVersionAsInt() {
		// "1.2" gives 1*16777216 + 2*65536 = 16908288, that is 0x01020000, leaving the low two
		// bytes zero. A string that does not split into exactly two parts gives 0.
		Integer retval = 0;
		String delimiter = "\\.";
		String[] sProtocolVersion = this.dcpProtocolVersion.split(delimiter);
		if ((sProtocolVersion.length == 2)) {
			int protVersionMajor = Integer.parseInt(sProtocolVersion[0]);
			int protVersionMinor = Integer.parseInt(sProtocolVersion[1]);
			retval = protVersionMajor * 256 * 256 * 256 + protVersionMinor * 256 * 256;
		}
		return retval;
	}
}
