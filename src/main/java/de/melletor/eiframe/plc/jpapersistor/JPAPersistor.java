/*
 * Lazily created singleton implementation of the persistor contract, whose constructor runs an
 * empty initialize step. Every store method returns without doing anything and every getter
 * returns null. Both store overloads and the first four getters are synchronized on the instance;
 * the last three getters are not.
 */
package de.melletor.eiframe.plc.jpapersistor;

import de.melletor.eiframe.plc.channel.secs.e30.entity.EnabledAlarmsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EnabledEventsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EventReportDefinitionsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.ReportDefinitionsEntity;
import de.melletor.eiframe.plc.channel.secs.semi300mm.entity.E87AccessModeEntity;
import de.melletor.eiframe.plc.channel.secs.semi300mm.entity.E87LoadPortTransferStateEntity;
import de.melletor.eiframe.plc.jpapersistor.entity.AbstractEntity;

import java.util.Properties;

import org.apache.log4j.Logger;

public class JPAPersistor implements IJPAPersistor 
{
	private Logger log = null;
	private static JPAPersistor jpaPersistor = null;

	/**
	 * Constructor
	 */
	private JPAPersistor() 
	{
		log = Logger.getLogger(getClass());
		initialize();
	}

	/**
	 * Static synchronized, so two threads calling this first cannot both see null and build two
	 * instances.
	 */
	public static synchronized JPAPersistor getInstance() 
	{
		if (jpaPersistor == null) 
		{
			jpaPersistor = new JPAPersistor();
		}
		return jpaPersistor;
	}

	private void initialize()
	{
	}
	
	private void initDerby()
	{
		String dsef = "derby.stream.error.file"; 
		Properties props = System.getProperties();
		// The default is set only when the property is absent, so a value already given, for
		// example with -D at startup, is kept.
		if (!props.containsKey(dsef)) 
		{
			// A relative path, resolved against the process working directory.
			System.getProperties().put(dsef, "logs/derby.log");
		}
	}

	private void exitIfDerbyIsNotInitialisedCompletely(Exception e) 
	{
	}
	
	@Override
	public synchronized void store(AbstractEntity<?> entity) 
	{
	}
	
	@Override
	public synchronized ReportDefinitionsEntity ReportDefinitionsEntity()
	{
		return null;
	}

	@Override
	public synchronized ReportDefinitionsEntity getReportDefinitionsEntity() 
	{
		return null;
	}

	@Override
	public synchronized EventReportDefinitionsEntity getEventReportDefinitionsEntity() 
	{
		return null;
	}

	@Override
	public synchronized EnabledEventsEntity getEnabledEventsEntity() 
	{
		return null;
	}

	@Override
	public synchronized void store(Object entity) 
	{
	}
	
	
	
	@Override
	public EnabledAlarmsEntity getEnabledAlarmsEntity() 
	{
		return null;
	}

	@Override
	public E87LoadPortTransferStateEntity getE87LoadPortTransferStateEntity(long portID) 
	{
		return null;
	}

	@Override
	public E87AccessModeEntity getE87AccessModeEntity(long portID) 
	{
		return null;
	}
}
