package de.melletor.eiframe.plc.channel.secs.semi300mm.handler;

import de.melletor.eiframe.misc.Pair;
import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.e30.handler.AbstractSECSHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.SECSErrorCode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Variables;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.configuration.plc.Variables;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Superclass for SEMI 300mm handlers
 * <p>
 * It contains all handler generic functionality needed to access variables
 * 
 */
public abstract class AbstractSemi300mmHandler extends AbstractSECSHandler {
	private static final Logger logger = Logger.getLogger(AbstractSemi300mmHandler.class);

	protected ContextStore contextStore = ContextStore.getInstance();
    
	/**
	 * Built on the first lookup and never rebuilt, so configuration changes after that are not
	 * seen. The key is the number after the CarrierID variable prefix.
	 */
	private Map<Integer, Pair<String,Long>> carrierIDsForLocations = null;
	
	/**
	 * Returns null when no CarrierID variable exists for the location. Only the second element,
	 * the variable ID, is taken from configuration.
	 */
	protected Pair<String,Long> getCarrierIDSVForLocationID(int locationID) {
		// search for special carrier-id-sv for a location-id
		
		if(null == carrierIDsForLocations) {
			carrierIDsForLocations  = new HashMap<>();
			List<PLCChamber> chambers = plcConfiguration.getChambers();

			for (PLCChamber plcChamber : chambers) {
				Variables variables = plcChamber.getVariables();
				List<Variable> variableList = variables.getVariable();
				for (Variable variable : variableList) {
					String name = variable.getVariableName();
					// The length check skips a variable named exactly the prefix. The suffix must
					// parse as an integer or Integer.valueOf throws NumberFormatException. For
					// example, the prefix followed by 12 gives locID 12.
					if(name.startsWith(E87_Variables.CarrierID.getName()) && name.length() > E87_Variables.CarrierID.getName().length()) {
						//  Variable CarrierID... is found
						int locID = Integer.valueOf(name.substring(E87_Variables.CarrierID.getName().length(), name.length())).intValue();
						long variableID = variable.getVariableID();
						// A later variable with the same location number, even in another chamber,
						// replaces the earlier entry.
						carrierIDsForLocations.put(locID,new Pair<String,Long>("TODO setname from cnfig",Long.valueOf(variableID)));
					}
				}
			}
		}
		
		Pair<String,Long> result = carrierIDsForLocations.get(locationID);
		
		return result;
	}
	

	private List<Integer> loadPortsFromConfiguration = null;

	/**
	 * search for variably named PortIDs in configuration (variable name prefix followed by the port number)
	 * @return list of load ports
	 */
	protected List<Integer> getLoadPortsFromConfiguration() {
		// Cached after the first call. The same list instance is returned every time, so a caller
		// that modifies it changes the cache.
		if (null != loadPortsFromConfiguration){
			return loadPortsFromConfiguration;
		}
		loadPortsFromConfiguration  = new ArrayList<>();
		List<PLCChamber> chambers = plcConfiguration.getChambers();

		for (PLCChamber plcChamber : chambers) {
			Variables variables = plcChamber.getVariables();
			List<Variable> variableList = variables.getVariable();
			for (Variable variable : variableList) {
				String name = variable.getVariableName();
				// Same suffix rule as for CarrierID. A port number that occurs in several chambers
				// is added once per occurrence, in chamber and variable order.
				if(name.startsWith(E87_Variables.PortID.getName()) && name.length() > E87_Variables.PortID.getName().length()) {
					//  Variable PortID... is found
					int portID = Integer.valueOf(name.substring(E87_Variables.PortID.getName().length(), name.length())).intValue();
					loadPortsFromConfiguration.add(Integer.valueOf(portID));
				}
			}
		}
		return loadPortsFromConfiguration;
	}
	
	private List<Integer> carrierLocationsFromConfiguration = null;
	
	/**
	 * search for variably named LocationIDs in configuration (variable name prefix followed by the location number)
	 * These locations are used for E87:CarrierLocations
	 */
	protected List<Integer> getCarrierLocationsFromConfiguration() {
		// Cached after the first call, sharing one list instance like
		// getLoadPortsFromConfiguration.
		if (null != carrierLocationsFromConfiguration){
			return carrierLocationsFromConfiguration;
		}
		carrierLocationsFromConfiguration  = new ArrayList<>();
		List<PLCChamber> chambers = plcConfiguration.getChambers();

		for (PLCChamber plcChamber : chambers) {
			Variables variables = plcChamber.getVariables();
			List<Variable> variableList = variables.getVariable();
			for (Variable variable : variableList) {
				String name = variable.getVariableName();
				// Same suffix rule: a non-numeric suffix throws NumberFormatException, and
				// duplicates are kept.
				if(name.startsWith(E87_Variables.LocationID.getName()) && name.length() > E87_Variables.LocationID.getName().length()) {
					//  Variable LocationID... is found
					int locationID = Integer.valueOf(name.substring(E87_Variables.LocationID.getName().length(), name.length())).intValue();
					carrierLocationsFromConfiguration.add(Integer.valueOf(locationID));
				}
			}
		}
		return carrierLocationsFromConfiguration;
	}

    /**
     * Replies with an possible list of errors
     * <p>
     * reply format:
     * <pre>
     * [ 
     *      error0  : e5ListOfErrors (Object): optional list for error codes and messages 
     *      error1 
     *      ... 
     *      errorN 
     * ]
     * </pre>
     * @param secs2message incoming message which is replied.
     * @param secsErrorCode can hold more than one error, represented by a list of error codes (short) and messages (ASCII).
     */
    public final void performErrorReply(SECS2Message secs2message, SECSErrorCode secsErrorCode) {
    	
    	E5List listOfRequestErrors = new E5List();  // error/s container
    	
    	// Always true, because this path only ever sends error replies.
    	boolean atLeastOneRequestFailed = true;
    	
    	// build up the error list in E5
    	E5List errorAsAList = secsErrorCode.getErrorAsE5List();
    	
    	// Wrapped once more, so the reply list holds exactly one entry: the error list from
    	// secsErrorCode.
    	listOfRequestErrors.addDataItem(errorAsAList);
    	
    	sendReply(secs2message, atLeastOneRequestFailed, listOfRequestErrors);
    }

    /**
     * sends the reply built by constructReplyMessage for the given message
     *
     * @param secs2Message SECS2 message transfered
     * @param atLeastOneRequestFailed
     * @param listOfRequestErrors
     */
    public final void sendReply(SECS2Message secs2Message, boolean atLeastOneRequestFailed, E5List listOfRequestErrors){

        E5List reply = constructReplyMessage(atLeastOneRequestFailed, listOfRequestErrors);
        sendReply(reply, secs2Message);
    }

    /**
     * Construct reply message.
     * constructReplyMessage method returns only in e5list format
     *
     * @param atLeastOneRequestFailed
     * @param listOfRequestErrors
     *
     * @return reply - replyMessage (E5List)
     */
    protected abstract E5List constructReplyMessage(boolean atLeastOneRequestFailed, E5List listOfRequestErrors );
    
    /**
     * Create an Upcoming Event for an IState-Transition
     * 
     * @param transitions E-State transition events defined in Enum of Events
     * @param from origin state
     * @param to destination state
     */
	protected void createUpcomingEventForStateTransition(IStateTransition[] transitions, IState from, IState to) {
		// States are compared by identity, so from and to must be the same instances used in the
		// transitions. The first match wins.
		IReservedSECSNames upcomingEvent =null;
		for (IStateTransition transition : transitions) {
			if((transition.getFrom() == from) && (transition.getTo() == to)) {
				// Each matching transition must also implement IReservedSECSNames, or this cast
				// throws ClassCastException.
				upcomingEvent = (IReservedSECSNames)transition; 
				break;
			} 
		}
		// When no transition matches, only an error is logged. No event is raised and the caller
		// gets no signal.
		if (null == upcomingEvent) {
			logger.error("Event for transition " + from + " to " + to + " not found");
			return;
		}
		secsChannel.createUpcomingEvent(upcomingEvent);
	}

	/**
	 * Raises the given event directly, without looking up a state transition.
	 */
	protected void createAdditonalUpcomingEvent(IReservedSECSNames upcomingEvent) {
        secsChannel.createUpcomingEvent(upcomingEvent);
	}

	

}
