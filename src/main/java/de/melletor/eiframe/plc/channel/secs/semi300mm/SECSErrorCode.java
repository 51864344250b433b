/*
 * Lists SECS error codes, each pairing a fixed text with a numeric code. getErrorCode and
 * getErrorText expose the two values, and getErrorAsE5List packs them into a two-element SECS-II
 * list for a reply message. Codes fall into two blocks: a dense run from 0 to 50, and a second run
 * that starts at 0x8000.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm;

import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.nio.charset.Charset;

/**
 * SECS error codes with their error text.
 */
public enum SECSErrorCode {
  /**
   * NoError is code 0, so a caller testing for success can compare against this constant or
   * against an error code of zero.
   */
  NoError("No error", 0),
  UnknownObjectInObjectSpecifier("Unknown object in Object Specifier", 1),
  UnknownTargetObjectType("Unknown target object type", 2),
  UnknownObjectInstance("Unknown object instance", 3),
  UnknownAttributeName("Unknown attribute name", 4),
  ReadOnlyAttribute_AccessDenied("Read-only attribute - access denied", 5),
  UnknownObjectType("Unknown object type", 6),
  InvalidAttributeValue("Invalid attribute value", 7),
  SyntaxError("Syntax error", 8),
  VerificationError("Verification error", 9),
  ValidationError("Validation error", 10),
  ObjectIdentifierInUse("Object identifier in use", 11),
  ParametersImproperlySpecified("Parameters improperly specified", 12),
  InsufficientParametersSpecified("Insufficient parameters specified", 13),
  UnsupportedOptionRequested("Unsupported option requested", 14),
  Busy("Busy", 15),
  NotAvailableForProcessing("Not available for processing", 16),
  CommandNotValidForCurrentState("Command not valid for current state", 17),
  NoMaterialAltered("No material altered", 18),
  MaterialPartiallyProcessed("Material partially processed", 19),
  AllMaterialProcessed("All material processed", 20),
  RecipeSpecificationRelatedError("Recipe specification related error", 21),
  FailedDuringProcessing("Failed during processing", 22),
  FailedWhileNotProcessing("Failed while not processing", 23),
  FailedDueToLackOfMaterial("Failed due to lack of material", 24),
  JobAborted("Job aborted", 25),
  JobStopped("Job stopped", 26),
  JobCancelled("Job cancelled", 27),
  CannotChangeSelectedRecipe("Cannot change selected recipe", 28),
  UnknownEvent("Unknown event", 29),
  DuplicateReportID("Duplicate report ID", 30),
  UnknownDataReport("Unknown data report", 31),
  DataReportNotLinked("Data report not linked", 32),
  UnknownTraceReport("Unknown trace report", 33),
  DuplicateTraceID("Duplicate trace ID", 34),
  TooManyDataReports("Too many data reports", 35),
  SamplePeriodOutOfRange("Sample period out of range", 36), 
  GroupSizeToLarge("Group size to large", 37), 
  RecoveryActionCurrentlyInvalid("Recovery action currently invalid", 38),
  BusyWithAnotherRecoveryCurrentlyUnableToPerformTheRecovery("Busy with another recovery currently unable to perform the recovery", 39), 
  NoActiveRecoveryAction("No active recovery action", 40), 
  ExceptionRecoveryFailed("Exception recovery failed", 41), 
  ExceptionRecoveryAborted("Exception recovery aborted", 42), 
  InvalidTableElement("Invalid table element", 43), 
  UnknownTableElement("Unknown table element", 44), 
  CannotDeletePredefined("Cannot delete predefined", 45), 
  InvalidToken("Invalid token", 46), 
  InvalidParameter("Invalid parameter", 47), 
  LoadPortDoesNotExist("Load port does not exist", 48), 
  LoadPortAlreadyInUse("Load port already in use", 49), 
  MissingCarrier("Missing Carrier", 50), 
  
  /**
   * The second block starts at 0x8000 (32768) and counts up by one; 0x8003, for example, is 32771.
   */
  ActionWillBePerformedAtEarliestOpportunity("Action will be performed at earliest opportunity", 0x8000),
  ActionCanNotBePerformedNow("Action can not be performed now", 0x8001),
  ActionFailedDueToErrors("Action failed due to errors", 0x8002),
  InvalidCommand("Invalid command", 0x8003),
  ClientAlreadyConnected("Client Already Connected", 0x8004),
  
  DuplicateCliendID("Duplicate ClientID", 0x8005),
  InvalidClientType("Invalid ClientType", 0x8006),
  IncompatibleVersions("IncompatibleVersions", 0x8007),
  UnrecognizedClientID("Unrecognized ClientID (Client not currently connected)", 0x8008),
  Failed("Failed (Completed Unsuccessfully)", 0x8009),
  FailedUnsafe("Failed (Unsafe) \u0097 External intervention required", 0x800A),
  SensorDetectedObstacle("Sensor-Detected Obstacle", 0x800B),
  MaterialNotSent("Material Not Sent", 0x800C),
  MaterialNotReceived("Material Not Received", 0x800D),
  MaterialLost("Material Lost", 0x800E),
  HardwareFailure("Hardware Failure", 0x800F),
  TransferCancelled("Transfer Cancelled", 0x8010);
  
  
  
  /**
   * Both initial values are always overwritten by the constructor, so every constant carries the
   * text and code given in its declaration.
   */
  private String errorText = "";
  private int errorCode = 0;

  public String getErrorText() {
    return errorText;
  }

  public int getErrorCode() {
    return errorCode;
  }

  SECSErrorCode(String errorText, int errorCode) {
    this.errorText = errorText;
    this.errorCode = errorCode;
  }
  
  /**
   * Builds a list of exactly two items in fixed order: the code as an unsigned 4-byte value, then
   * the text as ASCII. For example, InvalidCommand yields U4 32771 followed by "Invalid command".
   * A new list is built on every call, so callers may change it freely.
   */
  public E5List getErrorAsE5List() {
    E5List result = new E5List();
    
    result.addDataItem(new E5U4(this.errorCode));
    result.addDataItem(new E5Ascii(this.errorText, Charset.forName("US-ASCII")));
    
    return result;
  }
}
