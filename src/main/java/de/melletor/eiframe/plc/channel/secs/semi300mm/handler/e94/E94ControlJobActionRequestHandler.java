/*
 * Serves the host's S16F27 control-job command. It looks up the control job by ID, decodes the
 * command, and then either changes the job's state or replies with an error code. CJStart moves a
 * job from WAITING_FOR_START to EXECUTING. CJCancel, CJStop and CJAbort send a queued job to
 * NO_STATE or an active job to COMPLETED, passing the decoded command and action along. The
 * state-change callbacks refresh the CtrlJobID and CtrlJobState variables and queue the matching
 * events, and a job that reaches NO_STATE is destroyed. Replies use a boolean acknowledgement
 * instead of the CAACK code that the base class writes.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94;

import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.SECSErrorCode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob.ControlJob;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob.CtrlJobCommand;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob.CtrlJobCommandAction;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob.CtrlJobState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob.ICtrlJobListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.E40PRJobActionRequestHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94.reservedNames.E94_Events_ControlJobState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94.reservedNames.E94_Variables;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94.transitions.E94_ControlJobStateTransitions;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.List;

import org.apache.log4j.Logger;

public class E94ControlJobActionRequestHandler extends AbstractE94Handler implements ICtrlJobListener {

	private final static Logger logger = Logger.getLogger(E40PRJobActionRequestHandler.class);

	@Override
	protected void subscribeListeners() {
	}

	/**
	 * The message body is read as a list in a fixed order: item 0 is the job ID as ASCII, item 1
	 * is the command code as U1, and for stop, cancel and abort item 2 is a parameter list.
	 */
	@SECSSFHandler(stream=16, function=27) 
	public void handleS16F27_CtrlJobCommand(SECS2Message message) {		
		
		boolean atLeastOneRequestFailed = false;
		E5List listOfRequestErrors = new E5List();
		
		E5List e5List1 = (E5List)(message.getDataItem()); 
		
		List<DataItem> ctrlJobDataItems = e5List1.getDataItems();
		
		E5Ascii e5CtrlJobID = (E5Ascii) ctrlJobDataItems.get(0);
		String ctrlJobID = (String) ParameterConverter.getValueFromDataItem(e5CtrlJobID);
		ControlJob controlJob = (ControlJob) contextStore.getObjectsByTypeAndID(ObjectType.ControlJob, ctrlJobID);

		// An ID that no stored ControlJob has is answered with UnknownObjectInstance before the
		// command is decoded.
		if(controlJob == null){		
			performErrorReply(message, SECSErrorCode.UnknownObjectInstance);
			return;
		}
		
		E5U1 e5CtrlJobCommand = (E5U1) ctrlJobDataItems.get(1);
		Short command = (Short) ParameterConverter.getValueFromDataItem(e5CtrlJobCommand);
		CtrlJobCommand ctrlJobCommand = CtrlJobCommand.getCtrlJobCommand(command);
		// A command code that getCtrlJobCommand does not recognise returns null, which is answered
		// with ParametersImproperlySpecified.
		if(ctrlJobCommand == null){			
			performErrorReply(message, SECSErrorCode.ParametersImproperlySpecified);
			return;
		}
		
		switch(ctrlJobCommand)
		{
			
			// Start is accepted only while the job is in WAITING_FOR_START and only if
			// changeCtrlJobState reports success. In any other state, or if the change is refused,
			// the reply is CommandNotValidForCurrentState.
			case CJStart :
				boolean performStart = false;
				if(controlJob.getCtrlJobState().equals(CtrlJobState.WAITING_FOR_START)){
					boolean changeCtrlJobState = controlJob.changeCtrlJobState(CtrlJobState.EXECUTING);	
					if(changeCtrlJobState){
						performStart = true;
					}
				}
				replyStateChange(message, performStart);
				return;
			
			case CJCancel: //Abort, Stop, Cancel all similar
			case CJStop:
			case CJAbort:	
			
				CtrlJobCommandAction ctrlJobCommandAction = null;
				E5List e5List2 = (E5List) ctrlJobDataItems.get(2);
				List<DataItem> commandDataItems = e5List2.getDataItems();
				
				// The parameter list must hold exactly two items, the name and then the value. A
				// list of 0, 1 or 3 items is rejected before either item is read.
				if(commandDataItems.size() != 2){
					performErrorReply(message, SECSErrorCode.InsufficientParametersSpecified);
					return;
				}
				
				ctrlJobCommandAction = checkcommandDataItems(commandDataItems);			
				
				if(ctrlJobCommandAction == null){
					performErrorReply(message, SECSErrorCode.ParametersImproperlySpecified);
					return;
				}			
				
				// The target state depends on the job's super state, not its exact state. A job
				// under QUEUED goes to NO_STATE and one under ACTIVE goes to COMPLETED. The
				// command and action go with the change so the overload of
				// onControlJobStateChanged that takes them can choose the event.
				CtrlJobState superStateFromState = CtrlJobState.getSuperStateFromState(controlJob.getCtrlJobState());
				switch(superStateFromState)
				{		
					case QUEUED:
						replyStateChange(message, controlJob.changeCtrlJobState(CtrlJobState.NO_STATE,ctrlJobCommand,ctrlJobCommandAction));
						return;
						
					case ACTIVE:
						replyStateChange(message, controlJob.changeCtrlJobState(CtrlJobState.COMPLETED,ctrlJobCommand,ctrlJobCommandAction));
						return;
	
					case COMPLETED:
					default:
						performErrorReply(message, SECSErrorCode.CommandNotValidForCurrentState);
						return;
				}
				
			default:
				break;
		}	
	}

	/**
	 * S16F28: accepted when the control job changed its state, otherwise CommandNotValidForCurrentState.
	 */
	private void replyStateChange(SECS2Message message, boolean stateChanged) {
		if(stateChanged){
			sendReply(message, false, new E5List());
		}
		else{
			performErrorReply(message, SECSErrorCode.CommandNotValidForCurrentState);
		}
	}

	/**
	 * Returns null, which the caller reports as ParametersImproperlySpecified, in two cases: when
	 * the first item is not the name Action in any letter case, or when the value code is unknown.
	 * For example, ("ACTION", n) is resolved through getCtrlJobCommandAction(n), while ("Mode", n)
	 * returns null without reading the second item.
	 */
	private CtrlJobCommandAction checkcommandDataItems(List<DataItem> commandDataItems) {
		CtrlJobCommandAction result = null;
		E5Ascii e5Action = (E5Ascii) commandDataItems.get(0);
		String action = (String) ParameterConverter.getValueFromDataItem(e5Action);
		if(action.equalsIgnoreCase("Action")){
			E5U1 e5ActionValue  = (E5U1) commandDataItems.get(1);
			Short actionValue = (Short) ParameterConverter.getValueFromDataItem(e5ActionValue);
			result = CtrlJobCommandAction.getCtrlJobCommandAction(actionValue);
		}
		return result;
	}

	@Override
	public void onControlJobCreated(ControlJob controlJob) {
	}

	@Override
	public void onControlJobDestroyed(ControlJob controlJob) {
	}
	
	/**
	 * The variable cache is updated before the event is created, so the job's ID and new state are
	 * already stored when createUpcomingEventForStateTransition receives the full transition list
	 * along with the previous and current state.
	 */
	@Override
	public void onControlJobStateChanged(ControlJob controlJob) {

		CtrlJobState from = controlJob.getPreviousCtrlJobState();
		CtrlJobState to = controlJob.getCtrlJobState();
		
		updateVariableCacheCtrlJob(controlJob);
		
		this.createUpcomingEventForStateTransition(E94_ControlJobStateTransitions.values(), from, to);
	}
	

	@Override
	public void onControlJobStateChanged(ControlJob controlJob, CtrlJobCommand ctrlJobCommand,
			CtrlJobCommandAction ctrlJobCommandAction) {
		
		CtrlJobState from = controlJob.getPreviousCtrlJobState();
		CtrlJobState to = controlJob.getCtrlJobState();	
		
		updateVariableCacheCtrlJob(controlJob);
		
		// The Queued2NoState event is created before destroy is called, while the job still
		// exists.
		if(to.equals(CtrlJobState.NO_STATE)){
			this.createAdditonalUpcomingEvent(E94_Events_ControlJobState.Queued2NoState);
			controlJob.destroy();
		}
		
		// Only CJStop and CJAbort add a completion event here. A CJCancel that reaches COMPLETED
		// adds no extra event in this method.
		if(to.equals(CtrlJobState.COMPLETED)){
			if(ctrlJobCommand.equals(CtrlJobCommand.CJStop)){
				this.createAdditonalUpcomingEvent(E94_Events_ControlJobState.Active2Completed_Stop);
			}
			else if(ctrlJobCommand.equals(CtrlJobCommand.CJAbort)){
				this.createAdditonalUpcomingEvent(E94_Events_ControlJobState.Active2Completed_Abort);
			}
		}
	}
	
	/**
	 * The state is stored as its getValue() result, not as the enum constant.
	 */
	private void updateVariableCacheCtrlJob(ControlJob controlJob){
		updateParameter(E94_Variables.CtrlJobID, controlJob.getObjectID());
		updateParameter(E94_Variables.CtrlJobState, controlJob.getCtrlJobState().getValue());
	}

	/**
	 * Replaces the base CAACK reply with a boolean acknowledgement. Any failure gives {false,
	 * errors}, and success gives {true, {}} with an empty error list.
	 */
	@Override
	protected E5List constructReplyMessage(
			boolean atLeastOneRequestFailed, E5List listOfRequestErrors) {
		
		E5List replyMessage = null;
		
		if(atLeastOneRequestFailed){
			E5Boolean acka = new E5Boolean(false);
			replyMessage = new E5List(acka,listOfRequestErrors);
		}
		else{
			E5Boolean acka = new E5Boolean(true);
			replyMessage = new E5List(acka,new E5List());
		}
		
		return replyMessage;
	}
}
