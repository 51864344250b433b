/*
 * Holds one E40 process job as a context object. Its annotated fields describe the attributes with
 * their SECS-II formats, and the ones marked isE5SpecialAttribute have private getE5/setE5 pairs
 * named after the attribute, which ObjectAttributeMap.generateE5SpecialMethod finds by reflection.
 * The job state lives in a SimpleStateMachine that reports each change back to this object, which
 * forwards it as an attribute change. IPRJobListener instances registered through addListener hear
 * of creation, destruction and state changes. changePRJobState checks transitions and maps
 * EXECUTING back to the state saved before a pause.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.AttributeName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttribute;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.transitions.E40_ProcessJobStateTransitions;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateChangeListener;
import de.melletor.eiframe.util.statemachines.simplestatemachine.InvalidTransitionException;
import de.melletor.eiframe.util.statemachines.simplestatemachine.SimpleStateMachine;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is the ProcessJob with all attributes
 *
 */
public class ProcessJob extends AbstractContextObject implements IStateChangeListener{
	private static final Logger logger = Logger.getLogger(ProcessJob.class);
	
	/**
	 * State to return to when EXECUTING is requested; NO_STATE means none is saved. It is set by
	 * setPRJobStateBeforePause and reset by releasePRJobStateBeforePause.
	 */
	private PRJobState prJobStateBeforePause = PRJobState.NO_STATE;
	
	@ObjectAttribute(attributeName = AttributeName.PauseEvent, e5Type = E5List.class, e5Format = "LIST", isMandatory = false)
	private List<Long> pauseEvent = new ArrayList<Long>();
	
	@ObjectAttribute(attributeName = AttributeName.PRMtlNameList, e5Type = E5List.class, e5Format = "LIST", isE5SpecialAttribute = true)
	private List<PRMtlName> prMtlNameList = new ArrayList<PRMtlName>();
	/**
	 * Decodes each entry of the E5List as SubstrateMtl or CarrierMtl according to the current
	 * prMtlType. PRMtlType therefore has to be set before this runs, or the default Substrate is
	 * used. Entries are appended to the existing list, which is also returned.
	 */
	private List<PRMtlName> setE5PRMtlNameList(DataItem dataItem){
		List<DataItem> dataItems = ((E5List)dataItem).getDataItems();
		
		for (DataItem item : dataItems) {
			PRMtlName prMtlName = null;
			if(prMtlType.equals(PRMtlType.Substrate)){
				prMtlName = new SubstrateMtl();
			}else if(prMtlType.equals(PRMtlType.Carrier)){
				prMtlName = new CarrierMtl();
			}
			
			prMtlName.setE5Attributes(item);
			
			prMtlNameList.add(prMtlName);
		}
		
		return prMtlNameList;
	}
	/**
	 * Builds an outer list with one item per name, each encoded by that name's own
	 * getE5Attributes.
	 */
	private DataItem getE5PRMtlNameList(){
		E5List dataItem = new E5List();
				
		for (PRMtlName prMtlName : prMtlNameList) {
			DataItem item = prMtlName.getE5Attributes();
			dataItem.addDataItem(item);
		}

		return dataItem;
	}
	
	@ObjectAttribute(attributeName = AttributeName.PRMtlType, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private PRMtlType prMtlType = PRMtlType.Substrate;
	/**
	 * Sends the single code byte, 13 or 14, as binary.
	 */
	private DataItem getE5PRMtlType(){
		return new E5Binary(new byte[] { prMtlType.getValue() });
	}
	
	/**
	 * The decoded value must be an Integer for the cast; a code other than 13 or 14 sets prMtlType
	 * to null.
	 */
	private PRMtlType setE5PRMtlType(DataItem dataItem){
		prMtlType = PRMtlType.getPRMtlType((int) ParameterConverter.getValueFromDataItem(dataItem));
		
		return prMtlType;
	}
	
	@ObjectAttribute(attributeName = AttributeName.PRProcessStart, e5Type = E5Boolean.class, e5Format = "BOOLEAN", isMandatory = false)
	private boolean prProcessStart; 
		
	@ObjectAttribute(attributeName = AttributeName.PRRecipeMethod, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private PRRecipeMethod prRecipeMethod = PRRecipeMethod.Recipe_only;
	private DataItem getE5PRRecipeMethod() {
		return new E5U1(prRecipeMethod.getValue());
	}
	
	/**
	 * The decoded value must be a Short; codes other than 1 and 2 leave prRecipeMethod null.
	 */
	private PRRecipeMethod setE5PRRecipeMethod(DataItem dataItem) {
		prRecipeMethod = PRRecipeMethod.getPRRecipeMethod((short)ParameterConverter.getValueFromDataItem(dataItem));
		return prRecipeMethod;
	}
	
	@ObjectAttribute(attributeName = AttributeName.RecID, e5Type = E5Ascii.class, e5Format = "ASCII")
	private String recID = "";
	
	@ObjectAttribute(attributeName = AttributeName.RecVariableList, e5Type = E5List.class, e5Format = "LIST", isMandatory = false, isE5SpecialAttribute = true)
	private List<RecipeVariable> recVariableList = new ArrayList<RecipeVariable>();
	/**
	 * Encodes each variable as its own two-item list inside one outer list.
	 */
	private DataItem getE5RecVariableList() {
		E5List dataItem = new E5List();
		
		for (RecipeVariable recipeVariable : recVariableList) {
			DataItem item = recipeVariable.getE5Attributes();
			dataItem.addDataItem(item);
		}

		return dataItem;
	}
	
	/**
	 * Creates a RecipeVariable per entry and appends it, so variables already present are kept.
	 */
	private List<RecipeVariable> setE5RecVariableList(DataItem dataItem){
		List<DataItem> dataItems = ((E5List)dataItem).getDataItems();
		
		for (DataItem item : dataItems) {
			RecipeVariable recipeVariable = new RecipeVariable();
			
			recipeVariable.setE5Attributes(item);
			
			recVariableList.add(recipeVariable);
		}
		
		return recVariableList;
	}
	
	/**
	 * The PRJobState attribute has no value field of its own; its getE5/setE5 pair reads and
	 * writes this state machine.
	 */
	@ObjectAttribute(attributeName = AttributeName.PRJobState, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private SimpleStateMachine prJobStateMachine;
	private static final String PR_JOB_STATE_MACHINE = "PRJobStateMachine";
	
	/**
	 * Encodes the current state's code as U1, so PROCESSING is sent as 3.
	 */
	private DataItem getE5PRJobState()
	{
		return new E5U1(prJobStateMachine.getState().getValue());
	}
	
	/**
	 * Sets the decoded state through setState, not changeState, and does not call the
	 * IPRJobListener instances; the value must decode to a Short.
	 */
	private PRJobState setE5PRJobState(DataItem dataItem)
	{
		prJobStateMachine.setState(PRJobState.getStatus((Short)ParameterConverter.getValueFromDataItem(dataItem)));
		return (PRJobState) prJobStateMachine.getState();
	}
	
	/**
	 * Shared store from which destroy removes this job.
	 */
	private static final ContextStore contextStore = ContextStore.INSTANCE;
	private List<IPRJobListener> prJobStateListeners = new ArrayList<IPRJobListener>();
	
	/**
	 * The state machine is built first, so it exists before any state access; the job starts in
	 * NO_STATE.
	 */
	public ProcessJob(String processJobID)
	{
		initStateMachine();
		
		this.setObjectType(ObjectType.ProcessJob);
		this.setObjectID(processJobID);
	}
	
	/**
	 * Initializes the state machine
	 */
	private void initStateMachine()
	{
		// The machine knows every PRJobState and the E40_ProcessJobStateTransitions, with NO_STATE
		// as its start state.
		this.prJobStateMachine = new SimpleStateMachine(PRJobState.values()
				, E40_ProcessJobStateTransitions.values()
				, PRJobState.NO_STATE
				, PR_JOB_STATE_MACHINE);

		// Registering this object lets onStateChange run for changes of this machine.
		this.prJobStateMachine.addListener(this);
	}
	
	/**
	 * Listeners are kept in the order they are added, and a listener added twice is called twice.
	 */
	@ObjectListener
	public void addListener(IPRJobListener listener)
	{
		this.prJobStateListeners.add(listener);
	}
	
	public void removeListener(IPRJobListener listener)
	{
		this.prJobStateListeners.remove(listener);
	}
	
	public PRJobState getPreviousPRJobState() {
		return (PRJobState) prJobStateMachine.getPreviousState();
	}
	
	public PRJobState getPRJobState() {
		return (PRJobState) prJobStateMachine.getState();
	}

	/**
	 * Sets the state through setState, with no EXECUTING substitution and no boolean result, then
	 * tells every IPRJobListener.
	 */
	public void setPRJobState(PRJobState prJobState) 
	{
		this.prJobStateMachine.setState(prJobState);
		for (IPRJobListener listener : this.prJobStateListeners) {
			listener.onProcessJobStateChanged(this);
		}	
	}
	
	@Override
	public void onStateChange(String stateMachine, IState oldState, IState newState) 
	{
		// when ProcessJob PRJobState changed, also need to send ContextObjectListener once
		callOnObjectAttributesChangedListener();
	}
	
	public PRMtlType getpRMtlType() {
		return  prMtlType; 
	}

	public void setPRMtlType(PRMtlType pRMtlType) {
		this.prMtlType = pRMtlType;
	}
	
	public List<Long> getPauseEvent() {
		return pauseEvent;
	}

	public void setPauseEvent(List<Long> pauseEvent) {
		this.pauseEvent = pauseEvent;
	}

	public boolean getPRProcessStart() {
		return  prProcessStart; 
	}

	public void setPRProcessStart(boolean pRProcessStart) {
		prProcessStart = pRProcessStart;
	}

	public List<PRMtlName> getPRMtlNameList() {
		return prMtlNameList;
	}

	public void setPRMtlNameList(List<PRMtlName> prMtlNameList) {
		this.prMtlNameList = prMtlNameList;
	}

	public String getRecID() {
		return recID;
	}

	public void setRecID(String recID) {
		this.recID = recID;
	}

	public PRRecipeMethod getPRRecipeMethod() {
		return  prRecipeMethod; 
	}

	public void setPRRecipeMethod(PRRecipeMethod prRecipeMethod) {
		this.prRecipeMethod = prRecipeMethod;
	}
	
	public List<RecipeVariable> getRecVariableList() {
		return recVariableList;
	}

	public void setRecVariableList(List<RecipeVariable> recVariableList) {
		this.recVariableList = recVariableList;
	}

	public PRJobState getPRJobStateBeforePause() {
		return prJobStateBeforePause;
	}

	public void setPRJobStateBeforePause(PRJobState prJobStateBeforePause) {
		this.prJobStateBeforePause = prJobStateBeforePause;
	}

	public void releasePRJobStateBeforePause() {
		this.prJobStateBeforePause = PRJobState.NO_STATE;
	}

	/**
	 * Job listeners are told before the inherited handling runs.
	 */
	@Override
	public void onContextObjectCreated() 
	{
		for (IPRJobListener listener : this.prJobStateListeners) {
			listener.onProcessJobCreated(this);
		}
		super.onContextObjectCreated();
	}

	/**
	 * Same order as on creation: job listeners first, then the inherited handling.
	 */
	@Override
	public void onContextObjectDestroyed() 
	{
		for (IPRJobListener listener : this.prJobStateListeners) {
			listener.onProcessJobDestroyed(this);
		}
		super.onContextObjectDestroyed();
	}
	
	public void destroy()
	{
		contextStore.removeObject(this);
	}
	
	/**
	 * Performs a ProcessJob state transition
	 * 
	 * If the job state could be changed return true otherwise false
	 * 
	 * if newProcessJobState is PRJobState.EXECUTING, then job state will be changed to PRJobStateBeforePause
	 * 
	 * @param newState
	 *            The new state
	 */
	public boolean changePRJobState(PRJobState newState) 
	{
		logger.info("About to change job state for ProcessJob " + getObjectID() + " from " + prJobStateMachine.getState() + " to " + newState);
		
		try {
			// EXECUTING resumes the state saved before the pause
			if (newState.equals(PRJobState.EXECUTING)){
				// After a pause from PROCESSING has been saved with setPRJobStateBeforePause,
				// changePRJobState(EXECUTING) asks the machine for PROCESSING.
				newState = this.getPRJobStateBeforePause();
			}
			
			// A rejected transition logs a warning and returns false before any listener is
			// called, so listeners are notified only after a change succeeds.
			this.prJobStateMachine.changeState(newState);
        } catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for ProcessJob " + getObjectID() + " the ProcessJob Transition to " + newState, e);
            return false;
        }
        for (IPRJobListener listener : this.prJobStateListeners) 
        {
			listener.onProcessJobStateChanged(this);
		}
		return true;
	}
}
