package de.melletor.inframe.secs.gem.utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * We do not want to have leading or trailing spaces in our
 * properties file entries. Spaces inside a value are kept:
 * 	 COMMENT.1= some comments-> has to have 
 * 	spaces
 * 
 *
 */
public class TrimProperties extends Properties {
	/**
	 * Logger for this class
	 */
    protected static final Logger logger = Logger.getLogger( TrimProperties.class );
    
    /**
     * When the key is absent the default is returned, trimmed as well.
     */
    @Override
    public String getProperty(String key, String defaultValue) {
    	// trimmed value of the property
    	String pr = super.getProperty( key, defaultValue );
    	if (pr != null)
    	{
    		return pr.trim();
    	}
    	return null;    	
    }

	@Override
	public String getProperty(String key) {
		// trimmed value of the property
		String pr = super.getProperty( key );
		if (pr != null)
		{
			return pr.trim();
		}
		return null;
	}
	
	/**
	 * Find all IDs which have same prefix (are same type
	 * e.g. ECID prefix is ECID.
	 * @param prefix Get IDs of prefix
	 * @return list of IDs, possibly empty
	 */
	public List<String> getIDs(String prefix) {
		// Order follows propertyNames, which includes defaults and is not sorted.
		List<String> l = new ArrayList<String>();

		// all property names
		Enumeration<?> keys = propertyNames();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			// replace removes every occurrence of the prefix, not only the leading one: prefix
			// "A." with key "A.B.A.1" gives "B.1".
			if (key.startsWith(prefix)) {
				// add ids
				l.add(key.replace(prefix, ""));
			}
		}
		return l;
	}
}
