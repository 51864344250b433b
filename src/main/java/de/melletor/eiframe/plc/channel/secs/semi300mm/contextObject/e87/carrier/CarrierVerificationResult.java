/*
 * Names carrier verification outcomes, success or failure, from host or equipment.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

public enum CarrierVerificationResult {
  HostOK,
  HostFail,
  EquipmentOk,
  EquipmentFail;
}
