/*
 * Answers the host's SECS-II requests about status variables and equipment constants, using the
 * PLC configuration and the shared variable cache, and keeps the PLC and host informed of constant
 * changes. setContext must run before any handler, because it indexes every configured variable by
 * ID in definedVariables and resolves the reserved event and variable IDs used later. The S1F3,
 * S1F11, S2F13 and S2F29 handlers read definedVariables and the cache to build their replies.
 * S2F15 checks all submitted constants with validateParameters before updateEcsParameters writes
 * any of them. onEcChanged raises an ECChange event toward the host through the DCP multiplexer,
 * while onParameterChanged collects changes into lastChangedParameters, which a one-second timer
 * flushes as one notification.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.cache.IVariableCacheECChangedListener;
import de.melletor.eiframe.plc.cache.IVariableCacheParameterChangedListener;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedEventNames;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.channel.secs.utils.SECSParameterConverter;
import de.melletor.eiframe.plc.configuration.ConfigurationHelper;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.Event;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCVariableType;
import de.melletor.eiframe.plc.configuration.plc.SECSDataItemType;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.plc.exception.IllegalDataException;
import de.melletor.eiframe.plc.exception.InvalidValueException;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPDateVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.eiframe.util.timer.TimerController;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Integer;
import de.melletor.inframe.secs.secs2.data_structures.E5ItemFormat;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Acts as cache listener, timer listener and MBean at once, so the SECS handlers and all callbacks
 * work on the same fields.
 */
public class VariableHandler extends AbstractSECSHandler implements
		IVariableCacheECChangedListener,
		IVariableCacheParameterChangedListener, ITimerExpiredListener,
		VariableHandlerMBean {

	// interval for grouping parameter change notifications (ms)
	private static final int PARAMETER_CHANGED_UPDATE_INTERVERVAL = 1000;

	// allows a quick lookup of defined variables
	private TreeMap<Long, Variable> definedVariables;

	private Logger log = Logger.getLogger(getClass());

	/**
	 * Set only while S2F15 writes accepted constants into the cache, and onEcChanged returns early
	 * while it is true; volatile so a value written on one thread is seen by callbacks on another.
	 */
	private volatile boolean hostIsUpdateingEcs = false;

	/**
	 * CEID of the reserved ECChange event, used in onEcChanged; stays 0 if chamber 0 defines no
	 * event with that name.
	 */
	private long ecChangeCEID;
	/**
	 * Cache parameter ID of the reserved LastChangedECID variable; onEcChanged stores the ID of
	 * each changed constant into that parameter.
	 */
	private long lastChangedECID;
	/**
	 * Changes collected since the batch timer started, keyed by parameter ID so repeated changes
	 * of one parameter keep only the latest; replaced by a fresh map each time a batch is sent.
	 */
	private Map<Long, Parameter> lastChangedParameters = null;
	private TimerController timerController = null;
	/**
	 * Timer key used both to start the batch timer and to recognise it in onTimerExpired.
	 */
	private final String TIMER_PARAMETER_CHANGED = "TIMER_PARAMETER_CHANGED";

	public VariableHandler() {

	}

	@Override
	public void setContext(IChannelContext channelContext)
			throws InvalidConfigurationException {

		// variableCache, plcConfiguration and the other inherited fields used below and by every
		// handler are read only after the base class has taken the context.
		super.setContext(channelContext);
		variableCache.addParameterChangedListener(this);

		timerController = new TimerController();

		lastChangedParameters = new ConcurrentHashMap<Long, Parameter>();

		// A TreeMap keeps IDs sorted, so handlers that list all variables reply in ascending ID
		// order: IDs configured as 30, 10, 20 come back as 10, 20, 30.
		definedVariables = new TreeMap<Long, Variable>();

		// build up a quicker sorted variable list (not whole object tree)
		for (PLCChamber chamber : plcConfiguration.getChambers()) {

			List<Variable> tmpVariables = chamber.getVariables().getVariable();

			// fill the map of definedVariables, it is used for speedup
			for (Variable variable : tmpVariables) {

				Long variableID = variable.getVariableID();

				// If two chambers define the same ID, the later chamber's variable replaces the
				// earlier one.
				definedVariables.put(variableID, variable);
			}
		}

		// Both lookups need the configuration and cache set above, and onEcChanged depends on
		// their results.
		getECChangedCeid();
		getIDOfLastChangedECID();
	}

	/**
	 * Get the PLC configuration id of the last changed EC
	 */
	private void getIDOfLastChangedECID() {

		Parameter p = variableCache
				.getParameter(SECSReservedVariableNames.LastChangedECID
						.toString());

		// Keeps the cache's parameter ID for the reserved name, so onEcChanged can update that
		// parameter by ID.
		lastChangedECID = p.getParameterID();

	}

	/**
	 * Get the CEID of the PLC Notification for changed EC's
	 */
	private void getECChangedCeid() {

		// Only chamber 0's events are searched, and the first event with the reserved name wins.
		for (Event event : plcConfiguration.getChamber(0).getEvents()
				.getEvent()) {

			if (event.getEventName().equals(
					SECSReservedEventNames.ECChange.toString())) {
				ecChangeCEID = event.getEventID();
				break;
			}
		}

	}

	/**
	 * Send all ECV Parameters to the PLC
	 * 
	 * @param stackName
	 */
	@Override
	public void onConnectedToPLC(String stackName, String plcSoftwareVersion) {

		List<PLCChamber> chambers = plcConfiguration.getChambers();

		for (PLCChamber plcChamber : chambers) {

			List<Variable> variables = plcChamber.getVariables().getVariable();

			for (Variable variable : variables) {

				// Only equipment constants are pushed, each as its own DCP message in
				// configuration order, so after connecting the PLC receives the cached value of
				// every constant.
				if (variable.getDataItemType() == SECSDataItemType.ECV) {

					// get the parameter
					sendECChangedToPLC(
							variableCache.getParameter(variable.getVariableID()
									.longValue()),
							stackName);
				}
			}
		}
	}

	/**
	 * Send an EC changed (from Host) to PLC
	 * 
	 * @param parameter
	 * @param stackName
	 */
	public void sendECChangedToPLC(Parameter parameter, String stackName) {

		// create a DCP Data message
		List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
		// The message carries exactly one variable converted from the parameter, and it is tagged
		// as a Parameter package with the parameter ID as its identifier.
		variables.add(ParameterConverter.convertToDCPVariable(parameter));
		DCPDataMessage event = new DCPDataMessage(protocolAndApplicationVersion,
				DCPPackageID.Parameter, parameter.getParameterID(), variables);

		sendToPLC(event, stackName);
	}

	/**
	 * Replies with a list of ID, name and unit for each status variable. An empty request lists
	 * every SV in ascending ID order. Otherwise each integer ID yields one entry, and an unknown
	 * or non-SV ID gets its ID followed by two empty strings, so entries keep their position.
	 */
	@SECSSFHandler(stream = 1, function = 11)
	public void handleSECSMessageS1F11(SECS2Message message) {

		// get the list of variable IDs
		E5List variableNameList = (E5List) message.getDataItem();

		List<DataItem> variableList = variableNameList.getDataItems();
		List<DataItem> resultList = new ArrayList<DataItem>();

		if (variableList.size() == 0) {

			// return all variables
			Collection<Variable> variables = definedVariables.values();

			for (Variable variable : variables) {
				// only SV are available
				if (variable.getDataItemType() == SECSDataItemType.SV) {

					// The ID is always sent back as U4, whatever integer format the host used.
					resultList.add(new E5List(new E5U4(variable
							.getVariableID().longValue()), new E5Ascii(
							variable.getVariableName(), Charset
									.forName("US-ASCII")), new E5Ascii(variable
							.getUnitOfMeasure(), Charset.forName("US-ASCII"))));
				}
			}

		} else {

			// list of IDs was given - only to lookup
			// each SVID is an E5Integer
			for (DataItem dataItem : variableList) {

				// Items that are not integers are skipped without any entry, so the reply can be
				// shorter than the request.
				if (dataItem instanceof E5Integer) {

					E5Integer svid = (E5Integer) dataItem;

					long variableID = svid.longValue();

					if (definedVariables.containsKey(variableID)) {

						Variable variable = definedVariables.get(variableID);

						// only SV are available
						if (variable.getDataItemType() == SECSDataItemType.SV) {

							resultList
									.add(new E5List(new E5U4(variable
											.getVariableID().longValue()), new E5Ascii(
											variable.getVariableName(),
											Charset.forName("US-ASCII")),
											new E5Ascii(variable
													.getUnitOfMeasure(), Charset
													.forName("US-ASCII"))));

						} else {

							log.warn("Could not identify variable="
									+ variableID
									+ " as Status Variable.");

							// return empty datas
							resultList.add(new E5List(new E5U4(variableID),
									new E5Ascii("", Charset.forName("US-ASCII")),
									new E5Ascii("", Charset.forName("US-ASCII"))));
						}
					} else {

						log.warn(
								"Could not identify variable="
										+ variableID
										+ " in Configuration");

						// return empty data
						resultList.add(new E5List(new E5U4(variableID),
								new E5Ascii("", Charset.forName("US-ASCII")),
								new E5Ascii("", Charset.forName("US-ASCII"))));
					}
				}
			}
		}

		// transform list to array
		DataItem[] resultArray = resultList
				.toArray(new DataItem[resultList.size()]);

		sendReply(new E5List(resultArray), message);
	}

	/**
	 * Replies with the current cached value of each equipment constant. An empty request returns
	 * all ECVs in ascending ID order. Otherwise each requested ID yields one item, with an empty
	 * list in place of an ID that is unknown or not an ECV.
	 */
	@SECSSFHandler(stream = 2, function = 13)
	public void handleSECSMessageS2F13(SECS2Message message) {

		// get the list of variable IDs
		E5List variableNameList = (E5List) message.getDataItem();

		List<DataItem> variableList = variableNameList.getDataItems();
		List<DataItem> resultList = new ArrayList<DataItem>();

		DataItem item = null;

		if (variableList.size() == 0) {

			// return all variables
			Collection<Variable> variables = definedVariables.values();

			for (Variable variable : variables) {

				// only EC are available
				if (variable.getDataItemType() == SECSDataItemType.ECV) {

					// needs the current value of the EC
					Object data = variableCache.getParameter(
							variable.getVariableID().longValue()).getParameterValue();

					// convert to secs item
					item = ParameterConverter.getSECSValue(data, variable,
							getTimeFormat());

					resultList.add(item);
				}
			}

		} else {

			// list of IDs was given - only to lookup
			for (DataItem dataItem : variableList) {

				// In a non-empty request every item must be an integer, as this cast requires.
				E5Integer svid = (E5Integer) dataItem;

				// get the ECID
				long variableID = svid.longValue();

				if (definedVariables.containsKey(variableID)) {

					Variable variable = definedVariables.get(variableID);

					// only EC are available
					if (variable.getDataItemType() == SECSDataItemType.ECV) {

						// needs the current value of the EC
						Object data = variableCache.getParameter(
								variable.getVariableID().longValue()).getParameterValue();

						// convert to secs item
						item = ParameterConverter.getSECSValue(data, variable,
								getTimeFormat());

						resultList.add(item);

					} else {

						log.warn("Could not identify variable="
								+ variableID
								+ " as an Equipment Constant Variable");

						resultList.add(new E5List());
					}

				} else {

					log.warn("Could not identify variable="
							+ variableID
							+ " in Configuration");

					resultList.add(new E5List());
				}
			}

		}

		// transform list to array
		DataItem[] resultArray = resultList
				.toArray(new DataItem[resultList.size()]);

		sendReply(new E5List(resultArray), message);

	}

	/**
	 * Host sets equipment constants: the constants are written only when all of them are valid.
	 * Answers S2F16 with the EAC.
	 */
	@SECSSFHandler(stream = 2, function = 15)
	public void handleSECSMessageS2F15(SECS2Message message) {

		byte eac;
		try {
			eac = validateParameters(message);
		} catch (InvalidValueException e) {
			// a string longer than allowed is out of range
			log.warn(e.getMessage());
			// checkConstantValue throws InvalidValueException for an overlong string, which ends
			// up here as EAC 3, the same code used for out-of-range numbers.
			eac = 3;
		} catch (Exception e) {
			log.warn("EAC=1: invalid S2F15 " + e.getMessage());
			// Any other exception, such as the IllegalDataException for a malformed message or an
			// error while converting a value, is answered with EAC 1.
			eac = 1;
		}

		// Only a validation result of 0 leads to writes, and finally clears the flag so an
		// exception during the update cannot leave onEcChanged muted.
		if (eac == 0) {
			// the host's own changes are not reported back to the host
			hostIsUpdateingEcs = true;
			try {
				updateEcsParameters(eac, message);
			} finally {
				hostIsUpdateingEcs = false;
			}
		}

		// The reply is a single binary byte holding the EAC, sent whether or not anything was
		// written.
		sendReply(new E5Binary(new byte[] { eac }), message);
	}

	/**
	 * Runs only after validateParameters returned 0, so every entry has already passed the
	 * structure, existence, type and range checks. The guards here repeat those checks but skip
	 * entries instead of throwing, and constants are written one by one in message order.
	 */
	private void updateEcsParameters(byte eac, SECS2Message message) {

		if (!(message.getDataItem() instanceof E5List)) {
			return;
		}

		E5List dataItemList = (E5List) message.getDataItem();

		List<DataItem> constantsList = dataItemList.getDataItems();

		for (DataItem constantList : constantsList) {

			if (!isWellFormedConstant(constantList)) {
				continue;
			}

			E5List ecDef = (E5List) constantList;

			E5Integer ecID = (E5Integer) ecDef.getDataItems().get(0);

			// get the ID
			long variableID = ecID.longValue();

			if (definedVariables.containsKey(variableID)) {

				Variable variable = definedVariables.get(variableID);

				if (variable.getDataItemType() == SECSDataItemType.ECV) {

					DataItem ecValueItem = ecDef.getDataItems().get(1);

					Object ecValue = ParameterConverter
							.getValueFromDataItem(ecValueItem);

					variableCache.updateParameter(variableID, ecValue);
				}
			}

		}

	}

	/**
	 * Checks the equipment constants given in the SECS-II message
	 * 
	 * @param message
	 * @return EAC to answer with
	 * @throws Exception
	 */
	private byte validateParameters(SECS2Message message) throws Exception {

		// Starts at 1 and is overwritten for each entry, and the loop stops at the first failing
		// one. Example: a valid ECV followed by unknown ID 99 gives 0 after the first entry, then
		// 1 and a break, so 1 is returned.
		byte EAC = 1;

		if (!(message.getDataItem() instanceof E5List)) {

			throw new IllegalDataException(message.toSMLString());
		}

		E5List dataItemList = (E5List) message.getDataItem();

		List<DataItem> constantsList = dataItemList.getDataItems();

		// check parameter count
		if (constantsList.size() == 0) {

			// An empty list of constants counts as malformed and becomes EAC 1 in the caller.
			throw new IllegalDataException(message.toSMLString());
		}

		for (DataItem constantList : constantsList) {

			if (!isWellFormedConstant(constantList)) {

				throw new IllegalDataException(message.toSMLString());
			}

			E5List ecDef = (E5List) constantList;

			E5Integer ecID = (E5Integer) ecDef.getDataItems().get(0);

			// get the ID
			long variableID = ecID.longValue();

			if (definedVariables.containsKey(variableID)) {

				Variable variable = definedVariables.get(variableID);

				if (variable.getDataItemType() == SECSDataItemType.ECV) {

					// parse the rest
					DataItem ecValueItem = ecDef.getDataItems().get(1);

					E5ItemFormat e5FormatOfReceivedEC = ecValueItem
							.getE5ItemFormat();

					// get the dcp type of the current stored constant
					Parameter parameter = variableCache.getParameter(variableID);

					// get the DCPVariable-Type
					DCPVariableType dcpVariableType = DCPVariableType
							.find(parameter.getDcpEncoding());

					// e5 item format from dcp type
					E5ItemFormat e5FormatFromCache = SECSParameterConverter
							.dcpTypeToSECSItemFormat(dcpVariableType);

					// The received item format must equal the format derived from the cached
					// parameter's DCP encoding; a mismatch sets 64 and stops checking.
					if (!e5FormatOfReceivedEC.equals(e5FormatFromCache)) {

						EAC = 64;

						log.warn(
								"EAC="
										+ EAC
										+ ": variable ID="
										+ variable.getVariableID()
										+ " has invalid type. Expected "
										+ e5FormatFromCache
										+ " received "
										+ e5FormatOfReceivedEC);
						break;
					}

					// convert to fit to Java
					Object ecValue = ParameterConverter
							.getValueFromDataItem(ecValueItem);

					// so far all is ok - check the range of values if there is
					// any min-max defined
					boolean isInRange = checkConstantValue(ecValue, variable);

					// checkConstantValue can also throw for a string that is too long; the
					// exception leaves this method and the caller maps it to EAC 3.
					if (!isInRange) {

						EAC = 3;

						log.warn("EAC="
								+ EAC
								+ ": value '"
								+ ecValue
								+ "' is out of range ["
								+ variable.getMinValue()
								+ ","
								+ variable.getMaxValue()
								+ "] for variable "
								+ variable.getVariableName()
								+ " with ID="
								+ variable.getVariableID()
								+ "");
						break;
					}

					// all ok
					EAC = 0;

				} else {

					// A known ID that is not an ECV gets the same EAC as an unknown one.
					EAC = 1;

					log.warn("EAC="
							+ EAC
							+ ": variable ID="
							+ variable.getVariableID()
							+ " does not exist");
					break;
				}

			} else {

				// received a variable ID that does not exist
				EAC = 1;

				log.warn("EAC="
						+ EAC
						+ ": variable ID="
						+ variableID
						+ " does not exist");
				break;

			}
		}

		return EAC;
	}

	/**
	 * A constant is well formed when it is a list whose first item is an integer ID and which has
	 * a non-null second item for the value; further items are allowed and ignored.
	 */
	private boolean isWellFormedConstant(DataItem constant) {

		if (!(constant instanceof E5List)) {
			return false;
		}

		List<DataItem> items = ((E5List) constant).getDataItems();

		return items != null && items.size() >= 2
				&& items.get(0) instanceof E5Integer && items.get(1) != null;
	}

	/**
	 * Bounds come from the configured min and max strings, converted to the variable's PLC type.
	 * The casts below require ecValue to have the matching Java type: Short for Byte and Int,
	 * Integer for DInt and Word, Long for DWord, Float for Real and Double for LReal. Both bounds
	 * are inclusive, so with min 0 and max 100 the values 0 and 100 pass and 101 fails.
	 */
	private boolean checkConstantValue(Object ecValue, Variable variable)
			throws InvalidValueException {

		boolean result = false;

		Object minValue = ConfigurationHelper.getValueFromConfigVariable(
				variable.getMinValue(), variable.getVariablePLCType());

		Object maxValue = ConfigurationHelper.getValueFromConfigVariable(
				variable.getMaxValue(), variable.getVariablePLCType());

		PLCVariableType varType = variable.getVariablePLCType();

		switch (varType) {

			case Bool :
				// bool has no min-max values
				result = true;
				break;

			case Byte :
				Short valueByte = (Short) ecValue;
				Short minByte = (Short) minValue;
				Short maxByte = (Short) maxValue;

				if (minByte <= valueByte && valueByte <= maxByte) {
					result = true;
				}
				break;

			case Int :
				Short valueInt = (Short) ecValue;
				Short minInt = (Short) minValue;
				Short maxInt = (Short) maxValue;

				if (minInt <= valueInt && valueInt <= maxInt) {
					result = true;
				}
				break;

			case DInt :
				Integer valueDInt = (Integer) ecValue;
				Integer minDInt = (Integer) minValue;
				Integer maxDInt = (Integer) maxValue;

				if (minDInt <= valueDInt && valueDInt <= maxDInt) {
					result = true;
				}
				break;

			case Word :
				Integer valueWord = (Integer) ecValue;
				Integer minWord = (Integer) minValue;
				Integer maxWord = (Integer) maxValue;

				if (minWord <= valueWord && valueWord <= maxWord) {
					result = true;
				}
				break;

			case DWord :
				Long valueDWord = (Long) ecValue;
				Long minDWord = (Long) minValue;
				Long maxDWord = (Long) maxValue;

				if (minDWord <= valueDWord && valueDWord <= maxDWord) {
					result = true;
				}
				break;

			case Real :
				Float valueReal = (Float) ecValue;
				Float minReal = (Float) minValue;
				Float maxReal = (Float) maxValue;

				if (minReal <= valueReal && valueReal <= maxReal) {
					result = true;
				}
				break;

			case LReal :
				Double valueDouble = (Double) ecValue;
				Double minDouble = (Double) minValue;
				Double maxDouble = (Double) maxValue;

				if (minDouble <= valueDouble && valueDouble <= maxDouble) {
					result = true;
				}
				break;

			// Strings have no min or max; only their length is checked.
			case String :
				String value = (String) ecValue;

				// An empty size setting gives a limit of 254 characters. With a size of 10, a
				// 12-character value throws instead of returning false.
				int stringSize = variable.getStringSize().equals("") ? 254
						: Integer.valueOf(variable.getStringSize());

				if (value.length() > stringSize) {

					throw new InvalidValueException("Length of string '"
							+ value
							+ "' exceeds allowed "
							+ stringSize
							+ "' for variable "
							+ variable.getVariableName()
							+ " ID="
							+ variable.getVariableID());
				} else {

					result = true;
				}
				break;

			// PLC types not listed above leave the result false, so such constants are reported as
			// out of range.
			default :
				break;
		}

		return result;
	}

	/**
	 * Replies with the namelist of equipment constants: ID, name, min, max, default and unit for
	 * each entry. An empty request lists all ECVs in ascending ID order. An unknown or non-ECV ID
	 * gets its ID followed by five empty strings, keeping the six-item shape.
	 */
	@SECSSFHandler(stream = 2, function = 29)
	public void handleSECSMessageS2F29(SECS2Message message) {

		// get the list of variable IDs
		E5List variableNameList = (E5List) message.getDataItem();

		List<DataItem> variableList = variableNameList.getDataItems();
		List<DataItem> resultList = new ArrayList<DataItem>();

		if (variableList.size() == 0) {
			// return all variables
			Collection<Variable> variables = definedVariables.values();

			for (Variable variable : variables) {

				// only EC are available
				if (variable.getDataItemType() == SECSDataItemType.ECV) {

					resultList.add(getSECSConstant4OneConstant(variable));
				}
			}

		} else {

			// list of IDs was given - only to lookup
			for (DataItem dataItem : variableList) {

				E5Integer svid = (E5Integer) dataItem;

				// get the ECID
				long variableID = svid.longValue();
				// Records whether an entry was added, so the unknown-ID case and the wrong-type
				// case both reach the single fallback entry below.
				boolean isECV = false;

				if (definedVariables.containsKey(variableID)) {

					Variable variable = definedVariables.get(variableID);

					// only EC are available
					if (variable.getDataItemType() == SECSDataItemType.ECV) {

						resultList.add(getSECSConstant4OneConstant(variable));
						isECV = true;
					}
				}

				if (!isECV) {

					log.warn("Could not identify ECVariable="
							+ variableID
							+ " in Configuration");

					resultList.add(new E5List(new E5U4(variableID),
							new E5Ascii("", Charset.forName("US-ASCII")),
							new E5Ascii("", Charset.forName("US-ASCII")),
							new E5Ascii("", Charset.forName("US-ASCII")),
							new E5Ascii("", Charset.forName("US-ASCII")),
							new E5Ascii("", Charset.forName("US-ASCII"))));
				}
			}

		}

		// transform list to array
		DataItem[] resultArray = resultList
				.toArray(new DataItem[resultList.size()]);

		sendReply(new E5List(resultArray), message);

	}

	/**
	 * Returns a DataItem with all information belong to this EC
	 * 
	 * @param variable
	 * @return list of ECID, name, min, max, default and unit
	 */
	private E5List getSECSConstant4OneConstant(Variable variable) {

		Object value;
		DataItem minResult;
		DataItem maxResult;
		DataItem defaultResult;

		// value is reused for three conversions: each configured string is turned into a Java
		// value of the variable's PLC type and then encoded with the same variable definition and
		// time format.
		value = ConfigurationHelper.getValueFromConfigVariable(
				variable.getDefaultValue(), variable.getVariablePLCType());
		defaultResult = ParameterConverter.getSECSValue(value, variable,
				getTimeFormat());

		value = ConfigurationHelper.getValueFromConfigVariable(
				variable.getMinValue(), variable.getVariablePLCType());
		minResult = ParameterConverter.getSECSValue(value, variable,
				getTimeFormat());

		value = ConfigurationHelper.getValueFromConfigVariable(
				variable.getMaxValue(), variable.getVariablePLCType());
		maxResult = ParameterConverter.getSECSValue(value, variable,
				getTimeFormat());

		// The reply order is min, max, default, which differs from the order in which they are
		// computed above.
		E5List result = new E5List(new E5U4(variable.getVariableID().longValue()),
				new E5Ascii(variable.getVariableName(), Charset
						.forName("US-ASCII")), minResult, maxResult,
				defaultResult, new E5Ascii(variable.getUnitOfMeasure(), Charset
						.forName("US-ASCII")));
		return result;
	}

	/**
	 * Replies with the current value of each status variable. An empty request walks the cache's
	 * parameters in their natural sort order and skips any SV whose value converts to null, so
	 * that reply can be shorter. A list of IDs yields one item per ID, with an empty list for each
	 * ID that is unknown, not an SV, missing from the cache or null after conversion.
	 */
	@SECSSFHandler(stream = 1, function = 3)
	public void handleSECSMessageS1F3(SECS2Message message) {

		// get the list of variable IDs
		E5List variableNameList = (E5List) message.getDataItem();

		List<DataItem> variableList = variableNameList.getDataItems();
		List<DataItem> resultList = new ArrayList<DataItem>();

		if (variableList.size() == 0) {

			// return all variables
			ArrayList<Parameter> parameters = new ArrayList<Parameter>(
					variableCache.getParameters());
			// The order comes from Parameter's own ordering over the cache contents, not from
			// definedVariables.
			Collections.sort(parameters);

			for (Parameter parameter : parameters) {

				// Each cached parameter is looked up in the configuration to find out whether it
				// is an SV.
				Variable variable = definedVariables.get(parameter
						.getParameterID());

				// only SV are available
				if (variable.getDataItemType() == SECSDataItemType.SV) {

					Object data = parameter.getParameterValue();

					DataItem result = ParameterConverter.getSECSValue(data,
							variable, getTimeFormat());

					if (result == null) {

						log.warn("SV "
								+ variable.getVariableName()
								+ " ("
								+ variable.getVariableID()
								+ ") is null");

						continue;
					}

					resultList.add(result);
				}
			}

		} else {

			// list of IDs was given - only to lookup
			// each SVID is an E5Integer
			for (DataItem dataItem : variableList) {

				E5Integer svid = (E5Integer) dataItem;

				long variableID = svid.longValue();

				if (definedVariables.containsKey(variableID)) {

					Variable variable = definedVariables.get(variableID);

					// only SV are available
					if (variable.getDataItemType() == SECSDataItemType.SV) {

						// A configured SV may still be missing from the cache; that case is
						// answered with an empty list.
						if (variableCache.getParameter(variableID) != null) {

							Object data = variableCache.getParameter(
									variableID).getParameterValue();

							DataItem result = ParameterConverter.getSECSValue(
									data, variable, getTimeFormat());

							if (result != null) {
								resultList.add(result);
							} else {

								log.warn("SV "
										+ variable.getVariableName()
										+ " ("
										+ variable.getVariableID()
										+ ")  the value is null");

								resultList.add(new E5List());
							}

						} else {

							log.warn("SV "
									+ variable.getVariableName()
									+ " ("
									+ variable.getVariableID()
									+ ") is not a SECS Variable");

							resultList.add(new E5List());
						}
					} else {
						log.warn("The variable "
								+ variable.getVariableName()
								+ " (ID: "
								+ variable.getVariableID()
								+ ", Type: "
								+ variable.getDataItemType().toString()
								+ ") is no status variable");
						resultList.add(new E5List());
					}
				} else {

					log.warn("Variable = "
							+ variableID
							+ " does not exist in configuration!");
					resultList.add(new E5List());
				}
			}
		}

		DataItem[] resultArray = resultList
				.toArray(new DataItem[resultList.size()]);

		sendReply(new E5List(resultArray), message);
	}

	/**
	 * There was some changes of ECs made => Send them to the host
	 */
	@Override
	public void onEcChanged(VariableCache variableCache, Parameter parameter) {

		// Each change outside an S2F15 update first records the constant's ID in the reserved
		// LastChangedECID parameter. It then sends one ECChange event whose only variable is the
		// current time, through the DCP multiplexer rather than to the PLC.
		if (hostIsUpdateingEcs) {

			// received an event changed, but we just have send this
			// ec ourselfes to PLC and set this out
			return;
		}

		// set the last changed ec id
		variableCache.updateParameter(lastChangedECID,
				parameter.getParameterID());

		// create a DCP Data message
		List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
		variables.add(new DCPDateVariable(SECSReservedVariableNames.Clock
				.getId(), new Date()));

		// Tagged as an Event package with ecChangeCEID, which is 0 if no ECChange event was
		// configured.
		DCPDataMessage event = new DCPDataMessage(protocolAndApplicationVersion,
				DCPPackageID.Event, ecChangeCEID, variables);

		// send to Host
		channel.getDCPMessageMultiplexer().onData(null, "", event);
	}

	/**
	 * Parameter changed - collect the changes and send a grouped change
	 * notification in a given intervall
	 * 
	 * @see de.melletor.eiframe.plc.cache.IVariableCacheParameterChangedListener#onParameterChanged(de.melletor.eiframe.plc.cache.VariableCache,
	 *      de.melletor.eiframe.plc.cache.Parameter)
	 */
	@Override
	public void onParameterChanged(VariableCache variableCache,
			Parameter parameter) {

		// The map is the lock, so the size check and the put happen together and only the first
		// change of a batch starts the timer.
		synchronized (lastChangedParameters) {

			// Example: changes of IDs 5, 7 and 5 again within one second start one timer at the
			// first change and give one notification with two entries, ID 5 holding the later
			// parameter.
			if (lastChangedParameters.size() == 0) {
				// start a timer, which ends after one second
				timerController.start(TIMER_PARAMETER_CHANGED,
						PARAMETER_CHANGED_UPDATE_INTERVERVAL, this);
			}

			lastChangedParameters.put(parameter.getParameterID(), parameter);
		}
	}

	@Override
	public void onTimerExpired(String timer, Date date) {

		// Only the batch timer is handled; other timer keys are ignored.
		if (timer.equals(TIMER_PARAMETER_CHANGED)) {

			// one second is gone - prepare the changed list and send the
			// notification
			synchronized (lastChangedParameters) {
				// The notification receives this map, and a new map is assigned instead of
				// clearing it, so the map handed out is not emptied here. The next change then
				// finds an empty map and starts a new timer.
				sendNotification(
						VariableHandlerNotifications.onParametersChanged,
						lastChangedParameters);
				lastChangedParameters = new ConcurrentHashMap<Long, Parameter>();
			}
		}

	}

	@Override
	public Map<Long, Parameter> getParameters() {

		return variableCache.getParameterMap();
	}

	@Override
	public Parameter setEcParameter(Parameter parameter) {

		Parameter result = null;

		// The value is written without the type and range checks that validateParameters applies
		// for S2F15, and hostIsUpdateingEcs stays false while it is written.
		variableCache.updateParameter(parameter.getParameterID(),
				parameter.getParameterValue());

		// so far all is ok  get the new parameter
		result = variableCache.getParameter(parameter);
		
		return result;
	}
}
