/*
 * Persistor that keeps nothing: both store overloads return at once and every getter returns null,
 * so code written against the persistor contract can run with storage reduced to no-ops. Unlike
 * JPAPersistor it is a plain public class with a default constructor and no synchronization, so
 * each caller creates its own instance.
 */
package de.melletor.eiframe.plc.jpapersistor;

import de.melletor.eiframe.plc.channel.secs.e30.entity.EnabledAlarmsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EnabledEventsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EventReportDefinitionsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.ReportDefinitionsEntity;
import de.melletor.eiframe.plc.channel.secs.semi300mm.entity.E87AccessModeEntity;
import de.melletor.eiframe.plc.channel.secs.semi300mm.entity.E87LoadPortTransferStateEntity;
import de.melletor.eiframe.plc.jpapersistor.entity.AbstractEntity;

public class SpyJPAPersistor implements IJPAPersistor {
 
	@Override
	public void store(  AbstractEntity<?> entity ) {
		// do nothing
		return;
	}
	@Override
	public ReportDefinitionsEntity ReportDefinitionsEntity() {	
		// do nothing
		return null;
	}
	
	@Override
	public ReportDefinitionsEntity getReportDefinitionsEntity() {
		// do nothing
		return null;
	}
	
	@Override
	public EnabledEventsEntity getEnabledEventsEntity() {
		// do nothing
		return null;
	}
	
	@Override
	public EventReportDefinitionsEntity getEventReportDefinitionsEntity() {
		// do nothing
		return null;
	}
	
	@Override
	public void store(Object entity) {
		// do nothing
		return;
	}
	
	@Override
	public EnabledAlarmsEntity getEnabledAlarmsEntity() {
		// do nothing
		return null;
	}	
		
	/**
	 * The port identifier is ignored; the result is null for any port, including zero or negative
	 * values.
	 */
	@Override
	public E87LoadPortTransferStateEntity getE87LoadPortTransferStateEntity(
			long portID) {
		return null;
	}
	
	@Override
	public E87AccessModeEntity getE87AccessModeEntity(long portID) {
		return null;
	}

}
