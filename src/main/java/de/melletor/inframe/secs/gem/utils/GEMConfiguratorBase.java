package de.melletor.inframe.secs.gem.utils;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Base of the GEM configurators: reads the definitions of a GEM entity (e.g. constants) from
 * {@link Properties}.
 */
public class GEMConfiguratorBase {

	/** the definitions */
	private final Properties properties;

	/**
	 * @param p the properties holding the definitions
	 */
	public GEMConfiguratorBase(Properties p) {
		properties = p;
	}

	/**
	 * @param key the property key
	 * @return the value of the property, or null if it is absent
	 */
	protected String getProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * Find all IDs of keys with the same prefix, e.g. prefix "ECID." and key "ECID.12" give "12".
	 * @param prefix the prefix of the keys
	 * @return the IDs, possibly empty
	 */
	protected Vector<String> getIDs(String prefix) {
		Vector<String> ids = new Vector<String>();
		Enumeration<?> keys = properties.propertyNames();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			if (key.startsWith(prefix)) {
				ids.add(key.substring(prefix.length()));
			}
		}
		return ids;
	}
}
