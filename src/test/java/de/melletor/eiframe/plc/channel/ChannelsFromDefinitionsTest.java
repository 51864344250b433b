package de.melletor.eiframe.plc.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.channel.opc.handler.OPC_ProcessDataHandler;
import de.melletor.eiframe.plc.channel.system.SystemChannel;
import de.melletor.eiframe.plc.configuration.ConfigurationBuilder;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.DCPStackTest;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPDWordVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPRealVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPWordVariable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connector's ConfigurationBuilder creates the channels of MESChannelsConfig.xml: NoSECS with
 * the OPC handler added, FILE and SYSTEM, each with its own settings file. A DCP stack plays the
 * PLC, a socket the OPC server.
 */
public class ChannelsFromDefinitionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The simulated PLC: events sent here reach the connector's channels.
	 */
	private ILayer plc;
	private List<IChannel> channels;
	private OPC_ProcessDataHandler opcHandler;
	private Socket opcServer;
	/**
	 * Log lines of SystemChannel, appended from logging threads and read by the test, so both
	 * sides lock on the list.
	 */
	private final List<String> log = new ArrayList<String>();

	private void write(String name, String content) throws Exception {
		try (FileWriter writer = new FileWriter(new File(folder.getRoot(), name))) {
			writer.write(content);
		}
	}

	@Before
	public void startConnector() throws Exception {
		// Free ports are taken for the PLC link and for the OPC handler's listening port.
		int plcPort = DCPStackTest.freePort();
		int opcPort = DCPStackTest.freePort();
		// The OPCStartByte positions pack the OPC data into 17 bytes. Lifebit is byte 0, Counter
		// (Int) bytes 1–2, Pieces (Word) 3–4, Total (DWord) 5–8, Temperature (Real) 9–12 and Lot
		// (String, size 4) 13–16. The tcp section makes the connector a client of the PLC stack.
		write("plc.xml", "<configurations><plcConfiguration plcSoftwareVersion='1.0.0.0' characterset='ISO-8859-1'>"
				+ "<Chamber chamberID='0' chamberName='PLC1' offset='0'><variables>"
				+ "<variable variableID='5' variableName='ControlState' variablePLCType='Byte' dataItemType='SV'/>"
				+ "<variable variableID='11' variableName='DefaultControlState' variablePLCType='Int' dataItemType='ECV' defaultValue='1'/>"
				+ "<variable variableID='27' variableName='TimeFormat' variablePLCType='Int' dataItemType='ECV' defaultValue='1'/>"
				+ "<variable variableID='28' variableName='EstablishCommunicationsTimeout' variablePLCType='Int' dataItemType='ECV' defaultValue='10'/>"
				+ "<variable variableID='30' variableName='MaxTerminalMsgLength' variablePLCType='DWord' dataItemType='ECV' defaultValue='80'/>"
				+ "<variable variableID='31' variableName='LastChangedECID' variablePLCType='DWord' dataItemType='DVVAL'/>"
				+ "<variable variableID='600' variableName='Lifebit' variablePLCType='Bool' dataItemType='SV'><custom name='OPCStartByte' value='0'/></variable>"
				+ "<variable variableID='101' variableName='Counter' variablePLCType='Int' dataItemType='SV'><custom name='OPCStartByte' value='1'/></variable>"
				+ "<variable variableID='102' variableName='Pieces' variablePLCType='Word' dataItemType='SV'><custom name='OPCStartByte' value='3'/></variable>"
				+ "<variable variableID='103' variableName='Total' variablePLCType='DWord' dataItemType='SV'><custom name='OPCStartByte' value='5'/></variable>"
				+ "<variable variableID='104' variableName='Temperature' variablePLCType='Real' dataItemType='SV' UOM='C'><custom name='OPCStartByte' value='9'/></variable>"
				+ "<variable variableID='105' variableName='Lot' variablePLCType='String' dataItemType='SV' stringSize='4'><custom name='OPCStartByte' value='13'/></variable>"
				+ "</variables><events><event eventID='44' eventName='ProcessData'/></events><alarms/><commands/></Chamber></plcConfiguration>"
				+ "<tcpMgrConfiguration stackName='PLC1'><connectionMode>CLIENT</connectionMode><remoteIPAddress>127.0.0.1</remoteIPAddress>"
				+ "<remotePort>" + plcPort + "</remotePort><socketReconnectWaitTime>1</socketReconnectWaitTime></tcpMgrConfiguration>"
				+ "<dcpSessionConfiguration stackName='PLC1'><ackTimeOut>5</ackTimeOut></dcpSessionConfiguration></configurations>");
		write("MESChannelsConfig.xml", "<configurations>"
				+ "<channelConfiguration className='de.melletor.eiframe.plc.configuration.channel.NoSecsChannel' channelName='NoSECS'>"
				+ "<handlers><handler className='de.melletor.eiframe.plc.channel.opc.handler.OPC_ProcessDataHandler' action='ADD'/></handlers>"
				+ "</channelConfiguration>"
				+ "<channelConfiguration className='de.melletor.eiframe.plc.channel.file.FileChannel' channelName='FILE'/>"
				+ "<channelConfiguration className='de.melletor.eiframe.plc.channel.system.SystemChannel' channelName='SYSTEM'/>"
				+ "</configurations>");
		// The handler listens on localPort, and the test socket connects to it as the OPC server.
		// The lifebit is the variable named Lifebit.
		write("OPC_Config.xml", "<configurations><opcSessionConfiguration><localPort>" + opcPort + "</localPort>"
				+ "<lifeBitInterval>60</lifeBitInterval><lifeBitName>Lifebit</lifeBitName></opcSessionConfiguration></configurations>");
		// The file name and lines are format strings. Argument 3 is the event ID, so event 44
		// gives P2M44.txt, "Event 44" and "End 44". In the data line, arguments 5, 7 and 8 render
		// as name, value and unit, as in "Temperature=1.0 C".
		write("FILE_Config.xml", "<configurations><fileChannelConfiguration stackName='FILE'>"
				+ "<rootFolder>" + new File(folder.getRoot(), "out").getAbsolutePath() + "</rootFolder><fileName>P2M%3$d.txt</fileName>"
				+ "<header>Event %3$d</header><data>%5$s=%7$s %8$s</data><footer>End %3$d</footer></fileChannelConfiguration></configurations>");
		// SystemChannel logs the FTP user set up here, and the first test looks for that line.
		write("SYSTEM_Config.xml", "<configurations><systemChannelConfiguration stackName='SYSTEM'><ftp port='2121'>"
				+ "<user name='plc' password='plc' writePermission='true' homeDir='ftp'/></ftp></systemChannelConfiguration></configurations>");

		// SystemChannel is set to INFO with the collecting appender attached before the channels
		// are built, so lines logged while building and starting are caught too.
		Logger systemLog = Logger.getLogger(SystemChannel.class);
		systemLog.setLevel(Level.INFO);
		systemLog.addAppender(new SystemChannelLog());
		plc = DCPStackTest.stack("PLC", "SERVER", plcPort);
		plc.connect();
		// buildProductiveConfiguration gets the path of plc.xml and null as its second argument.
		channels = new ConfigurationBuilder().buildProductiveConfiguration(new File(folder.getRoot(), "plc.xml").getPath(), null);
		for (IChannel channel : channels) {
			channel.start();
			for (IHandler handler : channel.getHandlers()) {
				if (handler instanceof OPC_ProcessDataHandler) {
					opcHandler = (OPC_ProcessDataHandler) handler;
				}
			}
		}
		// This waits up to 5 s for the connector's client link to reach the PLC stack.
		for (int i = 0; i < 100 && !plc.isConnected(); i++) {
			Thread.sleep(50);
		}
		// The 10 s read timeout makes readFully throw instead of blocking forever if the handler
		// sends nothing.
		opcServer = new Socket("127.0.0.1", opcPort);
		opcServer.setSoTimeout(10000);
		// The handler must see the socket as connected before events are sent, or the bytes it
		// writes would have no receiver.
		for (int i = 0; i < 100 && !opcHandler.isConnected(); i++) {
			Thread.sleep(50);
		}
	}

	/** collects the log lines of the SystemChannel */
	private class SystemChannelLog extends AppenderSkeleton {
		@Override
		protected void append(LoggingEvent event) {
			// append runs on logging threads, so it locks the same list the test reads under the
			// same lock.
			synchronized (log) {
				log.add(event.getRenderedMessage());
			}
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	}

	@After
	public void stop() throws Exception {
		// All appenders are removed, so the next test's setup does not attach a second collector
		// to the shared logger.
		Logger.getLogger(SystemChannel.class).removeAllAppenders();
		if (opcServer != null) {
			opcServer.close();
		}
		if (opcHandler != null) {
			opcHandler.stop();
			// Stopping the handler is followed by disconnecting its toPlcLayers stacks, which the
			// channel setup created for it.
			for (ILayer layer : opcHandler.getToPlcLayers().values()) {
				layer.disconnect();
			}
		}
		plc.disconnect();
	}

	private void sendEvent() {
		List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
		// The values sit at the edges of their types: -2 for the signed Int, 65535 for Word and
		// 4294967295 for DWord, together with 1.0 as Real.
		variables.add(new DCPIntVariable(101, (short) -2));
		variables.add(new DCPWordVariable(102, 65535));
		variables.add(new DCPDWordVariable(103, 4294967295L));
		variables.add(new DCPRealVariable(104, 1.0f));
		plc.send(new DCPDataMessage(DCPPackageID.Event, 44, variables));
	}

	@Test
	public void eventIsWrittenToFileAndSystemChannelHasItsUsers() throws Exception {
		sendEvent();
		File file = new File(folder.getRoot(), "out/P2M44.txt");
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(50);
		}
		// The file can exist before all of it is written, so a further 200 ms passes before it is
		// read.
		Thread.sleep(200);
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		assertEquals("Event 44", lines.get(0));
		// Counter has no UOM, so the unit argument is empty and leaves a trailing space after the
		// value.
		assertEquals("Counter=-2 ", lines.get(1));
		assertEquals("Pieces=65535 ", lines.get(2));
		assertEquals("Total=4294967295 ", lines.get(3));
		assertEquals("Temperature=1.0 C", lines.get(4));
		assertEquals("End 44", lines.get(5));
		synchronized (log) {
			assertTrue(log.toString(), log.contains("FTP port 2121: user 'plc', home 'ftp', write true"));
		}
	}

	@Test
	public void opcHandlerSendsTheEventValuesBigEndian() throws Exception {
		sendEvent();
		// The buffer is sized 1 + 2 + 2 + 4 + 4 + 4 = 17 bytes, one for each OPCStartByte field.
		byte[] message = new byte[17];
		new DataInputStream(opcServer.getInputStream()).readFully(message);
		assertArrayEquals(new byte[] {
				1, // Lifebit set by the connector
				(byte) 0xFF, (byte) 0xFE, // INT -2
				(byte) 0xFF, (byte) 0xFF, // WORD 65535
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, // DWORD 4294967295
				0x3F, (byte) 0x80, 0, 0, // REAL 1.0
				0, 0, 0, 0 }, // empty STRING
				message);
	}

	@Test
	public void bytesFromTheOPCServerUpdateTheCache() throws Exception {
		// These 17 bytes use the same layout the handler sends, read in the other direction.
		opcServer.getOutputStream().write(new byte[] {
				2, // only the lowest bit counts: Lifebit false
				(byte) 0xFF, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				0x3F, (byte) 0x80, 0, 0, 'L', 'O', 'T', '1' });
		VariableCache cache = opcHandler.getVariableCache();
		// Lot is the last field, so once it reads LOT1 the whole buffer has been taken in. The
		// wait is at most 100 × 50 ms.
		for (int i = 0; i < 100 && !"LOT1".equals(cache.getParameter("Lot").getParameterValue()); i++) {
			Thread.sleep(50);
		}
		assertEquals("LOT1", cache.getParameter("Lot").getParameterValue());
		assertEquals(Boolean.FALSE, cache.getParameter("Lifebit").getParameterValue());
		// Each PLC type maps to a Java type in the cache: Int to Short, Word to Integer, DWord to
		// Long, Real to Float and Bool to Boolean.
		assertEquals(Short.valueOf((short) -2), cache.getParameter("Counter").getParameterValue());
		assertEquals(Integer.valueOf(65535), cache.getParameter("Pieces").getParameterValue());
		assertEquals(Long.valueOf(4294967295L), cache.getParameter("Total").getParameterValue());
		assertEquals(Float.valueOf(1.0f), cache.getParameter("Temperature").getParameterValue());
	}
}
