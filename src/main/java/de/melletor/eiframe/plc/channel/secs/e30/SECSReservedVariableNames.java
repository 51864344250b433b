/*
 * Gives each reserved GEM variable name a fixed numeric id, numbered 1 to 38 in declaration order.
 * getName returns the constant's name for lookups by name, and getId returns the number; for
 * example, Clock's id is used for the timestamp variable of internal event messages.
 */
package de.melletor.eiframe.plc.channel.secs.e30;

/**
 * Enum definition of the SECS Standard predefined reserved ECIDs. 
 *
 */
public enum SECSReservedVariableNames implements IReservedSECSNames{
	
	// ECID section of document SECS-II; E30: "Generic Equipment Model (GEM)"
	
	MDLN(1),
	SOFTREV(2),
	Clock(3),
	CommunicationState(4),
	ControlState(5),
	ProcessState(6),
	PreviousCommunicationState(7),
	PreviousControlState(8),
	PreviousProcessState(9),
	DefaultCommunicationState(10),
	DefaultControlState(11),
	DefaultOnlineSubstate(12),
	DefaultOfflineSubstate(13),
	AlarmID(14),
	AlarmText(15),
	AlarmCategory(16),
	SpoolingState(17),
	OverWriteSpool(18),
	MaxSpoolMessages(19),
	MaxSpoolTransmit(20),
	SpoolCountActual(21),
	SpoolCountTotal(22),
	EnableSpooling(23),
	SpoolFullTime(24),
	SpoolStartTime(25),
	EnableAlarmReportSend(26),
	TimeFormat(27),
	EstablishCommunicationsTimeout(28),
	Objspec(29),
	MaxTerminalMsgLength(30),
	LastChangedECID(31),
	PPChangeName(32),
	PPChangeState(33),
	AlarmsEnabled(34),
	AlarmsSet(35),
	EventsEnabled(36),
	PLCDiscBehaviour(37),
	EventTransactionId(38)
	;
	
	private int _id = 0;
	
	private SECSReservedVariableNames(int id){
		this._id = id;
	}

	@Override
	public String getName() {
		// Returns the exact constant identifier, such as "TimeFormat", so lookups by this name are
		// case-sensitive.
		return this.name();
	}
	
	/**
	 * Widens the int id to long; Clock.getId() returns 3.
	 */
	public long getId(){
		return this._id;
	}
	
	

}
