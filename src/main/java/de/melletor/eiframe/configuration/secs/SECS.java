/*
 * Holds SECS connection settings that JAXB fills from XML: which role this end plays, a delay tied
 * to HSMS select, and a size limit for incoming messages. Each field starts with a default, so an
 * element missing from the XML keeps that default.
 */
package de.melletor.eiframe.configuration.secs;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class SECS {

	private EntityType entityType = EntityType.EQUIPMENT;
	/**
	 * Stays -1 unless the XML or a caller sets it; this class gives the value no meaning of its
	 * own.
	 */
	private int delayOnConnectedAfterHSMSSelect=-1;
	private int maxIncommingQueueSize = 50;	

	public int getDelayOnConnectedAfterHSMSSelect() {
		return delayOnConnectedAfterHSMSSelect;
	}
	public void setDelayOnConnectedAfterHSMSSelect(int delayOnConnectedAfterHSMSSelect) {
		this.delayOnConnectedAfterHSMSSelect = delayOnConnectedAfterHSMSSelect;
	}
	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}
	@XmlElement
	public EntityType getEntityType() {
		return entityType;
	}
	public int getMaxIncommingQueueSize() {
		return maxIncommingQueueSize;
	}
	public void setMaxIncommingQueueSize(int maxIncommingQueueSize) {
		this.maxIncommingQueueSize = maxIncommingQueueSize;
	}	
}
