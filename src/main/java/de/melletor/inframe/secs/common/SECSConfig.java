/*
 * Holds SECS driver settings in a Properties map and turns fixed keys into typed values. Strings
 * come back trimmed through the overridden getProperty methods, numbers go through
 * Integer.parseInt, and most timing values are multiplied by 1000. Each typed getter first calls
 * reload(), which reruns loadConfigProperties() only when the two-argument file constructor set
 * the reload flag. Values come either from copying another Properties object in a constructor or
 * from setProperty calls such as the remote address and port setters.
 */
package de.melletor.inframe.secs.common;

import java.util.Properties;

import org.apache.log4j.Logger;

public class SECSConfig extends Properties
{
	protected static final Logger logger = Logger.getLogger( SECSConfig.class ); 
	/**
	 * Set only by the file constructors; the no-argument and Properties constructors leave it
	 * null.
	 */
	String propertyFileName = null;	
	/**
	 * False unless passed as true to the two-argument constructor, so reload() is then a no-op.
	 */
	private boolean reload;
	
	public SECSConfig()  
	{
	}
	
	public SECSConfig(String propertyFile)
	{
		this(propertyFile, false);
	}
	
	public SECSConfig(Properties properties)
	{
		// stringPropertyNames() also includes keys from the source's defaults, so those become
		// plain entries here.
		for(String theKey : properties.stringPropertyNames()) 
		{
		    String value = properties.getProperty(theKey);
		    this.setProperty(theKey,value);
		}

	}
	
	public SECSConfig(String propertyFile, boolean reload) 
	{
		this.propertyFileName =  propertyFile;
		this.reload = reload;
		
		loadConfigProperties();
	}
		
	private void loadConfigProperties() 
	{
		// loading from the property file is not implemented
	}

	private void reload() 
	{
		if (reload) {
			loadConfigProperties();
		}
	}

	/**
	 * A missing key gives Integer.parseInt(null), which throws NumberFormatException; padded text
	 * such as " 5 " parses because getProperty trims it.
	 */
	public int getIntProperty(String property) 
	{
		String intPropAsString = getProperty(property);
		
		return Integer.parseInt( intPropAsString );		
	}	

	public int getIntProperty(String property, String defaultValue) 
	{
		return Integer.parseInt( getProperty( property, defaultValue ) );
	}	
	
	public float getFloatProperty(String property)
	{
		return Float.parseFloat( getProperty( property ) );
	}
	
	/**
	 * Numbers are tried first: "1" or "7" give true, while "0" or "-3" give false; otherwise only
	 * "true" in any case gives true. A missing key fails both parses and ends in a
	 * NullPointerException from compareToIgnoreCase.
	 */
	public boolean getBoolProperty(String property) 
	{
		String s = getProperty(property);
		
		try 
		{
			int i = Integer.parseInt(s);
			
			return i > 0;
			
		} catch (NumberFormatException e) 
		{
			return 0 == s.compareToIgnoreCase("true");
		}
	}

	/*
	 * Begin of HSMS properties 
	 */
	public boolean isConnectionTypeHSMS()
	{
		reload();
		
		// A missing secs.protocol key makes this call throw NullPointerException.
		return getProperty("secs.protocol").equalsIgnoreCase("HSMS");
	}
	
	public boolean isActiveEntity() 
	{
		reload();
		
		return getBoolProperty( "secs.activeEntity" );
	}
		
	public int getDeviceID() 
	{
		reload();
		
		return getIntProperty("secs.deviceID");		
	}
		
	public boolean isHostEntity() 
	{
		reload();
		
		return getBoolProperty( "secs.hostEntity");
	}
	
	public String getDriverID() 
	{
		reload();
		
		// The default string is built before getProperty runs, so getDeviceID, isHostEntity and
		// isActiveEntity are evaluated even when secs.id is set, and they throw if their keys are
		// missing.
		return getProperty( "secs.id", "[DRIVER " + getProperty( "secs.protocol" ) + " device: " 
									   + getDeviceID() 
									   + " type: " + (isHostEntity() ? "'HOST'" : "'EQUIPMENT'" ) 
									   + " con: " + (isActiveEntity() ? "'active'" : "'passive'" ) 
									   + "]");
	}
	
	public String getRemoteIPAddress()
	{
		reload();
		
		return getProperty( "secs.hsms.RemoteIPAddress" );
	}
	
	public int getRemoteTCPPort()
	{
		reload();
		
		return getIntProperty( "secs.hsms.RemoteTCPport" );
	}
	
	public int getLocalTCPPort()
	{
		reload();
		
		return getIntProperty( "secs.hsms.LocalTCPport" );
	}
	
	public String getLocalIPAdress()
	{
		reload();
		
		return getProperty( "secs.hsms.LocalIPAddress" );	
	}
	
	public void setRemoteIPAddress(String ip) 
	{
		setProperty("secs.hsms.RemoteIPAddress", ip);
	}
	
	public void setRemoteTCPPort(int port)
	{
		// Stored as text so getRemoteTCPPort can read it back with Integer.parseInt.
		setProperty("secs.hsms.RemoteTCPport", port +"");
	}
	
	public int getLinktestPeriod()
	{
		reload();
		
		// A stored 10 becomes 10000; values above 2147483 overflow int when multiplied.
		return getIntProperty( "secs.hsms.linktestPeriod" ) * 1000;
	}

	public int getDelayOnConnectedAfterHSMSSelect()
	{
		reload();
		
		// Without the key, the default "1" yields 1000.
		return getIntProperty( "secs.hsms.delayOnConnectedAfterHSMSSelect", "1" ) * 1000;
	}
	
	/*
	 * SECS1 Properties	
	 */
	
	public int getBaudRate()
	{
		reload();
		
		return getIntProperty( "secs.secsI.Baud" );
	}
	
	public String getSerialPortName()
	{
		reload();
		
		return getProperty( "secs.secsI.SerialPort" );
	}
	
	public int getRetryCount()
	{
		reload();
		
		return getIntProperty( "secs.secsI.retry" );
	}
	
	/*
	 * global SECS properties
	 */
	
	public int getT1()
	{
		reload();
		
		// Timeouts t1 to t8 follow the same rule: the stored number times 1000, so "45" becomes
		// 45000.
		return getIntProperty( "secs.timeout.t1") * 1000;
	}
	public int getT2()
	{
		reload();
		
		return getIntProperty( "secs.timeout.t2" ) * 1000;
	}
	public int getT3()
	{
		reload();
		
		return getIntProperty( "secs.timeout.t3" ) * 1000;
	}
	public int getT4()
	{
		reload();
		
		return getIntProperty( "secs.timeout.t4" ) * 1000;
	}
	public int getT5()
	{
		reload();
		
		return getIntProperty( "secs.timeout.t5" ) * 1000;
	}
	public int getT6()
	{
		reload();		
		return getIntProperty( "secs.timeout.t6" ) * 1000;
	}
	public int getT7()
	{
		reload();		
		return getIntProperty( "secs.timeout.t7" ) * 1000;
	}
	public int getT8()
	{
		reload();		
		return getIntProperty( "secs.timeout.t8" ) * 1000;
	}
		
	/*
	 * Model and SW Revision for GEM Driver
	 */
	public String getEquipmentModel()
	{
		reload();		
		return getProperty( "equipment.mdln" );
	}
	
	public String getEquipmentSWRevision()
	{
		reload();		
		return getProperty( "equipment.softrev");
	}
	
	public int getReconnectAttempts()
	{
		reload();	
		// Defaults are passed as strings and parsed like stored values, so a missing key yields
		// 99999.
		return getIntProperty( "secs.gem.reconnectAttempts","99999");
	}
	
	public int getReconnectInterval()
	{
		reload();
		
		return getIntProperty( "secs.gem.reconnectInterval", "30" ) * 1000;
	}
	
	public int getResendS1F13Interval()
	{
		reload();
		
		return getIntProperty( "secs.gem.resendS1F13Interval", "10" ) * 1000;
	}
	
	public int getMaxQueueueSize()
	{
		reload();
		
		return getIntProperty( "secs.maxIncommingQueueSize", "50" );
	}
	
    @Override
    public String getProperty(String key, String defaultValue) 
    {
    	// trimmed value of the property
    	String pr = super.getProperty( key, defaultValue );
    	// A default value is trimmed as well, because trimming applies to whatever super returns.
    	if (pr != null)
    	{
    		return pr.trim();
    	}
    	return null;    	
    }

	@Override
	public String getProperty(String key) 
	{
		// trimmed value of the property
		String pr = super.getProperty( key );
		if (pr != null)
		{
			return pr.trim();
		}
		return null;
	}

}
