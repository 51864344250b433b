/*
 * Holds the attributes and lifecycle state of a control job as a context object. The attributes
 * carry ObjectAttribute annotations. The list and enum attributes also have pairs of private
 * getE5/setE5 methods that convert between fields and SECS-II data items, and they hand each list
 * entry to MaterialMapping, MaterialPlacement, PRJobStatus or ProcessJobRules. A
 * SimpleStateMachine built in the constructor starts in QUEUED and has this object registered as
 * its listener, so its state changes reach onStateChange as attribute changes. Creation,
 * destruction and the state changes made through changeCtrlJobState or setCtrlJobState are passed
 * on to the registered ICtrlJobListener instances in the order they were added.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.AttributeName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttribute;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94.transitions.E94_ControlJobStateTransitions;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateChangeListener;
import de.melletor.eiframe.util.statemachines.simplestatemachine.InvalidTransitionException;
import de.melletor.eiframe.util.statemachines.simplestatemachine.SimpleStateMachine;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ControlJob extends AbstractContextObject implements IStateChangeListener {

	private static final Logger logger = Logger.getLogger(ControlJob.class);

	@ObjectAttribute(attributeName = AttributeName.CurrentPRJob, e5Type = E5List.class, e5Format = "LIST")
	List<String> currentPRJob = new ArrayList<String>();
	@ObjectAttribute(attributeName = AttributeName.DataCollectionPlan, e5Type = E5Ascii.class, e5Format = "ASCII", isWriteable = true, isMandatory = false)
	private String dataCollectionPlan = "";
	@ObjectAttribute(attributeName = AttributeName.CarrierInputSpec, e5Type = E5List.class, e5Format = "LIST", isWriteable = true)
	private List<String> carrierInputSpec = new ArrayList<String>();

	@ObjectAttribute(attributeName = AttributeName.MtrlOutSpec, e5Type = E5List.class, e5Format = "LIST", isWriteable = true, isE5SpecialAttribute = true)
	private List<MaterialMapping> mtrlOutSpec = new ArrayList<MaterialMapping>();

	/*
	 * (non-Javadoc) MtrlOutSpec
	 * The MtrlOutSpec attribute is an array of MaterialMapping class.
	 *  Each item in the array of class “MaterialMapping” specifies the carrier’s source and destination slot(s)
	 *
	 * MtrlOutSpec<class94,L[2]
	 *	SourceMap <L[2]
	*		LoadPortID <A
	*		FillSlotList <L,n
	*			FillSlotID <U1
	*                   :
	*			FillSlotID <U1
	*                   ]
	*	]
	*	DestMap <L[2]
	*	LoadPortID <A
	*	FillSlotList <L,n
	*			FillSlotID <U1
	*                   :
	*			FillSlotID <U1
	*                   ]
	*  ]
	*
	*  ]
	*
	*/
	private DataItem getE5MtrlOutSpec() {
		// Encodes mtrlOutSpec as one E5List that holds each mapping's own two-item list, in list
		// order; an empty mtrlOutSpec yields an empty E5List.
		E5List dataItem = new E5List();
		for(MaterialMapping materialMapping : mtrlOutSpec) {
			DataItem item = materialMapping.getE5Attributes();
			dataItem.addDataItem(item);
		}
		return dataItem;
	}
	/**
	 * Expects an E5List, and any other DataItem fails the cast with ClassCastException. Each item
	 * becomes a new MaterialMapping that is added to the existing mtrlOutSpec instead of replacing
	 * it, so entries already held stay in front, and the same list instance is returned.
	 */
	private List<MaterialMapping> setE5MtrlOutSpec(DataItem dataItem) {
		 List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		 for(DataItem item : dataItems) {
			 MaterialMapping materialMapping = new MaterialMapping();
			 materialMapping.setE5Attributes(item);
			 mtrlOutSpec.add(materialMapping);
		 }
		return mtrlOutSpec;
	}


	@ObjectAttribute(attributeName = AttributeName.MtrlOutByStatus, e5Type = E5List.class, e5Format = "LIST", isWriteable = true, isMandatory = false, isE5SpecialAttribute = true)
	private List<MaterialPlacement> mtrlOutByStatus = new ArrayList<MaterialPlacement>();
	/**
	 * pauseEvent gets no initial value, unlike the other list attributes, so it stays null until
	 * something assigns it.
	 */
	@ObjectAttribute(attributeName = AttributeName.PauseEvent, e5Type = E5List.class, e5Format = "LIST", isWriteable = true, isMandatory = false)
	private List<String> pauseEvent;
	/*
	 * (non-Javadoc) MtrlOutByStatus
	 * class94,L[2]
		MaterialStatus <U1
    	DestMap <L[2]
       		LoadPortID <A
       		FillSlotList <L,n
                   	FillSlotID <U1
                   	:
                   	FillSlotID <U1
                   ]
        ]
    ]
	*/
	private DataItem getE5MtrlOutByStatus() {
		// Uses the same encoding scheme as getE5MtrlOutSpec, with each MaterialPlacement adding
		// its own status-plus-destination list.
		E5List dataItem = new E5List();
		for(MaterialPlacement materialPlacement : mtrlOutByStatus) {
			DataItem item = materialPlacement.getE5Attributes();
			dataItem.addDataItem(item);
		}
		return dataItem;
	}
	/**
	 * Decodes like setE5MtrlOutSpec: each item becomes a MaterialPlacement appended to
	 * mtrlOutByStatus, and entries already there are kept.
	 */
	private List<MaterialPlacement> setE5MtrlOutByStatus(DataItem dataItem) {
		 List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		 for(DataItem item : dataItems) {
			 MaterialPlacement materialPlacement = new MaterialPlacement();
			 materialPlacement.setE5Attributes(item);
			 mtrlOutByStatus.add(materialPlacement);
		 }
		return mtrlOutByStatus;
	}


	@ObjectAttribute(attributeName = AttributeName.PRJobStatusList, e5Type = E5List.class, e5Format = "LIST", isE5SpecialAttribute = true)
	private List<PRJobStatus> prJobStatusList = new ArrayList<PRJobStatus>();
	/*
	 * (non-Javadoc) The following is the structure of PRJobStatusList attribute
	 * and its nested level. PRJobStatusList <class94,L,n PRJobStatus
	 * <class94,L,2 PRJobID<A ProcessingCtrlSpec <class94,L,n <class94,J> ... :
	 * MtrlOutSpec <L[2]> The format of each of the nested level.
	 * ................................................... PRJob status
	 * PRJobStatus <L[2] PRJobID <A ProcessingStatus <U1[n] > , AoutoL list of
	 * PRJobStates . 0 AWAITING = 1 PROCESSING = 2 COMPLETED = 3 PAUSED
	 * ProcessingCtrlSpec[] <class94,L,n <class94,J> ... : ]Process specific
	 * ProcessJobRules with respect to ongoing PRJob ,>> Optional if the rule
	 * not exist for this PRJob MtrlOutSpec[] <L[2]> ... :
	 * -------------------------------------------------------- Process specific
	 * ProcessJobRules class94, L class94, J PRRuleName <A PRRuleValue <A The
	 * below slots in source loadport... is exactly similar to the structure of
	 * Destination slots ]M aterialLocation information Structure of process job
	 * Material Mapping <class94, L,2>These are exactly
	 * similar..MtrlOutSpec,MtrlOutByStatus SRC and DEST list:]
	 */

	private DataItem getE5PRJobStatusList() {
		// Adds one list item per PRJobStatus, each built by that object's own getE5Attributes, in
		// list order.
		E5List dataItem = new E5List();
		for(PRJobStatus prJobStatus: prJobStatusList) {
			DataItem item = prJobStatus.getE5Attributes();
			dataItem.addDataItem(item);
		}
		return dataItem;
	}
	/**
	 * Appends one decoded PRJobStatus per item of the incoming E5List to the current
	 * prJobStatusList.
	 */
	private List<PRJobStatus> setE5PRJobStatusList(DataItem dataItem) {
		 List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		 for(DataItem item : dataItems) {
			 PRJobStatus prJobStatus = new PRJobStatus();
			 prJobStatus.setE5Attributes(item);
			 prJobStatusList.add(prJobStatus);
		 }
		return prJobStatusList;
	}

	@ObjectAttribute(attributeName = AttributeName.ProcessingCtrlSpec, e5Type = E5List.class, e5Format = "LIST", isWriteable = true, isE5SpecialAttribute = true)
	private List<ProcessJobRules> processingCtrlSpec = new ArrayList<ProcessJobRules>();
	/*
	 * (non-Javadoc) <class94, L List of Class94, J>:
	 * ControlRuleName<A ControlRuleValue<A
	 * ProcessingCtrlSpec/PRJobStatusList/ : ]
	 */

	private DataItem getE5ProcessingCtrlSpec() {
		// Adds one list item per ProcessJobRules entry, in list order; an empty processingCtrlSpec
		// gives an empty E5List.
		E5List dataItem = new E5List();
		for(ProcessJobRules processJobRules: processingCtrlSpec) {
			DataItem item = processJobRules.getE5Attributes();
			dataItem.addDataItem(item);
		}
		return dataItem;
	}
	/**
	 * Appends one decoded ProcessJobRules per incoming item, and earlier entries stay in
	 * processingCtrlSpec.
	 */
	private List<ProcessJobRules> setE5ProcessingCtrlSpec(DataItem dataItem) {
		 List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		 for(DataItem item : dataItems) {
			 ProcessJobRules processJobRules = new ProcessJobRules();
			 processJobRules.setE5Attributes(item);
			 processingCtrlSpec.add(processJobRules);
		 }
		return processingCtrlSpec;
	}


	@ObjectAttribute(attributeName = AttributeName.ProcessOrderMgmt, e5Type = E5U1.class, e5Format = "U1", isWriteable = true, isE5SpecialAttribute = true)
	private ProcessOrderMgmt processOrderMgmt = ProcessOrderMgmt.LIST;
//	[U1]
//	0 LIST
//	1 ARRIVAL
//	2 OPTIMIZE
//	Value Definition


	private DataItem getE5ProcessOrderMgmt() {
		// Sends the enum's numeric value as a single U1 item.
		return new E5U1(processOrderMgmt.getValue());
	}
	private ProcessOrderMgmt setE5ProcessOrderMgmt(DataItem dataItem) {
		// The converted value is cast to Short before ProcessOrderMgmt.getStatus sees it, so a
		// data item that converts to another type fails with ClassCastException.
		processOrderMgmt = ProcessOrderMgmt.getStatus((Short)ParameterConverter.getValueFromDataItem(dataItem));
		return processOrderMgmt;
	}


	@ObjectAttribute(attributeName = AttributeName.StartMethod, e5Type = E5Boolean.class, e5Format = "BOOLEAN", isE5SpecialAttribute = true)
	private CtrlJobStartMethod startMethod = CtrlJobStartMethod.UserStart;
	// TRUE = Start AUTOMATICALLY . The system will automatically process it when it comes to the top of the list.
	// FALSE=  Start on user action. This control job will wait after selection until a “CJStart” command is issued.
	private DataItem getE5StartMethod() {
		return new E5Boolean(startMethod.getValue());
	}
	private CtrlJobStartMethod setE5StartMethod(DataItem dataItem) {
		// The converted Boolean is unboxed for getMethod, so a null value throws
		// NullPointerException; true and false each map to a constant.
		startMethod = CtrlJobStartMethod.getMethod((Boolean)ParameterConverter.getValueFromDataItem(dataItem));
		return startMethod;
	}

	/**
	 * This attribute is read from and written to the state machine instead of a plain field.
	 */
	@ObjectAttribute(attributeName = AttributeName.State, e5Type = E5U1.class, e5Format = "LIST", isE5SpecialAttribute = true)
	private SimpleStateMachine ctrlJobStateMachine;

	private DataItem getE5State() {
		// Encodes the current state's code, so EXECUTING goes out as U1 3 and NO_STATE as 255.
		return new E5U1(ctrlJobStateMachine.getState().getValue());
	}
	private CtrlJobState setE5State(DataItem dataItem) {
		// A code with no matching CtrlJobState, such as 6, makes getStatus return null, and that
		// null is passed to setState. Unlike setCtrlJobState, no ICtrlJobListener is called here.
		ctrlJobStateMachine.setState(CtrlJobState.getStatus((Short)ParameterConverter.getValueFromDataItem(dataItem)));
		return (CtrlJobState) ctrlJobStateMachine.getState();
	}

	/**
	 * This is the shared singleton store, and destroy removes this object from it.
	 */
	private static final ContextStore contextStore = ContextStore.INSTANCE;
	private static final String CTRL_JOB_STATE_MACHINE = "CtrlJobstateMachine";
	/**
	 * This is a plain list, so a listener added twice is called twice per event, and
	 * removeListener drops one occurrence per call.
	 */
	private List<ICtrlJobListener> ctrlJobStateListeners = new ArrayList<ICtrlJobListener>();

	public ControlJob(String ctrlJobID) {
		// The state machine is built first, so the job already has QUEUED as its state when type
		// and ID are set.
		initStateMachine();
        setObjectType(ObjectType.ControlJob);
        setObjectID(ctrlJobID);

	}

	private void initStateMachine(){
		// The allowed moves come from E94_ControlJobStateTransitions, and QUEUED is the initial
		// state.
		ctrlJobStateMachine = new SimpleStateMachine(CtrlJobState.values(), E94_ControlJobStateTransitions.values(), CtrlJobState.QUEUED, CTRL_JOB_STATE_MACHINE);
		// Registering this object lets the machine call onStateChange, which turns state changes
		// into attribute-change notifications.
		ctrlJobStateMachine.addListener(this);
	}

	/**
	 * Adds a receiver for creation, destruction and state-change callbacks without checking for
	 * duplicates or null.
	 */
	@ObjectListener
	public void addListener(ICtrlJobListener listener){
		ctrlJobStateListeners.add(listener);
	}

	public void removeListener(ICtrlJobListener listener){
		ctrlJobStateListeners.remove(listener);
	}

	public CtrlJobState getPreviousCtrlJobState(){
		// The cast holds because the machine is built only with CtrlJobState values.
		return (CtrlJobState) ctrlJobStateMachine.getPreviousState();
	}

	public CtrlJobState getCtrlJobState(){
		return (CtrlJobState) ctrlJobStateMachine.getState();
	}

    /**
     * Sets the state directly.
     */
    public void setCtrlJobState(CtrlJobState ctrlJobState){
    	// Uses setState rather than changeState, so no InvalidTransitionException is handled here.
    	// Every listener is then called through the one-argument onControlJobStateChanged.
    	ctrlJobStateMachine.setState(ctrlJobState);
    	for (ICtrlJobListener listener : ctrlJobStateListeners) {
    		listener.onControlJobStateChanged(this);
    	}
    }

    @Override
	public void onStateChange(String stateMachine, IState oldState, IState newState) {
		// Called by the state machine registered in initStateMachine. The machine name and both
		// states are ignored, and only the inherited attribute-changed notification is sent.
		callOnObjectAttributesChangedListener();
	}

    @Override
	public void onContextObjectCreated() {
		// ControlJob listeners hear of the creation before the inherited handling in super runs.
		for(ICtrlJobListener listener : ctrlJobStateListeners){
			listener.onControlJobCreated(this);
		}
		super.onContextObjectCreated();
	}

	@Override
	public void onContextObjectDestroyed() {
		// Listeners are told of the destruction before super.onContextObjectDestroyed runs.
		for(ICtrlJobListener listener : ctrlJobStateListeners){
			listener.onControlJobDestroyed(this);
		}
		super.onContextObjectDestroyed();
    }

    public void destroy(){
    	// Only removes the object from the shared ContextStore; no ICtrlJobListener is called from
    	// this method itself.
    	contextStore.removeObject(this);
    }


    public boolean changeCtrlJobState(CtrlJobState newState) {
        // Logs the current state before the attempt, so the log shows both ends of the requested
        // transition.
        logger.info("About to change job state for ControlJob "+getObjectID()+" from "+ctrlJobStateMachine.getState()+" to "+newState);
        try {
            // changeState throws InvalidTransitionException for a move the transition table does
            // not allow.
            ctrlJobStateMachine.changeState(newState);
        } catch (InvalidTransitionException e) {
            logger.warn("Cannot perform for ControlJob "+getObjectID()+ " the ControlJob Transition to "+newState,e);
            // A rejected transition is logged with its exception and reported as false, and no
            // listener is notified.
            return false;
        }
		// Listeners are called only after the state has changed, each with this job, so they can
		// read the new state from it.
		for(ICtrlJobListener listener : ctrlJobStateListeners){
			listener.onControlJobStateChanged(this);
		}
		return true;
	}

	/**
	 * Runs the same transition check as the one-argument form, but listeners get the command and
	 * action behind the change through the three-argument callback. That lets them tell a CJCancel
	 * with SaveJobs from one with RemoveJobs.
	 */
	public boolean changeCtrlJobState(CtrlJobState newState, CtrlJobCommand ctrlJobCommand, CtrlJobCommandAction ctrlJobCommandAction) {
        logger.info("About to change job state for ControlJob "+getObjectID()+" from "+ctrlJobStateMachine.getState()+" to "+newState);
        try {
            ctrlJobStateMachine.changeState(newState);
        } catch (InvalidTransitionException e) {
            logger.warn("Cannot perform for ControlJob "+getObjectID()+ " the ControlJob Transition to "+newState,e);
            return false;
        }
		for(ICtrlJobListener listener : ctrlJobStateListeners){
			listener.onControlJobStateChanged(this, ctrlJobCommand, ctrlJobCommandAction);
		}
		return true;
	}

}
