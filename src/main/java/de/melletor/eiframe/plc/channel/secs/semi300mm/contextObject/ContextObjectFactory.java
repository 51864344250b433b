package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPort;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Variables;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames.E90_Variables;
import de.melletor.eiframe.plc.configuration.plc.Custom;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.configuration.plc.Variables;

import java.util.List;

/**
 * Factory class to create context objects during parsing of the configuration files.
 */
public class ContextObjectFactory {
	public static final String LoadPortPattern = "LP";
	public static final String FIMSPortPattern = "FIMS";
	public static final String BUFFERPattern = "BUF";
	public static final String UnknownCarrierID = "UNKNOWN";

    private static final String PortType = "LoadPortType";
    private static final String SECSIndex = "SECSIndex";

	private static ContextStore contextStore = ContextStore.getInstance();

	/**
	 * Create load ports for port id variables. The port id is taken from the
	 * custom SECSIndex element or from the variable name postfix.
	 * @param plcConfiguration the PLC configuration
	 * @throws IllegalArgumentException if a port id or load port type is not a valid number.
	 */
	public static void createAndInitializeLoadPorts(PLCConfiguration plcConfiguration) {

		// For all chambers
		List<PLCChamber> chambers = plcConfiguration.getChambers();
		for (PLCChamber plcChamber : chambers) {
			// Find port id variables
			Variables variables = plcChamber.getVariables();
			List<Variable> variableList = variables.getVariable();
			for (Variable variable: variableList) {
				String name = variable.getVariableName();
				// Names equal to the prefix are skipped, so the postfix parsed below is never
				// empty.
				if (name.startsWith(E87_Variables.PortID.getName())
						&& name.length() > E87_Variables.PortID.getName().length() ) {

					// Found a port id variable

					short portID = 0;

					// Extract SECS index from either postfix or from custom SECSIndex element
					Custom customVariable = variable.getCustom(SECSIndex);
					// A custom SECSIndex element takes precedence over the name postfix.
					if (customVariable != null) {
						// Short.valueOf throws NumberFormatException for non-numeric text or
						// values outside the short range, such as "40000". That ends the whole
						// loop, and the ports added before it stay in the store.
						portID = Short.valueOf(customVariable.getValue());
					}
					else {
						// For example, the prefix followed by "3" gives port id 3.
						portID = Short.valueOf(name.substring(E87_Variables.PortID.getName().length(),name.length()));
					}
					LoadPort loadPort = new LoadPort(portID);

					// Optionally set LoadPortType, if LoadPortType custom port exists
					customVariable = variable.getCustom(PortType);
					if( customVariable != null ) {
						short loadPortTypeValue = Short.valueOf(customVariable.getValue());
						// If no type matches the value, the result is null and the port keeps the
						// type it got from its constructor.
						LoadPortType loadPortType = LoadPortType.getLoadPortType(loadPortTypeValue);
						if (loadPortType  != null ) {
							loadPort.setLoadPortType(loadPortType);
						}
					}
					// A second port with the same id is logged and dropped by the store, so the
					// first one wins.
					contextStore.addObject(loadPort);
				}
			}
		}
	}

	/**
	 * Create carrier locations for carrier location id variables.
	 * Also mark locations as LocationType "LP", "FIMS" or "BUF" and store
	 * load port locations in member variables of load ports.
	 *
	 * Initialize carrier location name with default value of register or with register name
	 * if default value is empty.
	 *
	 * @param plcConfiguration the PLC configuration
	 * @throws	IllegalArgumentException if a SECS index or load port id is not a valid number.
	 */
	public static void createAndInitializeCarrierLocations(PLCConfiguration plcConfiguration) {

		// For all chambers
		List<PLCChamber> chambers = plcConfiguration.getChambers();
		for (PLCChamber plcChamber : chambers) {
			// Find carrier location id variables
			Variables variables = plcChamber.getVariables();
			List<Variable> variableList = variables.getVariable();
			for (Variable variable: variableList) {
				String name = variable.getVariableName();
				if (name.startsWith(E87_Variables.LocationID.getName())
						&& name.length() > E87_Variables.LocationID.getName().length() ) {

					// Found a carrier location id variable

					String carrierLocationID = variable.getDefaultValue();
					// If the default value is empty, the variable name becomes the location id.
					// The LP/FIMS/BUF checks below then test that name instead.
					if (carrierLocationID.isEmpty()) {
						carrierLocationID = name;
					}

					// Extract SECS index from either postfix or from custom SECSIndex element
					int secsIndex = 0;
                    Custom customVariable = variable.getCustom(SECSIndex);
					if (customVariable != null) {
						secsIndex = Integer.valueOf(customVariable.getValue());
					}
					else {
						secsIndex = Integer.valueOf(name.substring(E87_Variables.LocationID.getName().length(),name.length()));
					}
					CarrierLocation carrierLocation = new CarrierLocation(carrierLocationID,secsIndex);

					// Load ports must already be in the store, so createAndInitializeLoadPorts has
					// to run first. Otherwise the lookup returns null and no link is made.
					if (carrierLocationID.startsWith(LoadPortPattern)) {

						carrierLocation.setCarrierLocationType(LoadPortPattern);

						// Match carrier location id with LP<portID> to identify load port
						short loadPortID = Short.valueOf(carrierLocationID.substring(LoadPortPattern.length(),carrierLocationID.length()));
						// Parsing drops leading zeros. For example, "LP02" becomes 2 and is looked
						// up under the id "2". A non-numeric suffix such as "LPX" throws
						// NumberFormatException.
						LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, loadPortID + "");
						if (loadPort != null) {
							loadPort.setCarrierLocLP(carrierLocation);
							carrierLocation.setLoadPortID(loadPortID);
						}
					}
					else if (carrierLocationID.startsWith(FIMSPortPattern)) {

						carrierLocation.setCarrierLocationType(FIMSPortPattern);

						// Match carrier location id with FIMS<portID> to identify load port
						short loadPortID = Short.valueOf(carrierLocationID.substring(FIMSPortPattern.length(),carrierLocationID.length()));
						LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, loadPortID + "");
						// A FIMS location is linked only to ports that report being multi-location
						// ports. For other ports it is stored without a port id.
						if (loadPort != null && loadPort.isMultiLocationPort() == true) {
							loadPort.setCarrierLocFIMS(carrierLocation);
							carrierLocation.setLoadPortID(loadPortID);
						}
					}
					else if (carrierLocationID.startsWith(BUFFERPattern)) {

						// Buffer locations get a type but are never linked to a load port.
						carrierLocation.setCarrierLocationType(BUFFERPattern);
					}
					contextStore.addObject(carrierLocation);
				}
			}
		}
	}

	/**
	 * Create substrate locations for substrate location id variables.
	 * Initialize substrate location id with default value of register or with register name
	 * if register default value is empty. Substrate locations are always set as persistent.
	 *
	 * @param plcConfiguration the PLC configuration
	 * @throws IllegalArgumentException if a SECS index is not a valid number.
	 */
	public static void createAndInitializeSubstrateLocations(PLCConfiguration plcConfiguration) {

		// For all chambers
		List<PLCChamber> chambers = plcConfiguration.getChambers();
		for (PLCChamber plcChamber : chambers) {
			// Find substrate location id variables and create objects for them
			Variables variables = plcChamber.getVariables();
			List<Variable> variableList = variables.getVariable();
			for (Variable variable: variableList) {
				String name = variable.getVariableName();
				if (name.startsWith(E90_Variables.SubstLocID.getName())
						&& name.length() > E90_Variables.SubstLocID.getName().length()) {

					// Found substrate location id variable

					String substrateLocationID = variable.getDefaultValue();
					// Same fallback as for carrier locations: an empty default value means the
					// variable name is used as the id.
					if (substrateLocationID.isEmpty()) {
						substrateLocationID = name;
					}

					// Extract SECS index from either postfix or from custom SECSIndex element
					int secsIndex = 0;
                    Custom customVariable = variable.getCustom(SECSIndex);
					if (customVariable != null) {
						secsIndex = Integer.valueOf(customVariable.getValue());
					}
					else {
						secsIndex = Integer.valueOf(name.substring(E90_Variables.SubstLocID.getName().length(),name.length()));
					}
					SubstrateLocation substrateLocation = new SubstrateLocation(substrateLocationID,secsIndex);
					substrateLocation.setPersistent(true);

					contextStore.addObject(substrateLocation);
				}
			}
		}
	}
}
