/*
 * Bridges process program traffic between PLCs speaking DCP package ProcessProgram and an MES
 * speaking SECS stream 7, backed by an IEPPD store and a folder observer that watches it. A PLC
 * upload runs P6M3, then S7F1 with ppid and length, S7F2 grant, S7F3 with ppid and body, S7F4 ack,
 * and ends in DCP message 3 with a status to all PLCs; a PLC download runs P6M4, then S7F5, S7F6,
 * a write to the store, and DCP message 4. Host-initiated S7F1, S7F3, S7F5, S7F17 and S7F19 are
 * answered from the store and from ppListCache. ppListCache changes only in the folder observer
 * callbacks, which also announce additions and deletions to the PLCs as DCP messages 1 and 2 and
 * raise the ProcessProgramChanged event. One upload and one download can be pending at a time,
 * each held in fields and guarded by a timer whose expiry reports failure; setContext must run
 * before any handler because it creates the cache.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedEventNames;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.channel.secs.e30.processProgram.IEPPD;
import de.melletor.eiframe.plc.channel.secs.e30.processProgram.ProcessProgramState;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.util.folderObserver.IFolderObserver;
import de.melletor.eiframe.plc.util.folderObserver.IFolderObserverNotifier;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Integer;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ProcessProgramHandler
	extends AbstractSECSHandler
	implements IFolderObserverNotifier, ITimerExpiredListener
{
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Timer id started after S7F1 and started again after S7F3, so it covers the wait for S7F2 and
	 * then for S7F4; it is cancelled on an S7F2 rejection or on S7F4.
	 */
	private final String S7F3TimeoutTimer = "S7F3TimeoutTimer";
	/**
	 * Timer id for the wait on S7F6 after a P6M4 request; cancelled in handleSECSMessageS7F6, and
	 * its expiry reports failure as DCP message 4.
	 */
	private final String S7F5TimeoutTimer = "S7F5TimeoutTimer";
	/**
	 * One timeout value passed to timerController for both timers.
	 */
	private int t3Timeout = 5000;
	/**
	 * Ppids currently in the store, changed only by onFileAdded and onFileDeleted; a
	 * CopyOnWriteArrayList, so the loops in onConnectedToPLC and S7F19 iterate over a snapshot
	 * while observer callbacks add or remove entries.
	 */
	private List<String> ppListCache;
	/**
	 * Store for process program bodies, read, written and deleted by the handlers; null when the
	 * channel context supplies none.
	 */
	private IEPPD eppd = null;
	private IFolderObserver folderObserver = null;
	/**
	 * ppBodyToMES and ppidToMES hold the single upload to MES in progress; both are set in P6M3
	 * and cleared by resetPPSendToMES, and S7F2 is acted on only while both are non-null.
	 */
	private byte[] ppBodyToMES = null;
	private String ppidToMES = null;
	/**
	 * Non-null while an S7F6 answer to our S7F5 is awaited; set in P6M4 and cleared when S7F6 is
	 * processed or the S7F5 timer expires.
	 */
	private String ppidRequestedFromPLC = null;

	/**
	 * Resyncs one PLC that just connected: sends that stack a DCP message 2 with an empty ppid,
	 * then replays each cached ppid to that stack only as a DCP message 1.
	 */
	@Override
	public void onConnectedToPLC(String stackName, String plcSoftwareVersion)
	{
		sendPPDeletedToPLC("", stackName);
		for (String ppid : ppListCache)
		{
			sendPPAddedToPLC(ppid, stackName);
		}
	}

	// jumplabel DCP -> SECS
	/** Message: P6M3 **************************************************************** */
	@DCPPMHandler(
		packageID = DCPPackageID.ProcessProgram,
		messageID = DCPMessageID.RequestRecipeSend
	)
	public void handleDCPMessageP6M3(DCPMessage receivedDCPMessage)
	{
		// Don't check the type. In the worst case the variable is null and we
		// return there.
		// packageID and messageID are already checked by the dispatcher
		if (receivedDCPMessage.getVariable(-601L) == null)
		{
			// Without the ppid variable -601 nothing is sent back to the PLC.
			return;
		}

		// Kept in a field because the S7F2, S7F4 and timer paths report their result under this
		// ppid.
		ppidToMES = ((DCPStringVariable)receivedDCPMessage.getVariable(-601L)).getValue();

		// Don't send process program to mes when not connected
		boolean denyP6M3 = false;

		// Process program exists?
		if (!ppListCache.contains(ppidToMES))
		{
			log.warn("Process program does not exist");
			denyP6M3 = true;
		}
		else
		{
			try
			{
				// The body is read now so its length goes into S7F1 and the same bytes are sent
				// later in S7F3.
				ppBodyToMES = eppd.getProcessProgramAsByteArray(ppidToMES);
			}
			catch (IOException e)
			{
				log.error("Failure while reading recipe from directory", e);
				denyP6M3 = true;
			}
		}

		// All checks run even after an earlier one failed; any failure leads to one denial.
		if (!toMesLayer.isConnected())
		{
			log.warn("Not connected to MES. Process program will not be send");
			denyP6M3 = true;
		}

		// Denial goes to every PLC as DCP message 3 with -601 echoing the ppid and -602 set to 1;
		// no SECS message is sent.
		if (denyP6M3)
		{
			List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
			dcpVariables.add(new DCPStringVariable(-601L, ppidToMES));
			dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)1)));
			DCPDataMessage dcpMessage =
					new DCPDataMessage(
							protocolAndApplicationVersion,
							DCPPackageID.ProcessProgram,
							3L,
							dcpVariables
					);
			sendToAllPLCs(dcpMessage);
			return;
		}
		else
		{
			// Translate dcp message to secs message
			E5List e5List = new E5List(new E5Ascii(ppidToMES, Charset.forName("US-ASCII")), new E5U4(ppBodyToMES.length));
			// S7F1 asks MES for permission to send, e.g. ppid "P1" with a 2048-byte body gives a
			// list of ASCII "P1" and U4 2048.
			SECS2Message secs2Message = new SECS2Message(7, 1, e5List, 1);

			sendPrimary(secs2Message);
			// If S7F2 does not arrive before the timer expires, onTimerExpired reports failure and
			// clears the upload state.
			startS7F3TimeoutTimer();
		}
	}

	// jumplabel DCP -> SECS
	/** Message: P6M4 **************************************************************** */
	@DCPPMHandler(
		packageID = DCPPackageID.ProcessProgram,
		messageID = DCPMessageID.RequestRecipe
	)
	public void handleDCPMessageP6M4(DCPMessage receivedDCPMessage)
	{
		// Don't check the type. In the worst case the variable is null and we
		// return there.
		// packageID and messageID are already checked by the dispatcher
		if (receivedDCPMessage.getVariable(-601L) == null)
		{
			return;
		}

		// Remembered so S7F6 can be matched against it and the reply to the PLCs names it.
		ppidRequestedFromPLC = ((DCPStringVariable)receivedDCPMessage.getVariable(-601L)).getValue();

		// Don't request process program from mes when not connected
		boolean denyP6M3 = false;

		// Unlike P6M3 there is no cache check here, because the program is fetched from MES.
		if (!toMesLayer.isConnected())
		{
			denyP6M3 = true;
		}

		// Denial is reported as DCP message 4 with status 1.
		if (denyP6M3)
		{
			List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
			dcpVariables.add(new DCPStringVariable(-601L, ppidRequestedFromPLC));
			dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)1)));
			DCPDataMessage dcpMessage =
					new DCPDataMessage(
							protocolAndApplicationVersion,
							DCPPackageID.ProcessProgram,
							4L,
							dcpVariables
					);
			// TODO send to all plcs or unicast?
			sendToAllPLCs(dcpMessage);
		}
		else
		{
			// Translate dcp message to secs message
			SECS2Message secs2Message = new SECS2Message(7, 5, new E5Ascii(ppidRequestedFromPLC, Charset.forName("US-ASCII")), 1);
			// S7F5 asks MES for the body of this ppid; the S7F5 timer limits how long
			// handleSECSMessageS7F6 is awaited.
			sendPrimary(secs2Message);
			timerController.start(S7F5TimeoutTimer, t3Timeout, this);
		}
	}

	// jumplabel DCP -> SECS
	/** Message: P6M5 **************************************************************** */
	@DCPPMHandler(
		packageID = DCPPackageID.ProcessProgram,
		messageID = DCPMessageID.RequestRecipeDelete
	)
	public void handleDCPMessageP6M5(DCPMessage receivedDCPMessage)
	{
		if (receivedDCPMessage.getVariable(-601L) == null)
		{
			// Without the ppid variable no result is sent.
			return;
		}
		String ppid = ((DCPStringVariable)receivedDCPMessage.getVariable(-601L)).getValue();

		boolean failure = false;
		// An empty ppid is refused before the file-name check because isPPIDAValidFileName accepts
		// an empty string.
		if (ppid.length() == 0)
		{
			log.warn("Received empty ppid from plc");
			failure = true;
		}
		else if (!isPPIDAValidFileName(ppid))
		{
			log.warn(ppid + " is not a vaild file name");
			failure = true;
		}

		// On success -601 and -602 are filled with status 0; every failure path adds them with
		// status 1 instead, so exactly one pair is sent.
		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		if (!failure)
		{
			try
			{
				// ppListCache is not updated here; it changes only through onFileDeleted.
				eppd.deletePP(ppid);
				dcpVariables.add(new DCPStringVariable(-601L, ppid));
				dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)0)));
			}
			catch (IOException e)
			{
				failure = true;
				log.error("Failure while deleting process program " + ppid);
			}
		}

		if (failure)
		{
			dcpVariables.add(new DCPStringVariable(-601L, ppid));
			dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)1)));
		}

		// The result always goes to all PLCs as DCP message 5.
		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.ProcessProgram, 5L, dcpVariables);
		sendToAllPLCs(dcpMessage);
	}

	// jumplabel SECS -> DCP
	/** Message: S7F1 **************************************************************** */
	@SECSSFHandler(stream = 7,
		function = 1)
	public void handleSECSMessageS7F1(SECS2Message message)
		throws Exception
	{
		// Replies with one binary byte: 4 when not connected to all PLCs, 1 for a ppid already
		// cached, 3 for an invalid file name, 2 when the announced length exceeds free disk space,
		// 0 otherwise; the checks run in this order and the first hit decides.
		if (!isConnectedToAllPLCs())
		{
			log.warn("Not connected to PLC. Try again later.");
			sendReply(new E5Binary(new byte[] {4}), message);
			return;
		}

		// SECS message to variables
		E5List content = (E5List)message.getDataItem();
		String ppid = ((E5Ascii)content.getDataItems().get(0)).getRawString();
		// The length is only compared with free disk space and nothing is reserved, so a later
		// S7F3 repeats the checks.
		long length = ((E5Integer)content.getDataItems().get(1)).longValue();

		// Check if already have a process program with this ppid
		if (ppListCache.contains(ppid))
		{
			log.warn("Already have a process program with the ppid " + ppid);
			sendReply(new E5Binary(new byte[] {1}), message);
			return;
		}

		// Check ppid is a valid file name
		if (!isPPIDAValidFileName(ppid))
		{
			log.warn(ppid + " is not a vaild file name");
			sendReply(new E5Binary(new byte[] {3}), message);
			return;
		}

		// Check free disk space
		if (length > eppd.getFreeDiskSpace())
		{
			log.warn("Not enough free disk space available");
			sendReply(new E5Binary(new byte[] {2}), message);
			return;
		}

		// PPID OK
		sendReply(new E5Binary(new byte[] {0}), message);
	}

	/**
	 * Accepts only a bare file name: with separator "/" the input "a/b" fails the first test, "."
	 * and ".." fail the second, and otherwise new File(ppid).getName() must equal the input, e.g.
	 * on Windows the separator is "\" yet "a/b" gives "b" and is refused. An empty string passes,
	 * so callers test emptiness themselves.
	 */
	private boolean isPPIDAValidFileName(String ppid)
	{
		if (ppid.contains(File.separator)) return false;
		if (ppid.equals(".") || ppid.equals("..")) return false;

		// The ppid must be a plain file name without any path component
		File file = new File(ppid);
		return file.getName().equals(ppid);
	}

	// jumplabel SECS -> DCP
	/** Message: S7F2 **************************************************************** */
	@SECSSFHandler(stream = 7,
		function = 2)
	public void handleSECSMessageS7F2(SECS2Message message)
	{
		// Only meaningful after P6M3 sent S7F1; otherwise the message is logged and dropped.
		if (ppBodyToMES != null && ppidToMES != null)
		{
			// PPGNT is the first data byte; any value above 0 is a rejection, 0 lets the body be
			// sent.
			short ppgnt = (short)((E5Binary)message.getDataItem()).getRawDataByte()[0];
			if (ppgnt > 0)
			{
				log.info("MES rejected S7F1 for ppid " + ppidToMES + " with PPGNT=" + ppgnt);
				List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
				dcpVariables.add(new DCPStringVariable(-601L, ppidToMES));
				dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)1)));
				DCPDataMessage dcpMessage =
						new DCPDataMessage(
								protocolAndApplicationVersion,
								DCPPackageID.ProcessProgram,
								3L,
								dcpVariables
						);
				sendToAllPLCs(dcpMessage);

				// Clearing the upload and cancelling the timer keeps onTimerExpired from reporting
				// the same failure again.
				resetPPSendToMES();
				timerController.cancel(S7F3TimeoutTimer);
				return;
			}

			// start sending process program to mes
			log.info("About to send procress program " + ppidToMES + " to MES");
			// S7F3 carries the body read in P6M3; the timer is started again so the wait now
			// covers S7F4.
			E5List e5List = new E5List(new E5Ascii(ppidToMES, Charset.forName("US-ASCII")), new E5Binary(ppBodyToMES));
			SECS2Message secs2Message = new SECS2Message(7, 3, e5List, 1);
			sendPrimary(secs2Message);
			startS7F3TimeoutTimer();
		}
		else
		{
			log.warn("Received not expected S7F2!");
		}
	}

	// jumplabel SECS -> DCP
	/** Message: S7F3 **************************************************************** */
	@SECSSFHandler(stream = 7,
		function = 3)
	public void handleSECSMessageS7F3(SECS2Message message)
	{
		// Every refusal replies ACKC7 1, whether not connected, duplicate ppid, bad name, too
		// large or a write failure; 0 is sent only after addPP succeeds.
		if (!isConnectedToAllPLCs())
		{
			log.warn("Not connected to PLC. Permission not granted.");
			sendReply(new E5Binary(new byte[] {1}), message);
			return;
		}

		E5List e5List = (E5List)message.getDataItem();
		String ppid = ((E5Ascii)e5List.getDataItems().get(0)).getRawString();
		byte[] ppBody = ((E5Binary)e5List.getDataItems().get(1)).getRawDataByte();
		// Check if already have a process program with this ppid
		if (ppListCache.contains(ppid))
		{
			log.warn("Already have a process program with the ppid " + ppid);
			sendReply(new E5Binary(new byte[] {1}), message);
			return;
		}

		// Check ppid is a valid file name
		if (!isPPIDAValidFileName(ppid))
		{
			log.warn(ppid + " is not a vaild file name");
			sendReply(new E5Binary(new byte[] {1}), message);
			return;
		}

		// Check free disk space
		if (ppBody.length > eppd.getFreeDiskSpace())
		{
			log.warn("Not enough free disk space available");
			sendReply(new E5Binary(new byte[] {1}), message);
			return;
		}

		try
		{
			// The new ppid reaches ppListCache and the PLCs only through onFileAdded.
			eppd.addPP(ppid, ppBody);
		}
		catch (IOException e)
		{
			log.error("Failure while writing pp to disk", e);
			sendReply(new E5Binary(new byte[] {1}), message);
			return;
		}
		sendReply(new E5Binary(new byte[] {0}), message);
	}

	// jumplabel SECS -> DCP
	/** Message: S7F4 **************************************************************** */
	@SECSSFHandler(stream = 7,
		function = 4)
	public void handleSECSMessageS7F4(SECS2Message message)
	{
		// ACKC7 0 maps to status 0 and any other value to 1, sent as DCP message 3 under
		// ppidToMES.
		short ackc7 = (short)((E5Binary)message.getDataItem()).getRawDataByte()[0];

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		if (ackc7 == 0)
		{
			dcpVariables.add(new DCPStringVariable(-601L, ppidToMES));
			dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)0))); // No error
		}
		else
		{
			dcpVariables.add(new DCPStringVariable(-601L, ppidToMES));
			dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)1))); // Error
		}
		DCPDataMessage dcpMessage =
				new DCPDataMessage(
						protocolAndApplicationVersion,
						DCPPackageID.ProcessProgram,
						3L,
						dcpVariables
				);
		sendToAllPLCs(dcpMessage);

		// Ends the upload; clearing state and cancelling the timer keeps onTimerExpired from
		// sending a second result.
		resetPPSendToMES();
		timerController.cancel(S7F3TimeoutTimer);
	}

	// jumplabel SECS -> DCP
	/** Message: S7F5 **************************************************************** */
	@SECSSFHandler(stream = 7,
		function = 5)
	public void handleSECSMessageS7F5(SECS2Message message)
	{
		// Served from the store without involving the PLCs: an unknown ppid or a read error
		// replies an empty list, otherwise a list of the ASCII ppid and the binary body.
		String ppid = ((E5Ascii)message.getDataItem()).getRawString();

		// Is ppid known in cache?
		if (!ppListCache.contains(ppid))
		{
			log.warn("A process program with the ppid " + ppid + " does not exist. Request denied");
			sendReply(new E5List(), message); // Empty list
			return;
		}

		// Get process program body from eppd
		byte[] ppBody = null;
		try
		{
			ppBody = eppd.getProcessProgramAsByteArray(ppid);
		}
		catch (IOException e)
		{
			log.error("Failure while reading process program " + ppid + " from eppd. Process program request denied");
			sendReply(new E5List(), message); // Empty list
			return;
		}

		// Prepare body
		E5List e5List = new E5List(new E5Ascii(ppid, Charset.forName("US-ASCII")), new E5Binary(ppBody));
		sendReply(e5List, message);
	}

	// jumplabel SECS -> DCP
	/** Message: S7F6 **************************************************************** */
	@SECSSFHandler(stream = 7,
		function = 6)
	public void handleSECSMessageS7F6(SECS2Message message)
	{
		// Get ppid and ppBody from message
		E5List content = (E5List)message.getDataItem();

		// Check if received S7F6 was expected
		if (ppidRequestedFromPLC == null)
		{
			// Without a pending P6M4 request the reply is ignored.
			log.warn("Received unexpected S7F6");
			return;
		}
		// Cancelled first so the timer cannot report failure while this reply is handled.
		timerController.cancel(S7F5TimeoutTimer);

		// A zero-length list: the host denies the request
		boolean failed = content.getDataItems().isEmpty();
		// Both items are read only for a non-empty list; for an empty one ppid and ppBody stay
		// null and the branches below never touch them.
		String ppid = failed ? null : ((E5Ascii)content.getDataItems().get(0)).getRawString();
		byte[] ppBody = failed ? null : ((E5Binary)content.getDataItems().get(1)).getRawDataByte();

		// Outcome order is host denial, not enough space, ppid match then write, otherwise
		// mismatch; every failure ends as DCP message 4 with status 1.
		if (failed)
		{
			log.warn("Host denied the process program " + ppidRequestedFromPLC);
		}
		// Free disk space enough?
		else if (eppd.getFreeDiskSpace() < ppBody.length)
		{
			log.warn("Cannot write process program to disk. Not enough space availiable");
			failed = true;
		}
		// Is ppid the same as ppid in P6M4
		else if (ppid.equals(ppidRequestedFromPLC))
		{
			try
			{
				eppd.addPP(ppid, ppBody);
			}
			catch (IOException e)
			{
				failed = true;
				log.error("Failed writing process program to disk");
			}
		}
		else
		{
			log.warn("Requested process program name " + ppidRequestedFromPLC + " does not match with the name of the received process program name " + ppid);
			failed = true;
		}

		if (failed)
		{
			List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
			dcpVariables.add(new DCPStringVariable(-601L, ppidRequestedFromPLC));
			dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)1)));
			DCPDataMessage dcpMessage =
					new DCPDataMessage(
							protocolAndApplicationVersion,
							DCPPackageID.ProcessProgram,
							4L,
							dcpVariables
					);
			sendToAllPLCs(dcpMessage);
		}
		else
		{
			List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
			dcpVariables.add(new DCPStringVariable(-601L, ppidRequestedFromPLC));
			dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)0))); // No error
			DCPDataMessage dcpMessage =
					new DCPDataMessage(
							protocolAndApplicationVersion,
							DCPPackageID.ProcessProgram,
							4L,
							dcpVariables
					);
			sendToAllPLCs(dcpMessage);
		}

		// Cleared on every path after the result is sent, so a repeated S7F6 is logged as
		// unexpected.
		ppidRequestedFromPLC = null;
	}

	// jumplabel SECS -> DCP
	/** Message: S7F17 *************************************************************** */
	@SECSSFHandler(stream = 7,
		function = 17)
	public void handleSECSMessageS7F17(SECS2Message message)
	{
		String ppid;

		// ACKC7 1 for a missing PLC connection, a bad name or a delete failure; 0 once every
		// requested delete is done.
		if (!isConnectedToAllPLCs())
		{
			sendReply(new E5Binary(new byte[] {1}), message);
			log.warn("Received S7F17, but not connected to PLC. Delete process program will be rejected with ACKC7=1, \"Permission not granted\"");
			return;
		}

		E5List content = (E5List)message.getDataItem();

		// Empty list? --> delete all process programs
		if (content.dataLength() == 0)
		{
			log.info("Received S7F17 with an empty list. About to delete all process programs");

			// The empty-list case passes an empty ppid through the same delete, PLC notice and
			// event as a named ppid.
			ppid = "";
			try
			{
				eppd.deletePP(ppid);
				sendPPDeletedToAllPLCs(ppid);
				sendProcessProgramChangedEvent_DELETED(ppid);
			}
			catch (IOException e)
			{
				log.error("Failure while deleting all process programs", e);
				sendReply(new E5Binary(new byte[] {1}), message);
				return;
			}
		}
		else
		// List with ppid --> delete process program with given ppid
		{
			// Items are deleted one by one; on the first failure the reply is 1 and the loop
			// stops, but earlier items stay deleted and announced.
			for (DataItem dataItem : content.getDataItems())
			{
				ppid = ((E5Ascii)dataItem).getRawString();
				// Empty entries skip the name check and go to deletePP unchanged.
				if (ppid.length() > 0 && !isPPIDAValidFileName(ppid))
				{
					log.warn(ppid + " is not a vaild file name");
					sendReply(new E5Binary(new byte[] {1}), message);
					return;
				}
				try
				{
					eppd.deletePP(ppid);
					// The PLC notice and the event are sent here directly, in addition to the
					// observer callbacks.
					sendPPDeletedToAllPLCs(ppid);
					sendProcessProgramChangedEvent_DELETED(ppid);
				}
				catch (IOException e)
				{
					log.error("Could not delete processProgram " + ppid + " from eppd.", e);
					sendReply(new E5Binary(new byte[] {1}), message);
					return;
				}
			}
		}

		// no error
		sendReply(new E5Binary(new byte[] {0}), message);
	}

	/**
	 * The three event helpers write PPChangeName and PPChangeState into variableCache before
	 * creating ProcessProgramChanged, and differ only in the ProcessProgramState encoding written.
	 */
	private void sendProcessProgramChangedEvent_DELETED(String ppid)
	{
		variableCache.updateParameter(SECSReservedVariableNames.PPChangeName.toString(), ppid);
		variableCache.updateParameter(SECSReservedVariableNames.PPChangeState.toString(), Short.valueOf(ProcessProgramState.DELETED.getDcpEncoding()));
		secsChannel.createUpcomingEvent(SECSReservedEventNames.ProcessProgramChanged);
	}
	
	private void sendProcessProgramChangedEvent_CREATED(String ppid)
	{
		variableCache.updateParameter(SECSReservedVariableNames.PPChangeName.toString(), ppid);
		variableCache.updateParameter(SECSReservedVariableNames.PPChangeState.toString(), Short.valueOf(ProcessProgramState.CREATED.getDcpEncoding()));
		secsChannel.createUpcomingEvent(SECSReservedEventNames.ProcessProgramChanged);
	}
	
	private void sendProcessProgramChangedEvent_EDITED(String ppid)
	{
		variableCache.updateParameter(SECSReservedVariableNames.PPChangeName.toString(), ppid);
		variableCache.updateParameter(SECSReservedVariableNames.PPChangeState.toString(), Short.valueOf(ProcessProgramState.EDITED.getDcpEncoding()));
		secsChannel.createUpcomingEvent(SECSReservedEventNames.ProcessProgramChanged);
	}

	// jumplabel SECS -> DCP
	/** Message: S7F19 *************************************************************** */
	@SECSSFHandler(stream = 7,
		function = 19)
	public void handleSECSMessageS7F19(SECS2Message message)
	{
		// Lists every cached ppid as an ASCII item; an empty cache gives an empty list.
		E5List e5List = new E5List();
		for (String ppid : ppListCache)
		{
			e5List.addDataItem(new E5Ascii(ppid, Charset.forName("US-ASCII")));
		}
		sendReply(e5List, message);
	}

	@Override
	public void setContext(IChannelContext channelContext)
		throws InvalidConfigurationException
	{
		super.setContext(channelContext);
		// published by the channel (SECSChannel.setUpEPPD) when a process program management
		// configuration exists; the folder observer fills ppListCache from its polls
		eppd = (IEPPD)channelContext.getParameter(ChannelContextParameter.eppd);
		folderObserver = (IFolderObserver)channelContext.getParameter(ChannelContextParameter.folderObserver);
		// Created here, so every handler reading ppListCache needs setContext to have run;
		// registering only afterwards means observer callbacks never find it null.
		ppListCache = new CopyOnWriteArrayList<String>();
		// With no folder observer nothing is registered and the cache stays empty.
		if (folderObserver != null)
		{
			folderObserver.register(this);
		}
	}

	@Override
	public void start()
	{
		// Both eppd and the folder observer are required; if either is missing, or starting fails,
		// only an error is logged and the observer is not running.
		if (eppd == null || folderObserver == null)
		{
			log.error("Cannot start folder observer for process program management. EPPD or folder observer does not exist");
		}
		else
		{
			try
			{
				folderObserver.start();
			}
			catch (IOException e)
			{
				log.error("Process program managment cannot be activated. EPPD folder does not exist");
			}
		}
	}

	@Override
	public void stop()
	{
		if (eppd == null || folderObserver == null)
		{
			log.error("Cannot stop folder observer for process program management. EPPD or folder observer does not exist");
		}
		else
		{
			try
			{
				folderObserver.stop();
			}
			catch (InterruptedException e)
			{
				log.error("Unhandled exception", e);
			}
		}
	}

	@Override
	public void onFileAdded(String fileName, File file)
	{
		log.info("Process program " + fileName + " added in eppd.");
		// The cache is updated first so S7F19 and a reconnect replay see the new ppid; the PLC
		// notice needs all PLCs connected, but the SECS event is raised either way.
		ppListCache.add(fileName);
		if (isConnectedToAllPLCs()) sendPPAddedToAllPLCs(fileName);
		sendProcessProgramChangedEvent_CREATED(fileName);
	}

	@Override
	public void onFileChanged(String fileName, File file)
	{
		log.info("Process program " + fileName + " changed in eppd.");
		// The name is unchanged, so only the EDITED event is raised; neither the cache nor the
		// PLCs are updated.
		sendProcessProgramChangedEvent_EDITED(fileName);
	}

	@Override
	public void onFileDeleted(String fileName)
	{
		log.info("Process program " + fileName + " deleted from eppd.");
		// Same pattern as onFileAdded: remove from the cache, notify the PLCs only when all are
		// connected, always raise the event.
		ppListCache.remove(fileName);
		if (isConnectedToAllPLCs()) sendPPDeletedToAllPLCs(fileName);
		sendProcessProgramChangedEvent_DELETED(fileName);
	}

	private void sendPPDeletedToAllPLCs(String ppid)
	{
		sendPPDeletedToPLC(ppid, null);
	}

	/**
	 * Builds DCP message 2 carrying only the ppid; a null stackName broadcasts to all PLCs,
	 * otherwise only that stack receives it.
	 */
	private void sendPPDeletedToPLC(String ppid, String stackName)
	{
		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPStringVariable(-601L, ppid));
		DCPDataMessage dcpMessage =
				new DCPDataMessage(
						protocolAndApplicationVersion,
						DCPPackageID.ProcessProgram,
						2L,
						dcpVariables
				);
		if (stackName == null)
			sendToAllPLCs(dcpMessage);
		else
			sendToPLC(dcpMessage, stackName);
	}

	private void sendPPAddedToAllPLCs(String ppid)
	{
		sendPPAddedToPLC(ppid, null);
	}

	/**
	 * Mirror of sendPPDeletedToPLC using DCP message 1.
	 */
	private void sendPPAddedToPLC(String ppid, String stackName)
	{
		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPStringVariable(-601L, ppid));
		DCPDataMessage dcpMessage =
				new DCPDataMessage(
						protocolAndApplicationVersion,
						DCPPackageID.ProcessProgram,
						1L,
						dcpVariables
				);
		if (stackName == null)
			sendToAllPLCs(dcpMessage);
		else
			sendToPLC(dcpMessage, stackName);
	}

	@Override
	public void onTimerExpired(String timerId,
		Date started)
	{
		// S7F3 timer expiry fails the upload as DCP message 3 status 1 and clears its state; S7F5
		// expiry fails the download as DCP message 4 status 1 and clears ppidRequestedFromPLC so a
		// late S7F6 is ignored. Other ids do nothing.
		if (timerId.equals(S7F3TimeoutTimer))
		{
			List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
			dcpVariables.add(new DCPStringVariable(-601L, ppidToMES));
			dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)1)));
			DCPDataMessage dcpMessage =
					new DCPDataMessage(
							protocolAndApplicationVersion,
							DCPPackageID.ProcessProgram,
							3L,
							dcpVariables
					);
			sendToAllPLCs(dcpMessage);
			resetPPSendToMES();
		}
		else if (timerId.equals(S7F5TimeoutTimer))
		{
			List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
			dcpVariables.add(new DCPStringVariable(-601L, ppidRequestedFromPLC));
			dcpVariables.add(new DCPByteVariable(-602L, Short.valueOf((short)1)));
			DCPDataMessage dcpMessage =
					new DCPDataMessage(
							protocolAndApplicationVersion,
							DCPPackageID.ProcessProgram,
							4L,
							dcpVariables
					);
			sendToAllPLCs(dcpMessage);
			ppidRequestedFromPLC = null;
		}
	}

	private void startS7F3TimeoutTimer()
	{
		timerController.start(S7F3TimeoutTimer, t3Timeout, this);
	}

	private void resetPPSendToMES()
	{
		// With both cleared, a later S7F2 falls into the unexpected branch.
		ppidToMES = null;
		ppBodyToMES = null;
	}

	@Override
	public void onMESConnected()
	{
		// Drops any upload left from before this MES connection, so an S7F2 on the new connection
		// is not taken as its grant.
		super.onMESConnected();
		resetPPSendToMES();
	}

}
