/*
 * Callbacks that ControlJob makes to observers on creation, destruction and state changes; the
 * second overload also carries the command and action behind the change.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;

@ObjectListener
public interface ICtrlJobListener {

	public void onControlJobCreated(ControlJob controlJob);
	public void onControlJobDestroyed(ControlJob controlJob);
	public void onControlJobStateChanged(ControlJob controlJob);
	public void onControlJobStateChanged(ControlJob controlJob, CtrlJobCommand ctrlJobCommand, CtrlJobCommandAction ctrlJobCommandAction);

}
