/*
 * Handles stream 16 process job (E40 PRJob) messages: the host can create jobs singly or in bulk,
 * send commands to a job, dequeue queued jobs, list all jobs with their states, and ask for free
 * job space. Every handler reads and writes jobs through the shared contextStore, keyed by object
 * type and job ID. Replies take one of two shapes: a single-job reply built by
 * constructReplyMessage, or a multi-job reply that groups failed job IDs per error code. As an
 * IPRJobListener, the class also puts new jobs into QUEUED and tracks the state saved before a
 * pause. On each job state change it updates the variable cache and the upcoming events, and it
 * destroys a job once it reaches NO_STATE.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40;

import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.SECSErrorCode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.CarrierMtl;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.IPRJobListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.PRJobState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.PRMtlName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.PRMtlType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.PRRecipeMethod;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.ProcessJob;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.RecipeVariable;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.SubstrateMtl;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.reservedNames.E40_Events_ProcessJobState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.reservedNames.E40_Variables;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.transitions.E40_ProcessJobStateTransitions;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;
import de.melletor.inframe.secs.secs2.data_structures.E5U2;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Used both as the S16 message handler and as the listener for process job lifecycle callbacks, so
 * the states that commands set here come back through onProcessJobStateChanged.
 */
public class E40PRJobActionRequestHandler extends AbstractE40Handler implements IPRJobListener {

	private static final Logger logger = Logger.getLogger(E40PRJobActionRequestHandler.class);

	/**
	 * Upper limit on the number of process jobs, used by S16F21. It is read once in
	 * subscribeListeners and stays 0 if the cache has no PRMaxJobSpace parameter, in which case
	 * the reported space is always 0.
	 */
	private int prMaxJobSpace = 0;

	/**
	 * PRCMDNAME of S16F5: the state the command asks for (EXECUTING resumes the state saved before
	 * the pause) and the events of the E40 transitions it may take.
	 */
	private enum PRJobCommand {
		/**
		 * Valid only from a state that the transition named WaitingForStart2Processing leaves.
		 */
		START(PRJobState.PROCESSING, E40_Events_ProcessJobState.WaitingForStart2Processing),
		PAUSE(PRJobState.PAUSING, E40_Events_ProcessJobState.Executing2Pausing),
		RESUME(PRJobState.EXECUTING, E40_Events_ProcessJobState.Pause2Executing),
		/**
		 * STOP and ABORT list several events, so each is accepted from any of the states those
		 * transitions leave, e.g. STOP from both the executing and the paused sides.
		 */
		STOP(PRJobState.STOPPING, E40_Events_ProcessJobState.Executing2Stopping, E40_Events_ProcessJobState.Pause2Stopping),
		ABORT(PRJobState.ABORTING, E40_Events_ProcessJobState.Executing2Aborting,
				E40_Events_ProcessJobState.Stopping2Aborting, E40_Events_ProcessJobState.Pause2Aborting),
		/**
		 * Only a queued job can be cancelled, and NO_STATE is the state at which
		 * onProcessJobStateChanged destroys the job.
		 */
		CANCEL(PRJobState.NO_STATE, E40_Events_ProcessJobState.Queued2NoState);

		private final PRJobState newState;
		private final E40_Events_ProcessJobState[] events;

		private PRJobCommand(PRJobState newState, E40_Events_ProcessJobState... events) {
			this.newState = newState;
			this.events = events;
		}

		/**
		 * True if a transition leaves the given state with one of the command's events.
		 */
		private boolean isValidIn(PRJobState state) {
			// Matches transitions to events by name, not by identity, because the transition and
			// event enums are separate types. For example, PAUSE in a state from which no
			// transition named Executing2Pausing starts returns false.
			for (E40_ProcessJobStateTransitions transition : E40_ProcessJobStateTransitions.values()) {
				for (E40_Events_ProcessJobState event : events) {
					if (transition.getFrom() == state && transition.getName().equals(event.getName())) {
						return true;
					}
				}
			}
			return false;
		}
	}

	@Override
	protected void subscribeListeners() {
		// The cast below unboxes the parameter value, so it must hold an Integer.
		Parameter parameter = variableCache.getParameter(E40_Variables.PRMaxJobSpace.getName());
		if (parameter != null) {
			prMaxJobSpace = (int) parameter.getParameterValue();
		}
	}

	@SECSSFHandler(stream = 16, function = 5)
	public void handleS16F5_PRJobCommand(SECS2Message secs2message) {

		// S16F5 <L DATAID PRJOBID PRCMDNAME <L CPNAME CPVAL ...>>, none of the commands takes parameters
		List<DataItem> dataItems = ((E5List) secs2message.getDataItem()).getDataItems();
		// Item 0 is DATAID and is ignored, so the job ID is at index 1 and the command name at
		// index 2.
		E5Ascii prJobID = (E5Ascii) dataItems.get(1);
		String prCmdName = ((E5Ascii) dataItems.get(2)).getRawString();

		PRJobCommand prJobCommand = null;
		// Exact, case-sensitive match against the enum constant names, so "start" leaves
		// prJobCommand null. Constant names are unique, so at most one command matches even though
		// the loop does not break.
		for (PRJobCommand command : PRJobCommand.values()) {
			if (command.name().equals(prCmdName)) {
				prJobCommand = command;
			}
		}

		SECSErrorCode error = null;
		ProcessJob processJob = (ProcessJob) contextStore.getObjectsByTypeAndID(ObjectType.ProcessJob,
				prJobID.getRawString());
		// Checks run in this order and only the first failing one is reported. An unknown job with
		// a bad command name therefore answers UnknownObjectInstance.
		if (processJob == null) {
			error = SECSErrorCode.UnknownObjectInstance;
		} else if (prJobCommand == null) {
			error = SECSErrorCode.ParametersImproperlySpecified;
		} else if (!prJobCommand.isValidIn(processJob.getPRJobState())
				|| !processJob.changePRJobState(prJobCommand.newState)) {
			error = SECSErrorCode.CommandNotValidForCurrentState;
		}

		// The job ID is kept as item 0, followed by at most one error list, which is the layout
		// constructReplyMessage reads.
		E5List requestErrors = new E5List(prJobID);
		if (error != null) {
			logger.warn("Process Job command " + prCmdName + " for " + prJobID.getRawString() + ": " + error.getErrorText());
			requestErrors.addDataItem(error.getErrorAsE5List());
		}
		sendReply(secs2message, error != null, requestErrors);
	}

	@SECSSFHandler(stream = 16, function = 11)
	public void handleS16F11_PRJobCreateEnhanced(SECS2Message secs2message) {

		// Creates a PRJob request with enhanced parameters.
		boolean requestFail = false;

		E5List requestErrors = new E5List();

		E5List e5List = (E5List) secs2message.getDataItem();
		// Layout: 0 DATAID, 1 PRJOBID, 2 MF, 3 material list, 4 recipe structure, 5
		// PRProcessStart, 6 pause events. Parsing continues after a failed check, so one reply can
		// carry several errors.
		List<DataItem> dataItems = e5List.getDataItems();

		// 0. PRJobID
		E5Ascii prJobID = (E5Ascii) dataItems.get(1);
		// Item 0 of requestErrors must be the job ID, because constructReplyMessage takes it from
		// there before reading the errors.
		requestErrors.addDataItem(prJobID);

		// check if this PRJobID is unique
		AbstractContextObject findedProcessJob = contextStore.getObjectsByTypeAndID(ObjectType.ProcessJob,
				prJobID.getRawString());
		if (findedProcessJob != null) {
			logger.warn("PRocess Job with Id " + prJobID.getRawString() + " is not unique");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.ObjectIdentifierInUse.getErrorAsE5List());
		}

		// 1. PRMtlType
		PRMtlType prMtlType = null;
		E5Binary mf = (E5Binary) dataItems.get(2);
		ArrayList<PRMtlName> materials = new ArrayList<PRMtlName>();
		// 2. PRMtlNameList
		if (mf != null) {
			// Only the first byte of MF is used. Any type other than Carrier or Substrate is
			// rejected, and such a type also fills no materials below.
			prMtlType = PRMtlType.getPRMtlType(mf.getFirstByteAsUnsignedInt());
			if (prMtlType == null || (!prMtlType.equals(PRMtlType.Carrier) && !prMtlType.equals(PRMtlType.Substrate))) {
				logger.warn("Parameter PRMtlType is invalid " + prMtlType);
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.ParametersImproperlySpecified.getErrorAsE5List());
			}

			// The material list is read whenever MF is present, even when the type check above
			// failed.
			E5List materialsList = (E5List) dataItems.get(3);

			if (PRMtlType.Carrier.equals(prMtlType)) {
				List<DataItem> items = materialsList.getDataItems();
				for (DataItem item : items) {

					List<DataItem> dataItemList = ((E5List) item).getDataItems();

					// Each carrier entry is a list of <carrier ID, list of U1 slot numbers>. A U1
					// value from 0 to 255 always fits the short cast.
					E5Ascii carrierIDItem = (E5Ascii) dataItemList.get(0);
					String carrierID = carrierIDItem.getRawString();
					List<Short> slots = new ArrayList<Short>();
					E5List slotList = (E5List) dataItemList.get(1);
					List<DataItem> slotItems = slotList.getDataItems();
					for (DataItem slotItem : slotItems) {
						E5U1 e5SlotItem = (E5U1) slotItem;
						short slotID = (short) e5SlotItem.longValue();
						slots.add(slotID);
					}
					materials.add(new CarrierMtl(carrierID, slots));
				}
			}
			if (PRMtlType.Substrate.equals(prMtlType)) {
				List<DataItem> items = materialsList.getDataItems();
				for (DataItem item : items) {
					// For substrates, each entry is a plain ASCII substrate ID, not a nested list.
					E5Ascii materialID = (E5Ascii) item;
					String substrateID = materialID.getRawString();
					materials.add(new SubstrateMtl(substrateID));
				}
			}
		}
		// 3. PRRecipe
		E5List prRecipeStruct = (E5List) dataItems.get(4);
		E5U1 itemRecipeMethod = (E5U1) prRecipeStruct.getDataItems().get(0);
		// The recipe structure is <U1 method, ASCII RCPSPEC, list of <name, value>>. Only the
		// methods Recipe_only and Recipe_with_Variable_Tuning pass the check below.
		PRRecipeMethod prRecipeMethod = PRRecipeMethod.getPRRecipeMethod((short) itemRecipeMethod.longValue());

		if (prRecipeMethod != PRRecipeMethod.Recipe_only
				&& prRecipeMethod != PRRecipeMethod.Recipe_with_Variable_Tuning) {
			logger.warn("Parameter PRRecipe is invalid " + prRecipeMethod);
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.ParametersImproperlySpecified.getErrorAsE5List());
		}

		E5Ascii rcpSpec = (E5Ascii) prRecipeStruct.getDataItems().get(1);
		E5List recipesList = (E5List) prRecipeStruct.getDataItems().get(2);
		List<DataItem> recipeItems = recipesList.getDataItems();

		List<RecipeVariable> recipes = new ArrayList<RecipeVariable>();
		for (DataItem recipe : recipeItems) {
			List<DataItem> list = ((E5List) recipe).getDataItems();
			E5Ascii recipeName = (E5Ascii) list.get(0);
			// Both the name and the initial value of a recipe variable must be ASCII here; any
			// other item type fails the cast.
			E5Ascii recipeInitialValue = (E5Ascii) list.get(1);
			recipes.add(new RecipeVariable(recipeName.getRawString(), recipeInitialValue.getRawString()));
		}
		// 4. PRProcessStart
		E5Boolean prProcessStartItem = (E5Boolean) dataItems.get(5);

		// 5. PRPauseEvent
		List<DataItem> prPauseEventItems = ((E5List) dataItems.get(6)).getDataItems();
		List<Long> prPauseEvents = new ArrayList<Long>();
		for (DataItem item : prPauseEventItems) {
			// Each pause event item must convert to a Long, or the cast throws before any reply is
			// sent.
			prPauseEvents.add((Long) ParameterConverter.getValueFromDataItem(item));
		}

		// The job is created only when no check failed, so a failed request leaves contextStore
		// unchanged.
		if (!requestFail) {
			ProcessJob processJob = new ProcessJob(prJobID.getRawString());
			contextStore.addObject(processJob);

			// With no MF item, the job is created without material type or material names.
			if (prMtlType != null) {
				processJob.setPRMtlType(prMtlType);
				processJob.setPRMtlNameList(materials);
			}
			processJob.setPauseEvent(prPauseEvents);

			// Unboxes the converted value, so the PRProcessStart item must convert to a Boolean.
			boolean prProcessStart = (boolean) ParameterConverter.getValueFromDataItem(prProcessStartItem);
			processJob.setPRProcessStart(prProcessStart);

			// Set Recipe to Process Job
			processJob.setRecID(rcpSpec.getRawString());
			processJob.setPRRecipeMethod(prRecipeMethod);
			processJob.setRecVariableList(recipes);
		}

		sendReply(secs2message, requestFail, requestErrors);
	}

	@SECSSFHandler(stream = 16, function = 15)
	public void handleS16F15_PRJobMultiCreate(SECS2Message secs2message) {

		// Creates a set of PRJobs request. Each list of parameters corresponds to
		// an S16F11.

		E5List listOfPRJobsOK = new E5List();
		Map<SECSErrorCode, List<String>> errorCodePRJobMap = new HashMap<SECSErrorCode, List<String>>();

		E5List e5List1 = (E5List) secs2message.getDataItem();
		List<DataItem> dataItems1 = e5List1.getDataItems();

		// Item 0 is DATAID. Item 1 holds one entry per job, each laid out as <PRJOBID, MF,
		// material list, recipe list, PRProcessStart, pause events>.
		E5List e5List2 = (E5List) dataItems1.get(1);
		List<DataItem> prJobsCreateEnhItems = e5List2.getDataItems();

		for (DataItem prJobCreateEnhItems : prJobsCreateEnhItems) {

			// For each S16F11
			boolean atLeastOneRequestFailed = false;
			E5List prJobCreateEnhItemList = (E5List) prJobCreateEnhItems;
			List<DataItem> prJobCreateEnhItem = prJobCreateEnhItemList.getDataItems();

			// 1. PRJobID
			E5Ascii e5PRJobID = (E5Ascii) prJobCreateEnhItem.get(0);
			String prJobID = (String) ParameterConverter.getValueFromDataItem(e5PRJobID);

			// A duplicate ID skips all further parsing for that job and reports
			// ObjectIdentifierInUse.
			boolean alreadyContains = contextStore.contains(ObjectType.ProcessJob, prJobID);
			if (alreadyContains) {
				logger.warn("Process Job with Id " + prJobID + " is already in ContextStore");
				updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.ObjectIdentifierInUse, prJobID);
				atLeastOneRequestFailed = true;
			} else {
				// 2. PRMtlType and PRMtlList
				try {

					// TODO: dynamisch erzeugen!
					ArrayList<PRMtlName> materials = new ArrayList<PRMtlName>();

					E5Binary e5prMtlType = (E5Binary) prJobCreateEnhItem.get(1);
					Object valueFromDataItem = ParameterConverter.getValueFromDataItem(e5prMtlType);
					if (valueFromDataItem != null) {

						// The converted MF value must be an Integer; another type throws and is
						// caught below as ParametersImproperlySpecified.
						PRMtlType prMtlType = PRMtlType.getPRMtlType((int) valueFromDataItem);
						if (prMtlType == null) {
							logger.warn("Parameter PRMtlType is invalid " + e5prMtlType.toString());
							updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.ParametersImproperlySpecified,
									prJobID);
							atLeastOneRequestFailed = true;
						} else {
							// Material erzeugen
							E5List materialList = (E5List) prJobCreateEnhItem.get(2);
							List<DataItem> materialItemList = materialList.getDataItems();
							switch (prMtlType) {
							case Carrier:
								for (DataItem materialItem : materialItemList) {

									List<DataItem> carrierItemList = ((E5List) materialItem).getDataItems();

									String carrierID = (String) ParameterConverter
											.getValueFromDataItem(carrierItemList.get(0));

									List<Short> slots = new ArrayList<Short>();
									E5List slotList = (E5List) carrierItemList.get(1);
									List<DataItem> slotItemList = slotList.getDataItems();
									for (DataItem slotItem : slotItemList) {
										// The converted slot value must be a Short for this cast
										// to succeed; otherwise the catch below records the error.
										short slotID = (short) ParameterConverter.getValueFromDataItem(slotItem);
										slots.add(slotID);
									}
									materials.add(new CarrierMtl(carrierID, slots));
								}
								break;
							case Substrate:
								for (DataItem materialItem : materialItemList) {
									String substrateID = (String) ParameterConverter
											.getValueFromDataItem(materialItem);
									materials.add(new SubstrateMtl(substrateID));
								}
								break;
							default:
								break;
							}
						}
					}
				} catch (Exception e) {
					logger.warn("Parameter in Material Definition is invalid!", e);
					updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.ParametersImproperlySpecified, prJobID);
					atLeastOneRequestFailed = true;

				}

				// 3. Recipe
				try {
					E5List recipeList = (E5List) prJobCreateEnhItem.get(3);
					List<DataItem> recipeItemList = recipeList.getDataItems();

					E5U1 e5RecipeMethod = (E5U1) recipeItemList.get(0);
					PRRecipeMethod prRecipeMethod = PRRecipeMethod
							.getPRRecipeMethod((short) ParameterConverter.getValueFromDataItem(e5RecipeMethod));
					if (prRecipeMethod == null) {
						logger.warn("Parameter PRRecipeMethod is invalid " + e5RecipeMethod.toString());
						updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.ParametersImproperlySpecified,
								prJobID);
						atLeastOneRequestFailed = true;
					} else {

						String recID = (String) ParameterConverter.getValueFromDataItem(recipeItemList.get(1));

						// TODO: what to do with recPrologID and recEpilogID??

						List<RecipeVariable> recipeVariableList = new ArrayList<RecipeVariable>();
						E5List recipeParametersList = (E5List) recipeItemList.get(2);
						List<DataItem> recipeParameterItemsList = recipeParametersList.getDataItems();

						for (DataItem recipeParametersItem : recipeParameterItemsList) {
							List<DataItem> recipeParameterItemList = ((E5List) recipeParametersItem).getDataItems();
							String recipeVarName = (String) ParameterConverter
									.getValueFromDataItem(recipeParameterItemList.get(0));
							// Unlike S16F11, the variable value keeps whatever type the converter
							// returns rather than being read as ASCII.
							Object recipeVarValue = ParameterConverter.getValueFromDataItem(recipeParameterItemList.get(1));
							RecipeVariable recipeVariable = new RecipeVariable(recipeVarName, recipeVarValue);
							recipeVariableList.add(recipeVariable);
						}
					}
				} catch (Exception e) {
					logger.warn("Parameter in Recipe Definition is invalid!", e);
					updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.ParametersImproperlySpecified, prJobID);
					atLeastOneRequestFailed = true;
				}

				// 4. PRProcessStart
				try {
					E5Boolean e5PRProcessStart = (E5Boolean) prJobCreateEnhItem.get(4);
					Boolean valueFromDataItem = (Boolean) ParameterConverter.getValueFromDataItem(e5PRProcessStart);

					// TODO: Where to store valueFromDataItem?
				} catch (Exception e) {
					logger.warn("Parameter in PRProcessStart Definition is invalid!", e);
					updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.ParametersImproperlySpecified, prJobID);
					atLeastOneRequestFailed = true;
				}

				// 5. PRPauseEvent
				try {
					List<Long> pauseEventList = new ArrayList<Long>();
					E5List prPauseEventList = (E5List) prJobCreateEnhItem.get(5);
					List<DataItem> prPauseEventItemList = prPauseEventList.getDataItems();
					for (DataItem pauseEventItem : prPauseEventItemList) {
						pauseEventList.add((Long) ParameterConverter.getValueFromDataItem(pauseEventItem));
					}

					// TODO: Where to store pauseEventList?
				} catch (Exception e) {
					logger.warn("Parameter in PRProcessStart Definition is invalid!", e);
					updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.ParametersImproperlySpecified, prJobID);
					atLeastOneRequestFailed = true;
				}
			}

			// Creates the job with only its ID and reports that ID in the OK list of the reply.
			if (!atLeastOneRequestFailed) {

				// Create ProcessJob
				ProcessJob processJob = new ProcessJob(prJobID);
				contextStore.addObject(processJob);

				listOfPRJobsOK.addDataItem(e5PRJobID);
			}
		}

		// The reply pairs the list of created IDs with the acknowledge flag and the grouped
		// errors.
		E5List reply = constructMultiJobReplyMessage(listOfPRJobsOK, errorCodePRJobMap);
		sendReply(reply, secs2message);
	}

	@SECSSFHandler(stream = 16, function = 17)
	public void handleS16F17_PRJobDequeue(SECS2Message secs2message) {

		// Removes the given PRJobs (or all queued PRJobs if none are given) from
		// the queue.
		// If a PRJob does not exist, or is not in the Queued state, an error is
		// returned.

		E5List listOfPRJobsOK = new E5List();
		Map<SECSErrorCode, List<String>> errorCodePRJobMap = new HashMap<SECSErrorCode, List<String>>();

		E5List prJobList = (E5List) secs2message.getDataItem();
		List<DataItem> dataItems = prJobList.getDataItems();

		// An empty list means dequeue every job that is currently QUEUED.
		if (dataItems.size() == 0) {
			List<ProcessJob> toDestroyedProcessJobs = new ArrayList<ProcessJob>();

			Map<String, AbstractContextObject> processJobMap = contextStore
					.getObjectsByType(ObjectType.ProcessJob);
			if (processJobMap != null) {
				Collection<AbstractContextObject> processJobs = processJobMap
						.values();
				for (AbstractContextObject contextObject : processJobs) {
					ProcessJob processJob = (ProcessJob) contextObject;
					if (processJob.getPRJobState().equals(PRJobState.QUEUED)) {
						toDestroyedProcessJobs.add(processJob);
					}
				}
			}
			// Jobs are gathered first and changed in a second loop, so the map's values are not
			// iterated while jobs change state. In this branch, a job that refuses the change is
			// left out of the reply without any error entry.
			for (ProcessJob processJob : toDestroyedProcessJobs) {
				if (processJob.changePRJobState(PRJobState.NO_STATE)) {
					listOfPRJobsOK.addDataItem(new E5Ascii(processJob.getObjectID(), Charset.forName("US-ASCII")));
				}
			}
		} else {
			for (DataItem dataItem : dataItems) {
				E5Ascii e5PRJobID = (E5Ascii) dataItem;
				String prJobID = e5PRJobID.getRawString();

				ProcessJob processJob = (ProcessJob) contextStore.getObjectsByTypeAndID(ObjectType.ProcessJob, prJobID);

				if (processJob == null) {
					updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.UnknownObjectInstance, prJobID);
				} else if (processJob.getPRJobState().equals(PRJobState.QUEUED)) {
					if (processJob.changePRJobState(PRJobState.NO_STATE)) {
						listOfPRJobsOK.addDataItem(new E5Ascii(processJob.getObjectID(), Charset.forName("US-ASCII")));
					} else {
						updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.CommandNotValidForCurrentState,
								prJobID);
					}
				} else {
					updateErrorCodePRJobList(errorCodePRJobMap, SECSErrorCode.CommandNotValidForCurrentState,
							prJobID);
				}
			}
		}

		E5List reply = constructMultiJobReplyMessage(listOfPRJobsOK, errorCodePRJobMap);
		sendReply(reply, secs2message);
	}

	private void updateErrorCodePRJobList(Map<SECSErrorCode, List<String>> errorCodePRJobMap,
			SECSErrorCode secsErrorCode, String prJobID) {
		// Groups job IDs by error code, creating the list on the first error of a code. Every call
		// appends, so each stored list has at least one ID, and duplicates are kept.
		List<String> prJobErrorList = errorCodePRJobMap.get(secsErrorCode);
		if (prJobErrorList == null) {
			prJobErrorList = new ArrayList<String>();
		}

		prJobErrorList.add(prJobID);
		errorCodePRJobMap.put(secsErrorCode, prJobErrorList);
	}

	@SECSSFHandler(stream = 16, function = 19)
	public void handleS16F19_PRGetAllJobs(SECS2Message secs2message) {
		// Reply is a list of <ASCII job ID, U1 state value> pairs, and is empty when no jobs
		// exist.
		E5List reply = new E5List();

		Map<String, AbstractContextObject> processJobMap = contextStore.getObjectsByType(ObjectType.ProcessJob);
		if (processJobMap != null) {
			Collection<AbstractContextObject> processJobs = processJobMap.values();
			for (AbstractContextObject contextObject : processJobs) {
				ProcessJob processJob = (ProcessJob) contextObject;
				E5List prJobItem = new E5List(new E5Ascii(processJob.getObjectID(), Charset.forName("US-ASCII")),
						new E5U1(processJob.getPRJobState().getValue()));
				reply.addDataItem(prJobItem);
			}
		}

		sendReply(reply, secs2message);
	}

	@SECSSFHandler(stream = 16, function = 21)
	public void handleS16F21_PRGetSpace(SECS2Message secs2message) {

		int prJobSpace = prMaxJobSpace;

		Map<String, AbstractContextObject> processJobMap = contextStore.getObjectsByType(ObjectType.ProcessJob);
		if (processJobMap != null) {
			// Maximum Number of Process Jobs minus Number of Process Jobs in Context
			// Store
			prJobSpace = prMaxJobSpace - processJobMap.size();
		}

		// More jobs than the maximum would give a negative value, e.g. 10 - 12 = -2, so it is
		// clamped to 0 before encoding as U2.
		if (prJobSpace < 0)
			prJobSpace = 0;

		E5U2 reply = new E5U2(prJobSpace);

		sendReply(reply, secs2message);
	}

	@Override
	protected E5List constructReplyMessage(boolean atLeastOneRequestFailed, E5List listOfRequestErrors) {

		List<DataItem> items = listOfRequestErrors.getDataItems();
		E5Ascii prJobID = (E5Ascii) items.get(0);
		// Removes the job ID from the caller's list, so the list passed in is changed and only
		// error entries remain in it.
		listOfRequestErrors.removeDataItem(items.get(0));

		E5List replyMessage = new E5List();
		E5List actualResponse = new E5List();
		E5Boolean acka = null;
		if (atLeastOneRequestFailed) {
			acka = new E5Boolean(false);
		} else {
			acka = new E5Boolean(true);
		}

		E5List errors = new E5List();
		if (atLeastOneRequestFailed) {
			errors.addDataItem(listOfRequestErrors);
		}
		actualResponse.addDataItem(acka);
		actualResponse.addDataItem(errors);

		replyMessage.addDataItem(prJobID);
		replyMessage.addDataItem(actualResponse);
		return replyMessage;
	}

	protected E5List constructMultiJobReplyMessage(E5List listOfPRJobsOK,
			Map<SECSErrorCode, List<String>> errorCodePRJobMap) {

		boolean atLeastOneRequestFailed = false;
		// Any grouped error makes ACKA false, even if other jobs in the same request succeeded.
		if (errorCodePRJobMap.size() > 0) {
			atLeastOneRequestFailed = true;
		}

		E5List replyMessage = new E5List();

		replyMessage.addDataItem(listOfPRJobsOK);

		E5List actualResponse = new E5List();
		E5Boolean acka = new E5Boolean(!atLeastOneRequestFailed);
		E5List errors = new E5List();
		if (atLeastOneRequestFailed) {
			// Generating errors and add error text with affected PRJobs
			for (SECSErrorCode secsErrorCode : errorCodePRJobMap.keySet()) {
				List<String> prJobList = errorCodePRJobMap.get(secsErrorCode);

				String errTextPrJobs = "";
				for (String prJobID : prJobList) {
					errTextPrJobs += prJobID + ", ";
				}
				// Strips the trailing ", ". Each list holds at least one ID, so the string is
				// never shorter than two characters here.
				errTextPrJobs = errTextPrJobs.substring(0, errTextPrJobs.length() - 2);
				E5List singleError = new E5List();
				singleError.addDataItem(new E5U4(secsErrorCode.getErrorCode()));
				singleError.addDataItem(new E5Ascii(
						String.format("%s - %s", errTextPrJobs, secsErrorCode.getErrorText()), Charset.forName("US-ASCII")));
				errors.addDataItem(singleError);
			}
		}

		actualResponse.addDataItem(acka);
		actualResponse.addDataItem(errors);

		replyMessage.addDataItem(actualResponse);
		return replyMessage;
	}

	@Override
	public void onProcessJobCreated(ProcessJob processJob) {
		// Every newly created job starts in QUEUED, which is the only state that CANCEL and S16F17
		// dequeue accept.
		processJob.changePRJobState(PRJobState.QUEUED);
	}

	@Override
	public void onProcessJobDestroyed(ProcessJob processJob) {

	}

	@Override
	public void onProcessJobStateChanged(ProcessJob processJob) {
		PRJobState from = processJob.getPreviousPRJobState();
		PRJobState to = processJob.getPRJobState();

		// Entering PAUSING records the state it came from, which is the state RESUME relies on.
		if (to.equals(PRJobState.PAUSING)) {
			processJob.setPRJobStateBeforePause(from);
		}

		// The saved state is kept through PAUSING to PAUSED and released on any exit from either
		// pause state, e.g. PAUSED to EXECUTING or PAUSED to STOPPING.
		if ((from.equals(PRJobState.PAUSING) || from.equals(PRJobState.PAUSED)) && !to.equals(PRJobState.PAUSED)) {
			processJob.releasePRJobStateBeforePause();
		}

		// The cache and the transition events are updated before a NO_STATE job is destroyed, so
		// this last state change is still published.
		updateVariableCachePRJob(processJob);

		createUpcomingEventForStateTransition(E40_ProcessJobStateTransitions.values(), from, to);

		sendProcessJobStateUpdateToAllPLCs(processJob);

		if (to.equals(PRJobState.NO_STATE)) {
			processJob.destroy();
		}

	}

	private void updateVariableCachePRJob(ProcessJob processJob) {
		// Writes the current job's values into shared cache variables, so after each call they
		// describe the job that changed state most recently.
		updateParameter(E40_Variables.PRJobID, processJob.getObjectID());
		updateParameter(E40_Variables.PRJobState, processJob.getPRJobState().getValue());
		updateParameter(E40_Variables.RecID, processJob.getRecID());
		updateParameter(E40_Variables.RecVariableList, processJob.getRecVariableList());
		updateParameter(E40_Variables.PRMtlNameList, processJob.getPRMtlNameList());
	}

	private void sendProcessJobStateUpdateToAllPLCs(ProcessJob processJob) {

	}

}
