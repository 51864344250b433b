/*
 * Answers lookups against a PLCConfiguration by walking its chambers and their alarms, events and
 * variables, building each lookup map on first use and keeping it for later calls. Chamber
 * arithmetic gives a chamber's base as its ID times its offset, and splits a global variable ID
 * into a chamber number and a local ID using the offset of chamber 0. Struct layouts are built by
 * resolving a struct variable's reference list into DCPStructTriple entries through
 * getVariableByID, and are cached per parameter ID and stack name; initializeDCPStructTrible can
 * fill that cache up front. Name-to-ID misses return Long.MIN_VALUE, while object and name lookups
 * return null.
 */
package de.melletor.eiframe.plc.configuration.plc;

import de.melletor.eiframe.misc.Pair;
import de.melletor.eiframe.plc.channel.handler.AbstractHandler;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.type.DCPStructTriple;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * One helper wraps one configuration, and none of its caches is ever cleared, so edits made to the
 * configuration after a map is built are not seen by that map.
 */
public class PLCConfigurationHelper
{
	private Logger						log									= Logger.getLogger(getClass());
	private PLCConfiguration			plcConfiguration;
	/**
	 * Each of these caches stays null until its lookup method first runs, then holds the merged
	 * entries of all chambers; when an ID or name repeats, the chamber iterated last wins because
	 * HashMap.put overwrites.
	 */
	private Map<String, Long>			eventIDByEventNameIgnoreCaseCache	= null;
	private Map<Long, String>			eventNameByEventIDCache				= null;
	private Map<String, Long>			variableIDByVariableNameIgnoreCaseCache	= null;

	/**
	 * Unlike the other caches this map is created eagerly; keys are the parameter ID concatenated
	 * with the stack name, e.g. 42 and "plc1" give "42plc1", and a null stack name gives "42null".
	 */
	private Map<String, List<DCPStructTriple>>	dcpStructTriples				= new HashMap<>();
	private Map<Long, Variable>					variableByVariableIdCache		= null;
	private Map<Long, Alarm>					alarmByAlarmIDCache				= null;
	private Map<Long, String>					chamberNameByAlarmIDCache		= null;
	private Map<Long, String>					chamberNameByEventIDCache		= null;
	private HashMap<Long, PLCChamber>			chamberByAlarmIDCache			= null;

	/*
	 * Cache for SourceID to Chamber Base
	 */
	private Map<Integer, Long>					baseBySourceIDCache				= null;
	/***************************************************************************
	 * Constructws Helper with given Configuration
	 * 
	 * @param plcConfiguration
	 **************************************************************************/
	public PLCConfigurationHelper(PLCConfiguration plcConfiguration)
	{
		this.plcConfiguration = plcConfiguration;
	}
	
	/***************************************************************************
	 * Provides Chamber Base from Message Source ID
	 * 
	 * @param message
	 * @return
	 **************************************************************************/
	public long getBase(DCPMessage message)
	{
		// An unknown source ID falls through with this default of 0.
		long result = 0l;
		if (baseBySourceIDCache==null)
		{
			baseBySourceIDCache = new HashMap<>();
			List<PLCChamber> chambers = plcConfiguration.getChambers();
			for (PLCChamber chamber : chambers)
			{
				long chamberID = chamber.getChamberID();
				// The base is the chamber ID times that chamber's own offset, e.g. chamber 2 with
				// offset 10000 gives 20000.
				long base = chamberID * chamber.getOffset();
				// Keys are narrowed to int; the lookup below compares them with the message's
				// source ID.
				baseBySourceIDCache.put((int) chamberID, base);
			}
		}
		if (baseBySourceIDCache.containsKey(message.getSourceID()))
			result = baseBySourceIDCache.get(message.getSourceID());
		return result;
	}
	
	/***************************************************************************
	 * Provides Chamber Base from Chamber Configuration
	 * 
	 * @param chamber
	 * @return
	 **************************************************************************/
	private final long getBase(PLCChamber chamber)
	{
		// Same product as the cached form in getBase(DCPMessage), computed afresh on every call.
		return chamber.getChamberID() * chamber.getOffset();
	}
	
	/***************************************************************************
	 * Converts an external variable id to an chamber specific variable id using the offset of chamber 0
	 * 
	 * @param abstractHandler
	 * @param externalVariableID
	 * @return
	 **************************************************************************/
	private long getChamberSpecificVariableID(AbstractHandler abstractHandler, long externalVariableID)
	{
		PLCChamber result = plcConfiguration.getChamber(0);
		
		long offset = result.getOffset();
		// The remainder by chamber 0's offset strips the chamber part, e.g. 20345 % 10000 gives
		// local ID 345; an offset of 0 throws ArithmeticException.
		long variableID = externalVariableID % offset;
		return variableID;
	}
	
	/***************************************************************************
	 * Provides associated Alarm Text from given Alarm ID
	 * 
	 * @param id
	 * @return
	 **************************************************************************/
	public String getAlarmTextByID(long id)
	{
		// Delegates to getAlarmByID, so an unknown ID is logged there and yields null here.
		Alarm alarm = getAlarmByID(id);
		if (alarm==null) 
			return null;
		
		return alarm.getAlarmText();
	}
	
	/***************************************************************************
	 * Provides associated Alarm from given Alarm ID
	 * 
	 * @param id
	 * @return
	 **************************************************************************/
	public Alarm getAlarmByID(long id)
	{
		if (alarmByAlarmIDCache==null)
		{
			alarmByAlarmIDCache = new HashMap<Long, Alarm>();
			for (PLCChamber chamber : plcConfiguration.getChambers())
				for (Alarm alarm : chamber.getAlarms().getAlarm())
				{
					Long alarmID = alarm.getAlarmID();
					alarmByAlarmIDCache.put(alarmID, alarm);
				}
		}
		// A miss is logged and returned as null, not thrown.
		Alarm alarm = alarmByAlarmIDCache.get(id);
		if (alarm==null)
		{
			log.error("Alarm with the id " + id + " does not exist");
		}
		return alarm;
	}

	
	/**
	 * Provides Chamber name from Alarm id
	 * @return
	 */
	public String getChamberNameByAlarmId(long id) 
	{
		// Built separately from alarmByAlarmIDCache, so the walk over all alarms runs once more
		// for this map.
		if (chamberNameByAlarmIDCache==null)
		{
			chamberNameByAlarmIDCache = new HashMap<>();
			for (PLCChamber chamber : plcConfiguration.getChambers())
			{
				String chamberName = chamber.getChamberName();

				for (Alarm alarm : chamber.getAlarms().getAlarm())
					chamberNameByAlarmIDCache.put(alarm.getAlarmID(), chamberName);
			}
		}
		// Unknown alarm IDs return null without a log entry, unlike getAlarmByID.
		String name = chamberNameByAlarmIDCache.get(id);
		return name;
	}
	
	/**
	 * Provides PLCChamber from Alarm id
	 * @return
	 */
	public PLCChamber getChamberByAlarmId(long id) 
	{
		if (chamberByAlarmIDCache==null)
		{
			chamberByAlarmIDCache = new HashMap<>();
			for (PLCChamber chamber : plcConfiguration.getChambers())
			{
				for (Alarm alarm : chamber.getAlarms().getAlarm())
					chamberByAlarmIDCache.put(alarm.getAlarmID(), chamber);
			}
		}
		// Returns the chamber object itself, or null when no chamber lists the alarm.
		PLCChamber chamber = chamberByAlarmIDCache.get(id);
		return chamber;
	}
	
	/**
	 * Provides Chamber name from Event id
	 * @return
	 */
	public String getChamberNameByEventId(long id) 
	{
		if (chamberNameByEventIDCache==null)
		{
			chamberNameByEventIDCache = new HashMap<>();
			for (PLCChamber chamber : plcConfiguration.getChambers())
			{
				String chamberName = chamber.getChamberName();

				for (Event event : chamber.getEvents().getEvent())
					chamberNameByEventIDCache.put(event.getEventID(), chamberName);
			}
		}
		// Null for unknown event IDs, with no log entry.
		String name = chamberNameByEventIDCache.get(id);
		return name;
	}
	
	
	/***************************************************************************
	 * Provides associated Event ID from given Event Name
	 * 
	 * @param eventName
	 * @return
	 **************************************************************************/
	public long getEventIDByNameIgnoreCase(String eventName)
	{
		if (eventIDByEventNameIgnoreCaseCache==null)
		{
			eventIDByEventNameIgnoreCaseCache = new HashMap<>();
			for (PLCChamber chamber : plcConfiguration.getChambers())
			{
				Events events = chamber.getEvents();
				for (de.melletor.eiframe.plc.configuration.plc.Event event : events.getEvent())
				{
					// Names are stored lower-cased, and the query is lower-cased the same way, so
					// "Start" and "START" find the same ID.
					eventIDByEventNameIgnoreCaseCache.put(event.getEventName().toLowerCase(), event.getEventID());
				}
			}
		}
		Long result = eventIDByEventNameIgnoreCaseCache.get(eventName.toLowerCase());
		if (result==null)
		{
			log.error("Event " + eventName + " does not exits in configuration");
			// Long.MIN_VALUE marks an unknown name because the return type is a primitive long and
			// cannot be null; callers must test for it.
			result = Long.MIN_VALUE;
		}
		return result;
	}

	
	/***************************************************************************
	 * Provides associated Event Name from given Event ID
	 * 
	 * @param eventID
	 * @return
	 **************************************************************************/
	public String getEventNameByID(long eventID)
	{
		if (eventNameByEventIDCache==null)
		{
			eventNameByEventIDCache = new HashMap<>();

			List<PLCChamber> chambers = plcConfiguration.getChambers();
			for (PLCChamber chamber : chambers)
			{
				Events events = chamber.getEvents();
				for (Event event : events.getEvent())
				{
					eventNameByEventIDCache.put(event.getEventID(), event.getEventName());
				}
			}
		}
		
		String result = eventNameByEventIDCache.get(eventID);
	
		// Unlike the name-to-ID lookup, a miss here is logged and returned as null.
		if (result==null)
			log.error("Event with id " + eventID + " does not exits in configuration");
		
		return result;
	}



	/***************************************************************************
	 * Provides associated Variable ID from given Variable Name
	 * 
	 * @param varName
	 * @return
	 **************************************************************************/
	public long getVarIDByNameIgnoreCase(String varName)
	{
		if (variableIDByVariableNameIgnoreCaseCache==null)
		{
			variableIDByVariableNameIgnoreCaseCache = new HashMap<>();

			List<PLCChamber> chambers = plcConfiguration.getChambers();
			for (PLCChamber chamber : chambers)
			{
				Variables variables = chamber.getVariables();
				for (de.melletor.eiframe.plc.configuration.plc.Variable variable : variables.getVariable())
					variableIDByVariableNameIgnoreCaseCache.put(variable.getVariableName().toLowerCase(), variable.getVariableID());
			}
		}
				
		// Same case folding as the event lookup: both the stored names and the query are
		// lower-cased.
		Long result = variableIDByVariableNameIgnoreCaseCache.get(varName.toLowerCase());
		if (result==null)
		{
			log.error("Variable " + varName + " does not exits in configuration");
			// Unknown names map to Long.MIN_VALUE, as in getEventIDByNameIgnoreCase.
			result = Long.MIN_VALUE;
		}
		return result;
	}

	/***************************************************************************
	 * Provides associated Chamber from Global Variable ID
	 * 
	 * @param VarID
	 * @return
	 **************************************************************************/
	public long getChamberByVarID(long VarID)
	{
		// The offset of chamber 0 is used for all chambers
		PLCChamber result = plcConfiguration.getChamber(0);

		long offset = result.getOffset();
		// Integer division gives the chamber number, e.g. 20345 / 10000 gives 2; an offset of 0
		// throws ArithmeticException.
		return VarID / offset;
	}
	
	/**
	 * Provides the name of the Variable based on ID
	 * 
	 * @param id
	 * @return
	 */
	public String getVarNameById(long id) 
	{
		// Reuses the ID cache from getVariableByID; this method adds the error log on a miss.
		Variable variable = getVariableByID(id);
		if (variable==null)
		{
			log.error("Variable with id " + id + " does not exits in configuration");
			return null;
		}
		return variable.getVariableName();
	}
	
	/**
	 * Provides DCPStructTriples by using parameterID and Stackname
	 * 
	 * @param parameterID
	 * @param stackName
	 * @return
	 */
	public List<DCPStructTriple> getDCPStructTripleList(long parameterID, String stackName) 
	{
		// On a miss the layout is built and stored; an empty list from a failed build is stored
		// too, so that build is not retried for the same key.
		List<DCPStructTriple> dcpStructTripleList = dcpStructTriples.get(parameterID + stackName);
		if (dcpStructTripleList == null) {
			dcpStructTripleList = createDCPTripleStruct(parameterID, stackName);
			dcpStructTriples.put(parameterID + stackName, dcpStructTripleList);
		}
		return dcpStructTripleList;
	}
	
	/**
	 * Creates structVariable as a List<DCPStructTriple>  
	 * 
	 * @param parameterID
	 * @param stackName
	 * @return List<DCPStructTriple>
	 */	
	private List<DCPStructTriple> createDCPTripleStruct(long parameterID, String stackName)
	{
		List<DCPStructTriple>	result	= new ArrayList<>();
		try
		{
			// Finds the struct variable by ID and by stack name ignoring case; when nothing
			// matches, the empty list is returned and the caller caches it.
			Variable structVariableFromConfig = getStructVariableFromConfiguration(parameterID, stackName);
			if (structVariableFromConfig == null) {
				return result;
			}
			
			String structVars = structVariableFromConfig.getStructureToVariableReferences();
			// Spaces are removed before splitting, so "1-3, 7" becomes "1-3,7" and expands to IDs
			// 1, 2, 3 and 7 in that order.
			structVars = structVars.replace(" ", "");
			
			String[] split = structVars.split(",");
			for (String sVarID : split) {
				if (sVarID.contains("-")) {
					// The hyphen is escaped because split takes a regular expression; a start
					// above the end adds no members.
					String[] sVarArray = sVarID.split("\\-");
					long varStartID = Long.parseLong(sVarArray[0]);
					long varEndID = Long.parseLong(sVarArray[1]);
					
					for (long j = varStartID; j <= varEndID; j++) {
						// Range ends are inclusive, and every ID in between must exist in the
						// configuration, otherwise the lookup fails and the whole struct becomes
						// empty.
						addAllVariablesToTheListWhichAreConfigured(result, j);
					}
					
				}
				else {
					addAllVariablesToTheListWhichAreConfigured(result, Long.parseLong(sVarID));
				}
			}
		}
		catch (Exception e) {
			log.error("Struct variable " + parameterID + " of stack " + stackName + " could not be built from configuration", e);
			// Any failure, such as an unparsable number, a missing referenced variable, a null
			// reference string or an unmatched type name, discards the partly filled list and
			// returns an empty one.
			result = new ArrayList<>();
		}
		return result;

	}

	
	private void addAllVariablesToTheListWhichAreConfigured(List<DCPStructTriple> result, long lVarID) {
		// An ID absent from the configuration makes the next line throw, which
		// createDCPTripleStruct turns into an empty struct.
		Variable structVariable = getVariableByID(lVarID);
		
		PLCVariableType variablePLCType = structVariable.getVariablePLCType();
		
		// The PLC type name is upper-cased to pick the DCP constant, e.g. LReal becomes LREAL; a
		// name with no matching constant makes valueOf throw IllegalArgumentException.
		DCPVariableType dcpType = DCPVariableType.valueOf(variablePLCType.toString().toUpperCase());
		int size = 0;
		// Only String and Blob members carry a size, parsed from the variable's stringSize;
		// members of every other type are added with size 0.
		if (dcpType == DCPVariableType.STRING || dcpType==DCPVariableType.BLOB) {
			size = Integer.parseInt(structVariable.getStringSize());
		}
		
		DCPStructTriple dcpStructTriple = new DCPStructTriple(structVariable.getVariableID(), dcpType, size);
		result.add(dcpStructTriple);
	}

	private Variable getStructVariableFromConfiguration(long parameterID, String stackname) {
		List<PLCChamber> chambers = plcConfiguration.getChambers();
		for (PLCChamber chamber : chambers) {
			List<Variable> variables = chamber.getVariables().getVariable();
			for (Variable variable : variables) {
				// Returns the first variable, across chambers in order, whose ID equals the
				// parameter and whose stack name equals stackname ignoring case; variables without
				// a stack name are skipped.
				if (variable.getVariableID() == parameterID &&
						variable.getSourcePlcStackName()!=null	&&
						variable.getSourcePlcStackName().equalsIgnoreCase(stackname)
						) 
				{
					return variable;
				}
			}
		}
		return null;
	}
	
	/**
	 * Method initializes dcpStructTriples map with the struct variables based on Configuration
	 * after this, during program execution configuration will not be called for struct variable
	 *  
	 */
	public void initializeDCPStructTrible() {
		List<Pair<Long, String>> structVariableList = new ArrayList<>();
		
		List<PLCChamber> chambers = plcConfiguration.getChambers();
		for (PLCChamber chamber : chambers) {
			List<Variable> variables = chamber.getVariables().getVariable();
			for (Variable variable : variables) {
				// Selects variables typed Struct; each pair records the ID and stack name that the
				// build below needs.
				if (variable.getVariablePLCType().equals(PLCVariableType.Struct)) {
					structVariableList.add(new Pair<>(variable.getVariableID(), variable.getSourcePlcStackName()));
				}
			}
		}
		
		long parameterID = 0;
		String stackName = "";
		for (Pair<Long, String> structVariable : structVariableList) {
			parameterID = structVariable.getFirst();
			stackName = structVariable.getSecond();
			List<DCPStructTriple> dcpStructTripleList = createDCPTripleStruct(parameterID, stackName);
			// Uses the same ID-plus-name key as getDCPStructTripleList so later lookups hit these
			// entries; existing entries are replaced, and failed builds are stored as empty lists.
			dcpStructTriples.put(parameterID + stackName, dcpStructTripleList);
		}
	}

	/**
	 * Provides Variable object by ID
	 * 
	 * @param parameterID of Variable
	 * @return Variable
	 */
	public Variable getVariableByID(long parameterID) 
	{
		if (variableByVariableIdCache==null)
		{
			variableByVariableIdCache = new HashMap<>();
			List<PLCChamber> chambers = plcConfiguration.getChambers();
			for (PLCChamber chamber : chambers) {
				List<Variable> variables = chamber.getVariables().getVariable();
				for (Variable variable : variables) {
					variableByVariableIdCache.put(variable.getVariableID(), variable);
				}
			}
		}
		// Returns null for an unknown ID; getVarNameById logs that case, other callers must check.
		Variable result = variableByVariableIdCache.get(parameterID);
		return result;
	}
	
	
	public List<PLCChamber> getPLCChambers() {
		// Reads the chambers from the configuration on each call, without a cache.
		return plcConfiguration.getChambers();
	}
	
}
