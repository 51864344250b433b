package de.melletor.eiframe.util.argumentParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** a simple implementation of an argumentParser which may be used for debugging e.g. */
public class SimpleArgumentParser {
	
	/** any argument found in the form -myArgNoDataHere is stored in this collection */ 
	private List<String> boolArgs = new ArrayList<String>();
	
	/** any argument found in the form -myTestArg1 datafor Arg 1 dataForArg 2 is stored in this collection */
	private Map<String, String[]> paramArgs = new HashMap<String, String[]>();
	
	/** valid arguments. if any other argument is passed, an error occurs */
	private ArrayList<String> validArgs = null;
	
	/** I am the constructor */
	public SimpleArgumentParser() {
		// intentionally left blank
	}
	
	/** I am the constructor
	 * @param pValidArgs list of valid arguments
	 */
	public SimpleArgumentParser(String [] pValidArgs) {
		// Only this constructor sets validArgs; while it stays null, parse() accepts any argument
		// name.
		validArgs = new ArrayList<String>();
		for(String lArg : pValidArgs) {
			validArgs.add(lArg);
		}
	}
	
	/** parses the arguments in arguments
	 * @param pArguments argv
	 * @return true if the parsing was successfull
	 */
	public boolean parse(String [] pArguments) {
		// argument name -> e.g. -hostIP
		String lArgName = null;
		
		// values found for this argument (e.g. -Args data1 data2 data3)
		List<String> lData = new ArrayList<String>();
		
		// Each token starting with "-" first stores the argument collected so far, then starts a
		// new one. Tokens before the first dash-token are collected but dropped when that token
		// resets lData.
		for(String lArg : pArguments) {
			if(lArg.startsWith("-")) {
				// argument found
				if(lArgName != null && lData.size() == 0) {
					// store arg in boolean args list
					boolArgs.add(lArgName);
				} else if (lArgName != null && lData.size() > 0){
					// store arg in paramArgs
					String [] lNewArray = new String[lData.size()];
					lData.toArray(lNewArray);
					// A repeated name with values replaces the values stored earlier. A repeated
					// name without values is added to boolArgs again.
					paramArgs.put(lArgName, lNewArray);
				}
				
				// start fresh with empty data array
				lData = new ArrayList<String>();
			
				if(lArg.contains("=")) {
					String [] lSplitted = lArg.split("=", 2);
					// Every "-" is removed, not only the leading one, so "-use-sync" is stored as
					// "usesync".
					lArgName = lSplitted[0].replace("-","");
										
					// that's nasty: the first parameter may contain an "=" to indicate key=value. this makes it quite hard to extract the value for the first argument ...
					String lFirstParamValue = lSplitted.length > 1 && !lSplitted[1].isEmpty() ? lSplitted[1] : null;
					if(lFirstParamValue != null) {
						lData.add(lFirstParamValue);
					}
					
				} else if (lArg.contains(":")) {
					String [] lSplitted = lArg.split(":", 2);
					lArgName = lSplitted[0].replace("-",""); // that's tricky! But in this case -instance:instance is valid!
					String lFirstParamValue = lSplitted.length > 1 && !lSplitted[1].isEmpty() ? lSplitted[1] : null;
					if(lFirstParamValue != null) {
						lData.add(lFirstParamValue);
					}
				} else {
					lArgName = lArg.replace("-","");
				}
				
				// The name is checked after the dashes and the value part are removed. The first
				// unknown name returns false, and arguments stored before it stay stored.
				if(validArgs != null) {
					// check if valid argument
					if(!validArgs.contains(lArgName)) {
						System.out.println("Invalid argument "+lArgName);
						return false;
					}
				}
				
			} else {
				// parameter for a named argument
				lData.add(lArg);
			}
		}
		
		// process any residual data
		if(lArgName != null && lData.size() == 0) {
			// Stores the last argument, which no following dash-token has flushed.
			boolArgs.add(lArgName);
		} else if (lArgName != null && lData.size() > 0){
			String [] lNewArray = new String[lData.size()];
			lData.toArray(lNewArray);
			paramArgs.put(lArgName, lNewArray);
		}
		
		// Also true for an empty array.
		return true;
	}
	
	/** returns true if an argument named *name* ineed be set has been set
	 * @param pName name of argument to be checked
	 * @return true if an argument named pName (eg -useSync) had been found during argument parsing
	 */
	public boolean isBoolArgument(String pName) {
		// Only names given without any value are found here. Names with values are reached through
		// getArgument().
		return boolArgs.contains(pName);
	}
	
	/** returns a set of datas that has been passed as an argument
	 * @param pArgName name of argument
	 * @return  a  name-datas-pair found during argument parsing identified by its argName
	 */
	public String [] getArgument(String pArgName) {
		// Returns null when the name was not given, or was given without values.
		return paramArgs.get(pArgName);
	}
	


}
