/*
 * Maps scan quality codes to enum constants. getScanQuality searches the constants by value, so 2
 * gives IMPROPER_SUBSTRATE_POSITION, and a code with no constant, such as 3, gives null.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87;

/**
 * <b>Scan Quality</b>
 * <ul>
 * <li><b>SCAN_OK</b> (0) - Scan OK
 * <li><b>SCAN_FAIL</b> (1)
 * <li><b>IMPROPER_SUBSTRATE_POSITION</b> (2)
 * </ul>
 * 
 */
public enum ScanQuality {
	SCAN_OK(0), SCAN_FAIL(1), IMPROPER_SUBSTRATE_POSITION(2);

	int scanQuality = 0;

	ScanQuality(int scanQuality) {
		this.scanQuality = scanQuality;
	}

	public short getValue() {
		return (short) scanQuality;
	}

	public static ScanQuality getScanQuality(int scanQuality) {
		ScanQuality result = null;
		ScanQuality[] values = ScanQuality.values();
		for (ScanQuality scanQualitySearch : values) {
			if (scanQualitySearch.getValue() == scanQuality) {
				result = scanQualitySearch;
				break;
			}
		}
		return result;
	}
}
