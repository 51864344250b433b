package de.melletor.eiframe.session.dcp;

/**
 * The DCP message ids. A message id is unique only within its package (see {@link DCPPackageID}),
 * so several names share one value.
 */
public enum DCPMessageID {
	/** default message */
	Zero(0),
	/** P0: status of the PLC, e.g. buffer overflows */
	Status(2),

	/** P3M0 */
	AreYouThere(0),
	/** P3M1 */
	RequestCommunicationState(1),
	/** P3M1 */
	CommunicationState(1),
	/** P3M2 */
	RequestControlState(2),
	/** P3M2 */
	ControlState(2),
	/** P3M3 */
	RequestEnableSpooling(3),
	/** P3M4 */
	TerminalService(4),

	/** P6M3 */
	RequestRecipeSend(3),
	/** P6M4 */
	RequestRecipe(4),
	/** P6M5 */
	RequestRecipeDelete(5),

	/* E87 package: notifications from the PLC */
	NotificationCarrierPlaced(1),
	NotificationCarrierRemoved(2),
	NotificationCarrierClamped(3),
	NotificationCarrierUnclamped(4),
	NotificationCarrierDockedAndOpened(5),
	NotificationCarrierClosedAndUndocked(6),
	NotificationCarrierOpened(7),
	NotificationCarrierClosed(8),
	NotificationCarrierIDRead(9),
	NotificationSlotMapRead(10),
	NotificationCarrierProcessed(11),
	NotificationCarrierLocationChanged(12),
	NotificationCIDReaderEnabled(13),
	NotificationBypassCIDReader(14),
	NotificationCarrierAccessingStateChanged(15),
	NotificationCarrierIDStateChanged(16),
	NotificationCarrierSlotMapStateChanged(17),
	NotificationLoadPortTransferStateChanged(18),
	NotificationLoadPortAccessModeChanged(19),
	NotificationLoadPortReservationStateChanged(20),
	NotificationLoadPortCarrierAssociationStateChanged(21),
	/* E87 package: requests */
	RequestCarrierRemove(31),
	RequestCarrierUnclamp(32),
	RequestCarrierDockAndOpen(33),
	RequestCarrierCloseAndUndock(34),
	RequestCarrierIDRead(35),
	RequestSlotMapRead(36),
	RequestCarrierProcess(37),
	RequestCarrierStruct(38),
	RequestLoadPortStruct(39),
	RequestLoadPortAccessModeChange(40),
	RequestBypassCIDReader(41),
	/* E87 package: responses */
	ResponseLoadPortStruct(51),
	ResponseCarrierStruct(52),

	/* E90 package */
	NotificationSubstrateIDRead(1),
	NotificationSubstrateMoveOntoLocation(2),
	NotificationSubstrateMoveOffLocation(3),
	NotificationSubstrateMoveIntoCarrier(4),
	NotificationSubstrateMoveFromCarrier(5),
	NotificationSubstrateTransportStateChanged(6),
	NotificationSubstrateProcessingStateChanged(7),
	NotificationSubstrateIDStateChanged(8),
	NotificationSubstrateLocationStateChanged(9),
	NotificationSIDReaderEnabled(10),
	RequestSubstrateProcessingStateChange(31);

	private final long value;

	DCPMessageID(long value) {
		this.value = value;
	}

	/**
	 * @return the message id as sent on the wire
	 */
	public long getValue() {
		return value;
	}
}
