/*
 * Runs the PLC connector against a simulated PLC over TCP on a free port. simulatorStack builds
 * the simulator-side stack from the simulator config with its port rewritten, and writes a
 * rewritten copy of the connector config to a temporary folder. connect then starts the simulator,
 * captures everything the simulator stack delivers into toPLC, connects it, builds the channel
 * from that copy and feeds handler notifications into a second queue. Tests drive the handlers or
 * the simulator and wait on the two queues. simulatorStack must run before connect, because
 * connect reads the configFile it sets, and tearDown disconnects the connector's layers before the
 * simulator stack.
 */
package de.melletor.eiframe.plc.configuration.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.handler.AbstractHandler;
import de.melletor.eiframe.plc.channel.secs.SECSControlStateRequest;
import de.melletor.eiframe.plc.channel.secs.e30.handler.AlarmHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.AlarmInformation;
import de.melletor.eiframe.plc.channel.secs.e30.handler.ControlStateHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.EventInformation;
import de.melletor.eiframe.plc.channel.secs.e30.handler.EventReportHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.RemoteCommandHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.VariableHandler;
import de.melletor.eiframe.plc.configuration.ConfigurationBuilder;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.simulation.InterfaceAPLCSimulator;
import de.melletor.eiframe.plc.simulation.ScenarioPLCSimulator;
import de.melletor.eiframe.plc.simulation.SimplePLCSimulator;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.DCPStackTest;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Notification;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

/**
 * The PLC connector as the ConfigurationBuilder builds it from the shipped config/plc/plc.xml
 * (NoSECS channel) against the PLC simulators of plc/simulation on the shipped
 * res/plcsimulatorconfig.xml, both on a free port.
 */
public class NoSecsChannelTest {

	/**
	 * Simulator-side stack, set by connect and disconnected in tearDown only if a test got that
	 * far.
	 */
	private ILayer<DCPMessage, ByteMessage> plc;
	private NoSecsChannel channel;
	/**
	 * Set by simulatorStack. connect builds the channel from it, and the EC-parameter test reads
	 * it back to see what the channel wrote.
	 */
	private File configFile;
	/**
	 * Every DCPMessage the simulator stack hands to its listeners, which is what the PLC received;
	 * filled from the stack's threads and drained by received.
	 */
	private final BlockingQueue<DCPMessage> toPLC = new LinkedBlockingQueue<DCPMessage>();
	/**
	 * Notifications from four of the channel's handlers, drained by notified.
	 */
	private final BlockingQueue<Notification> notifications = new LinkedBlockingQueue<Notification>();

	/** the PLC simulator stack from res/plcsimulatorconfig.xml and the connector from config/plc/plc.xml */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void connect(IEIListener<DCPMessage> simulator, ILayer<DCPMessage, ByteMessage> layer) throws Exception {
		// Starter and InterfaceASimulationStarter run their simulator on a thread of its own
		if (simulator instanceof Runnable) {
			// A daemon thread, so a simulator loop that never returns cannot keep the JVM alive
			// after the tests.
			Thread thread = new Thread((Runnable) simulator);
			thread.setDaemon(true);
			thread.start();
		}
		plc = layer;
		// Both listeners are added before connect, so messages arriving right after the connection
		// opens already reach the simulator and the capture queue.
		plc.addWorkflowListener(simulator, "");
		plc.addWorkflowListener((IEIListener) new IEIListener<DCPMessage>() {
			public String getReceiverName() {
				return "test";
			}

			public void onData(ILayer fromDevice, String subject, DCPMessage message) {
				toPLC.add(message);
			}

			public void onConnected(ILayer<DCPMessage, IMessage<?>> l) {
			}

			public void onDisconnected(ILayer<DCPMessage, IMessage<?>> l) {
			}
		}, "");
		plc.connect();

		List<?> channels = new ConfigurationBuilder().buildProductiveConfiguration(configFile.getPath(), null);
		channel = (NoSecsChannel) channels.get(0);
		// VariableHandler is not in this list, so its notifications never reach the queue.
		for (Class<?> handler : new Class<?>[] { AlarmHandler.class, EventReportHandler.class, ControlStateHandler.class, RemoteCommandHandler.class }) {
			((AbstractHandler) channel.getHandler(handler)).addNotificationListener((n, h) -> notifications.add(n), null, null);
		}
	}

	@SuppressWarnings("unchecked")
	private ILayer<DCPMessage, ByteMessage> simulatorStack() throws Exception {
		int port = DCPStackTest.freePort();
		File folder = Files.createTempDirectory("plc").toFile();
		configFile = new File(folder, "plc.xml");
		// Only the exact text "<remotePort>5000<" is replaced; a config with another port value is
		// written unchanged and would point the connector elsewhere.
		Files.write(configFile.toPath(), read("config/plc/plc.xml").replace("<remotePort>5000<", "<remotePort>" + port + "<").getBytes(StandardCharsets.UTF_8));
		// The simulator listens on localPort, and rewriting it to the same free port is what lets
		// the connector reach it.
		String simulatorConfig = read("res/plcsimulatorconfig.xml").replace("<localPort>5000<", "<localPort>" + port + "<");
		ConfigurationPersistor persistor = new ConfigurationPersistor(new Class<?>[] { DCPSessionConfiguration.class, TCPMgrConfiguration.class, PLCConfiguration.class });
		// "PLCSIMU" selects which configured stack to build, and the persistor can only read the
		// three configuration classes listed above.
		return StackFactory.newInstance(persistor.readConfig(new ByteArrayInputStream(simulatorConfig.getBytes(StandardCharsets.UTF_8))), "PLCSIMU");
	}

	private static String read(String path) throws Exception {
		// Relative paths resolve against the working directory, so the tests expect to run from
		// the project root.
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@After
	public void tearDown() throws Exception {
		if (channel != null) {
			// The connector's own connections to the PLC are the to-PLC layers of VariableHandler;
			// they are closed first, then the simulator stack.
			for (ILayer<DCPMessage, IMessage<?>> layer : ((AbstractHandler) channel.getHandler(VariableHandler.class)).getToPlcLayers().values()) {
				layer.disconnect();
			}
		}
		if (plc != null) {
			plc.disconnect();
		}
	}

	/** the next message the PLC received of this package and message */
	private DCPMessage received(DCPPackageID packageID, long messageID) throws Exception {
		DCPMessage message;
		do {
			// Each poll waits up to 5 s, and messages of other packages or IDs are discarded, so a
			// stream of unrelated traffic extends the total wait. The loop ends on a match or on a
			// null timeout.
			message = toPLC.poll(5, TimeUnit.SECONDS);
		} while (message != null && (message.getPackageID() != packageID || message.getMessageID() != messageID));
		assertNotNull("P" + packageID + "M" + messageID + " reaches the PLC", message);
		return message;
	}

	/** the user data of the next notification of this type */
	private Object notified(String type, int seconds) throws Exception {
		Notification notification;
		do {
			// Same skipping as in received: notifications of other types are dropped, and each
			// poll may wait the given seconds.
			notification = notifications.poll(seconds, TimeUnit.SECONDS);
		} while (notification != null && !notification.getType().equals(type));
		assertNotNull(type, notification);
		return notification.getUserData();
	}

	private static String values(EventInformation event) {
		List<String> values = new ArrayList<String>();
		// Only the first report is read. Its parameters become name=value strings, sorted so that
		// the order in which the PLC sent them does not matter, for example "[ScenarioCounter=1,
		// ScenarioValue=1002]".
		for (Parameter parameter : event.getReportInformations().get(0).getParameters()) {
			values.add(parameter.getParameterName() + "=" + parameter.getParameterValue());
		}
		Collections.sort(values);
		return values.toString();
	}

	@Test
	public void scenarioSimulatorRunsTheScenarioOfARemoteCommand() throws Exception {
		ILayer<DCPMessage, ByteMessage> layer = simulatorStack();
		connect(new ScenarioPLCSimulator(layer), layer);
		// the answer to the PLC's AreYouThere: communication state and the ECVs
		received(DCPPackageID.Internal, DCPMessageID.CommunicationState.getValue());
		// assertEquals(Object, Object) here compares boxed values, so the variable must hold a
		// Float of exactly 20.5, not a Double.
		assertEquals(20.5f, received(DCPPackageID.Parameter, 500).getVariable(500).getValue());

		Parameter scenario = new Parameter();
		scenario.setParameterID(90);
		scenario.setParameterName("ScenarioCommands");
		// The value is passed to the PLC unchanged; the assertions below expect it to produce an
		// active alarm 1 followed by a ScenarioEvent.
		scenario.setParameterValue("SendAlarm,true,1;SendS6F11,2");
		((RemoteCommandHandler) channel.getHandler(RemoteCommandHandler.class)).sendRCMD("RunScenario", Collections.singletonList(scenario), 1);

		// The command arrives with message ID -1 and carries the scenario string as variable 90,
		// exactly as given to sendRCMD.
		assertEquals("ScenarioCommands", "SendAlarm,true,1;SendS6F11,2", received(DCPPackageID.Command, -1).getVariable(90).getValue());
		AlarmInformation alarm = (AlarmInformation) notified("onAlarmStateChanged", 5);
		assertEquals(1, alarm.getAlarmID());
		assertTrue(alarm.isActive());
		EventInformation event = (EventInformation) notified("onEvent", 5);
		assertEquals("ScenarioEvent", event.getEventName());
		assertEquals("[ScenarioCounter=1, ScenarioValue=1002]", values(event));
	}

	@Test
	public void terminalMessageOfThePLCIsHandled() throws Exception {
		// The appender is called on the logging threads, so the list is synchronized, and
		// streaming over it below also needs an explicit lock on the list.
		final List<LoggingEvent> log = Collections.synchronizedList(new ArrayList<LoggingEvent>());
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				log.add(event);
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(NoSecsChannel.class).setLevel(Level.DEBUG);
		Logger.getRootLogger().addAppender(appender);
		try {
			ILayer<DCPMessage, ByteMessage> layer = simulatorStack();
			connect(new ScenarioPLCSimulator(layer), layer);
			received(DCPPackageID.Parameter, 500);

			List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
			variables.add(new DCPByteVariable(-340, (short) 1));
			variables.add(new DCPStringVariable(-341, "Door open"));
			// Sent from the simulator side, so this terminal-service message travels from the PLC
			// to the connector.
			plc.send(new DCPDataMessage(DCPPackageID.Internal, DCPMessageID.TerminalService.getValue(), variables));

			boolean handled = false;
			// Polls the log for up to 50 × 100 ms = 5 s.
			for (int i = 0; i < 50 && !handled; i++) {
				Thread.sleep(100);
				synchronized (log) {
					// The pattern accepts any word characters for the package and requires message
					// number 4 followed by " took ".
					handled = log.stream().anyMatch(e -> String.valueOf(e.getMessage()).matches("Handling of P\\w+M4 took .*"));
				}
			}
			assertTrue("the channel handled the P3M4", handled);
			synchronized (log) {
				// Checks the whole captured log, including messages from earlier connection steps,
				// for ERROR or anything higher.
				assertTrue(log.stream().noneMatch(e -> e.getLevel().isGreaterOrEqual(Level.ERROR)));
			}
		} finally {
			// Removed even on failure, so later tests do not keep writing into this list.
			Logger.getRootLogger().removeAppender(appender);
			Logger.getLogger(NoSecsChannel.class).setLevel(null);
		}
	}

	@Test
	public void ecParameterGoesToThePLCAndIntoTheConfigFileAndControlStateIsRequested() throws Exception {
		ILayer<DCPMessage, ByteMessage> layer = simulatorStack();
		connect(new ScenarioPLCSimulator(layer), layer);
		received(DCPPackageID.Parameter, 500);

		Parameter temperature = new Parameter();
		temperature.setParameterID(500);
		temperature.setParameterValue(30.5f);
		((VariableHandler) channel.getHandler(VariableHandler.class)).setEcParameter(temperature);
		// The new value must reach the PLC as a Float of exactly 30.5 in the same package and
		// message that carried 20.5 at connect.
		assertEquals(30.5f, received(DCPPackageID.Parameter, 500).getVariable(500).getValue());
		// (?s) lets .* cross line breaks, and [^>]* keeps defaultValue and variableID inside the
		// same tag, with defaultValue first.
		assertTrue(read(configFile.getPath()).matches("(?s).*defaultValue=\"30.5\"[^>]*variableID=\"500\".*"));

		((ControlStateHandler) channel.getHandler(ControlStateHandler.class)).requestControlState(SECSControlStateRequest.ONLINE_REMOTE);
		// The request's outcome arrives from the PLC as a byte variable whose value must be 2.
		assertEquals((short) 2, ((DCPByteVariable) notified("onControlStateChangedFromPlc", 5)).getValue().shortValue());
	}

	@Test
	public void mesCommunicationIsDisabledWithoutAnMESLayer() throws Exception {
		ILayer<DCPMessage, ByteMessage> layer = simulatorStack();
		connect(new ScenarioPLCSimulator(layer), layer);
		// Enabling first shows that the flag still ends up false after the disable.
		channel.enableMESCommunication();
		channel.disableMESCommunication();
		assertFalse(channel.isMesCommunicationEnabled());
	}

	@Test
	public void starterSendsAlarmAndEvent() throws Exception {
		ILayer<DCPMessage, ByteMessage> layer = simulatorStack();
		connect(new SimplePLCSimulator(layer), layer);

		// Waits up to 15 s for this simulator's first alarm, longer than the other notification
		// waits.
		assertEquals(101, ((AlarmInformation) notified("onAlarmStateChanged", 15)).getAlarmID());
		EventInformation event = (EventInformation) notified("onEvent", 5);
		assertEquals(44, event.getEventID());
		assertEquals("[ProcessCounter=23]", values(event));
	}

	@Test
	public void interfaceASimulatorSendsOneEvent() throws Exception {
		ILayer<DCPMessage, ByteMessage> layer = simulatorStack();
		connect(new InterfaceAPLCSimulator(layer), layer);

		// Waits up to 10 s for the only event this simulator sends.
		EventInformation event = (EventInformation) notified("onEvent", 10);
		assertEquals("ProcessDataCollected", event.getEventName());
		assertEquals("[LotID=4711123, ProcessValue=55.31]", values(event));
	}
}
