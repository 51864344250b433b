package de.melletor.inframe.secs.gem.constantmgnt;

import de.melletor.inframe.copiedFromCore.ResourceUtils;
import de.melletor.inframe.secs.gem.utils.E5DataItemUtils;
import de.melletor.inframe.secs.gem.utils.GEMConfiguratorBase;
import de.melletor.inframe.secs.gem.utils.TrimProperties;
import de.melletor.inframe.secs.secs2.SECS2Exception;
import de.melletor.inframe.secs.secs2.data_structures.E5DataType;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Helper class to create S2F15 ({@link E5List}) from
 * the {@link Properties}.
 * 
 * Example
 * <blockquote><pre>
 * 	<b>Properties:</b> 
 * 		ConstantID.format=U2
 * 		ConstantValue.format.1=U1
 * 		ConstantValue.format.2=U1
 * 		ConstantValue.format.3=U1
 * 		ConstantValue.format.4=U4
 * 		ConstantIDValue.1=1
 * 		ConstantIDValue.2=2
 * 		ConstantIDValue.3=3
 * 		ConstantIDValue.4=12334
 * 	<b>generated S2F15:</b>	
 * 	&lt;L [4]
 *      &lt;L [2]
 *          &lt;U2 1.&gt; 
 *          &lt;U1 1.&gt;
 *      &gt;
 *      .
 *      .
 *      .
 *      &lt;L [2]
 *          &lt;U2 4.&gt; 
 *          &lt;U4 12334.&gt;
 *      &gt;
 *    &gt;
 * </pre></blockquote>
 * 
 *
 */
public class ConstantDefinitionFactory extends GEMConfiguratorBase {
	
	/**
	 * One ID format applies to every constant ID.
	 */
	private static final String constantIDFormatKey = "ConstantID.format";//value: U2
	private static final String constantValueFormatKey = "ConstantValue.format.";//suffix ID then value: U1 , U2, U4 & so on 
	private static final String constantValuePrefix = "ConstantIDValue.";//suffix ID then value e.g. 123

	/**
	 * Logger for this class
	 */
    protected static final Logger logger = Logger.getLogger( ConstantDefinitionFactory.class ); 
	
	/**
	 * Create ConstantDefinitionFactory from {@link Properties}
	 * @param p Properties which will hold information about ECIDs
	 */
	public ConstantDefinitionFactory(Properties p) {
		super(p);
	}	
	
	/**
	 * List of all constant id's
	 * @return Vector 
	 */
	protected Vector<String> getConstantIDs() {
		// IDs come from the value format keys, so an ID with only a ConstantIDValue entry is not
		// emitted by createS2F15.
		return getIDs(constantValueFormatKey);
	}
	
	/**
	 * Constant Values ID have to be present in both
	 * format definition and value.
	 * @throws InvalidParameterException
	 */
	public void validateEntries() throws InvalidParameterException {

		// Checks both directions; the first ID found in only one set is logged and thrown, and
		// later mismatches are not reported.
		Vector<String> formatIDs = getIDs(constantValueFormatKey); // all ids with a value format entry
		Vector<String> valueIDs = getIDs(constantValuePrefix); // all ids with a value entry
				
		// format ids must be present in list as value ids
		for(String id : formatIDs) {
			
			if(!valueIDs.contains(id)) {
				
				logger.error("Format ID ["+id+"] is not present in as value (" + constantValuePrefix + id + 
						" is missing)");
				throw new InvalidParameterException("Format ID ["+id+"] is not present in as value (" + constantValuePrefix + id + 
				" is missing)");
			}
		}
		
		// value ids must be present in list as format ids
		for(String id : valueIDs) {
			
			if(!formatIDs.contains(id)) {
				
				logger.error("Value ID ["+id+"] is not present in as format (" + constantValueFormatKey + id 
						+ " is missing)");
				throw new InvalidParameterException("Value ID ["+id+"] is not present in as format (" + constantValueFormatKey + id 
				+ " is missing)");
			}
		}						
	}
	
	/**
	 * Create S2F15 from the properties.
	 * @return ready built {@link E5List}
	 */
	public E5List createS2F15() {
		
		String ecidFormat = getProperty(constantIDFormatKey);
		Vector<String> ecids = getConstantIDs();
		E5List list = new E5List();
		// One try covers the whole loop. On a SECS2Exception no list is returned; the error is
		// logged and rethrown unchecked. A NumberFormatException
		// from parsing is not caught here.
		try {
			for(String ecid : ecids) {
				E5List content = new E5List();	
				
				String ecidValueFormat = getProperty(constantValueFormatKey+ecid);

				// The ID itself is the key suffix, parsed with the shared ID format, e.g. "4" as
				// U2.
				content.addDataItem(E5DataItemUtils.createDataItem(ecidFormat, ecid, E5DataType.validConstantIDType));
				content.addDataItem(E5DataItemUtils.createDataItem(ecidValueFormat, getProperty(constantValuePrefix+ecid), E5DataType.validConstantValueTypes));
				
				list.addDataItem(content);
			}
		} catch (SECS2Exception e) {
			logger.error("could not create S2F15",e);
			throw new IllegalStateException("could not create S2F15", e);
		}
		
		return list;		
	}
	
	/**
	 * test main - can be used standAlone
	 * @param args no args are needed
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		// Console logging so the standalone run prints its output.
		BasicConfigurator.configure();
		// read props and add to factory
		Properties p = new TrimProperties();
		// TrimProperties, so values read from the file have no surrounding spaces.
		p.load(ResourceUtils.getResourceAsStream("conf/alarm.properties"));
		ConstantDefinitionFactory constantDefinitionFactory = new ConstantDefinitionFactory(p);
	
		// print all ids
		List<String> l = constantDefinitionFactory.getConstantIDs();
		for(String ceid : l) {
			logger.info(ceid.toString());
		}
		
		// validate entries (exception if entries are not in both format and id
		constantDefinitionFactory.validateEntries();
		
		// create E5List S2F15
		E5List ll = constantDefinitionFactory.createS2F15();
		
		logger.info(ll.toSMLString());
	}
}
