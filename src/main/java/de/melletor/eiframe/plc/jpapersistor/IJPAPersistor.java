/*
 * Contract for storing entities and fetching entity objects from the e30 and semi300mm packages:
 * report, event report, enabled event and enabled alarm definitions, plus per-port E87 transfer
 * state and access mode. JPAPersistor and SpyJPAPersistor implement it.
 */
package de.melletor.eiframe.plc.jpapersistor;

import de.melletor.eiframe.plc.channel.secs.e30.entity.EnabledAlarmsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EnabledEventsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EventReportDefinitionsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.ReportDefinitionsEntity;
import de.melletor.eiframe.plc.channel.secs.semi300mm.entity.E87AccessModeEntity;
import de.melletor.eiframe.plc.channel.secs.semi300mm.entity.E87LoadPortTransferStateEntity;
import de.melletor.eiframe.plc.jpapersistor.entity.AbstractEntity;

public interface IJPAPersistor {

	/**
	 * A call with an AbstractEntity argument resolves to this more specific overload at compile
	 * time; any other object goes to store(Object).
	 */
	public void store(AbstractEntity<?> entity);

	public ReportDefinitionsEntity ReportDefinitionsEntity();
	
	public ReportDefinitionsEntity getReportDefinitionsEntity();
	
	public EventReportDefinitionsEntity getEventReportDefinitionsEntity();
	
	public EnabledEventsEntity getEnabledEventsEntity();
	
	public void store(Object entity);
	
	public EnabledAlarmsEntity getEnabledAlarmsEntity();
	
	public E87LoadPortTransferStateEntity getE87LoadPortTransferStateEntity(long portID);
	
	public E87AccessModeEntity getE87AccessModeEntity(long portID);
	
}
