/*
 * Names of the notifications the control state handler sends on state changes.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

public enum ControlStateHandlerNotifications {
    onControlStateChanged, onControlStateChangedFromPlc

}
