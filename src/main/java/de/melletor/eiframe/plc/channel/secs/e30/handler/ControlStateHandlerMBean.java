/*
 * Management view of the control state handler: it reads the current SECS control state and
 * requests an on-line or off-line change.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.plc.channel.secs.SECSControlState;
import de.melletor.eiframe.plc.channel.secs.SECSControlStateRequest;

public interface ControlStateHandlerMBean {

    void requestControlState(SECSControlStateRequest secsControlStateRequest);

    SECSControlState getSECSControlState();

}
