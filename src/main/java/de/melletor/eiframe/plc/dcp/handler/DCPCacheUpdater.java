/*
 * Writes variable values from incoming DCP messages into the shared VariableCache. Event and
 * Parameter messages are checked in full before any write: each variable's ID is offset by a base
 * the configuration helper derives from the message, and its type must match the cache entry under
 * that key. One mismatch rejects the whole message, so the cache is never partly updated from it.
 * Struct variables are split into member variables using triple lists prepared in the constructor,
 * and each member is stored under its own ID. Internal control-state messages instead locate the
 * target cache entry by the configured name of a reserved SECS variable.
 */
package de.melletor.eiframe.plc.dcp.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPHandler;
import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.PLCConfigurationHelper;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.plc.exception.InvalidFormatException;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPStructVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.dcp.type.DCPStructTriple;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class DCPCacheUpdater {

	private PLCConfigurationHelper plcConfigurationHelper;
	private VariableCache variableCache;
	/**
	 * Kept only so updateCacheVariable can search chamber variables by name; the other handlers go
	 * through the helper and cache.
	 */
	private PLCConfiguration plcConfiguration = null;

	private Logger log = Logger.getLogger(getClass());

	/**
	 * initializeDCPStructTrible must run here, before any handler, because updateCache later asks
	 * the helper for struct triple lists. A configuration error propagates and the updater is not
	 * created.
	 */
	public DCPCacheUpdater(PLCConfiguration plcConfiguration, VariableCache variableCache) throws InvalidConfigurationException {

		plcConfigurationHelper = new PLCConfigurationHelper(plcConfiguration);

		plcConfigurationHelper.initializeDCPStructTrible();

		this.variableCache = variableCache;
		this.plcConfiguration = plcConfiguration;
	}

	/**
	 * Validation runs before updateCache, so a message with any wrong or unknown variable leaves
	 * the cache untouched and surfaces as InvalidFormatException.
	 */
	@DCPPHandler(packageID = DCPPackageID.Event)
	public void updateCacheP2(DCPMessage message, String stackname) throws InvalidFormatException {
		if (!validateParameters(message)) {
			throw new InvalidFormatException("At least one parameter received from the PLC is wrong cache will not be updated");
		}
		updateCache(message, stackname);
	}

	/**
	 * Same flow as updateCacheP2, applied to the Parameter package.
	 */
	@DCPPHandler(packageID = DCPPackageID.Parameter)
	public void updateCacheP4(DCPMessage message, String stackname) throws InvalidFormatException {
		if (!validateParameters(message)) {
			throw new InvalidFormatException("At least one parameter received from the PLC is wrong cache will not be updated");
		}
		updateCache(message, stackname);
	}

	/**
	 * Only variables whose ID equals DCP_CONTROL_STATE's ID (-321) are applied; others are
	 * ignored. IDs here are compared raw, without the base offset, and if several match, the last
	 * one wins.
	 */
	@DCPPMHandler(packageID = DCPPackageID.Internal, messageID = DCPMessageID.RequestControlState)
	public void updateCacheP3M2(DCPMessage message) {

		Collection<DCPVariable<?>> variables = message.getVariables();
		
		for (DCPVariable<?> dcpVariable : variables) {
			if(dcpVariable.getParameterID() == DCPParameterID.DCP_CONTROL_STATE.getParameterID())
				updateCacheVariable(SECSReservedVariableNames.ControlState, dcpVariable);
		}
	}

	@DCPPMHandler(packageID = DCPPackageID.Internal, messageID = DCPMessageID.TerminalService)
	public void updateCacheP3M4(DCPMessage message) {

	}

	/**
	 * Searches chambers and their variables in configuration order for the first case-insensitive
	 * name match. The value is stored under that variable's configured ID, not the DCP parameter
	 * ID. A missing name only logs a warning, so the caller gets no error.
	 */
	private void updateCacheVariable(SECSReservedVariableNames secsVariableName, DCPVariable<?> dcpVariable) {

		boolean isFound = false;
		List<PLCChamber> chambers = plcConfiguration.getChambers();
		for (PLCChamber plcChamber : chambers) {
			
			List<Variable> variables = plcChamber.getVariables().getVariable();
			for (Variable variable : variables) {
				if(variable.getVariableName().equalsIgnoreCase(secsVariableName.toString())){
					variableCache.updateParameter(variable.getVariableID().longValue(), dcpVariable.getValue());
					isFound = true;
					break;
				}
			}
			// The inner break only leaves one chamber's list; this one stops the chamber loop
			// after the first match.
			if(isFound)
				break;
		}
		if(!isFound){
			log.warn("SECS Variable " + secsVariableName.toString() + " not defined in Configuration. Could not update Cache to value=" + dcpVariable.getValue());
		}
	}

	/**
	 * Keeps looping after a failure so every bad variable is logged, then returns false if any
	 * failed. A struct variable without its own cache entry is accepted, but one that does have an
	 * entry is type-checked like any other.
	 */
	private boolean validateParameters(DCPMessage receivedMessage) {
		long base = plcConfigurationHelper.getBase(receivedMessage);

		boolean result = true;
		Collection<DCPVariable<?>> dcpVariables = receivedMessage.getVariables();
		for (DCPVariable<?> dcpVariable : dcpVariables) {
			// The key is base plus the received ID; for example, base 10000 and ID 12 give cache
			// key 10012. updateCache uses the same sum, so validated keys match written keys.
			long parameterID = base + dcpVariable.getParameterID();
			if (variableCache.getParameter(parameterID) != null) {
				// Compares the received DCP type ID with the encoding configured for that cache
				// entry.
				if (dcpVariable.getVariableType().getDcpTypeId() != variableCache.getParameter(parameterID).getDcpEncoding()) {
					log.error("Received variable " + parameterID + " is not from the same type as defined in the configuration file.\n" +
							"Received type: " + dcpVariable.getVariableType().toString() + " expected: " + variableCache.getParameter(parameterID).getDcpVariableType());
					result = false;
				}
			} else if (dcpVariable instanceof DCPStructVariable) {
				// struct variables need no cache entry of their own
			} else {
				log.error("Received variable " + parameterID + " is not available in cache. Check configuration!");
				result = false;
			}
		}

		return result;
	}

	private void updateCache(DCPMessage receivedMessage, String stackname) {
		long base = plcConfigurationHelper.getBase(receivedMessage);

		Collection<DCPVariable<?>> dcpVariables = receivedMessage.getVariables();

		for (DCPVariable<?> dcpVariable : dcpVariables) {
			long parameterID = base + dcpVariable.getParameterID();
			Object value = dcpVariable.getValue();
			if (dcpVariable instanceof DCPStructVariable) {

				DCPStructVariable dcpStructVariable = (DCPStructVariable) dcpVariable;

				// The triple list is looked up by the offset ID and the stack name, so the same
				// struct ID can unpack differently per stack.
				List<DCPStructTriple> dcpStructTripleList = plcConfigurationHelper.getDCPStructTripleList(parameterID, stackname);
				List<DCPVariable<?>> dcpVariablesOutOfStruct = dcpStructVariable.getDCPVariablesOutOfStruct(dcpStructTripleList);
				// loop over the DCP Variables out of the DCP Struct and update
				// the cache
				for (DCPVariable<?> dcpVariableOfStruct : dcpVariablesOutOfStruct) {
					long dcpVarOfStructID = dcpVariableOfStruct.getParameterID();
					Object dcpVarOfStructValue = dcpVariableOfStruct.getValue();

					// Member IDs from the struct are used as they come, with no base added, unlike
					// scalar variables at the same level.
					variableCache.updateParameter(dcpVarOfStructID, dcpVarOfStructValue);
				}
			} else {
				// Non-struct values go in under the same offset key that validateParameters
				// checked.
				variableCache.updateParameter(parameterID, value);
			}
		}
	}
}
