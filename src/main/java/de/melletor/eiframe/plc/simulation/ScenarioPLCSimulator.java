/*
 * Simulates a PLC that replays command scenarios sent by the host. main loads the configuration
 * and fixes the character encoding. It builds the "PLCSIMU" stack, waits for the connection and
 * announces itself. After that, onData drives everything: Command packages are echoed, and the
 * automatic-mode command's semicolon-separated list is parsed into Callables that send DCP
 * messages or pause. A single-thread executor runs that list in order. Terminal-service messages
 * are mirrored back as a parameter value.
 */
package de.melletor.eiframe.plc.simulation;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.configuration.secs.SECSGEMConfiguration;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.plc.configuration.ConfigurationBuilder;
import de.melletor.eiframe.plc.configuration.channel.ChannelConfiguration;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPBLOBVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPBoolVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDWordVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDateVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPLRealVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPRealVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPWordVariable;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;

import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * PLC simulator that runs command scenarios.
 */
public class ScenarioPLCSimulator implements IEIListener<DCPMessage>
{
	/**
	 * Message id of the command that carries a scenario list; compared against getMessageID() in
	 * handleCommand.
	 */
	private static final long CMD_SET_AUTOMATIC_MODE = -1;
	/**
	 * Variable id under which the automatic-mode command carries its scenario string.
	 */
	private static final long VAR_COMMAND_LIST = 90;
	/**
	 * Version stamped on every message this simulator creates itself; replies to commands reuse
	 * the received version instead.
	 */
	private static final int VERSION = 2010500;
	/**
	 * Variable id that receives the text of a terminal-service message.
	 */
	private static final Long SV_VARIABLE_TEST1 = 10101L;

	private Logger _log = Logger.getLogger(getClass());
	private ILayer<DCPMessage, ByteMessage> _plcSimuLayer;

	/**
	 * Builds a typed variable from three text parts of a scenario command. type must equal the
	 * toString() of one of the DCPVariableType constants tested below. value is parsed with the
	 * matching wrapper's valueOf, which throws NumberFormatException on malformed numbers.
	 */
	public static DCPVariable<?> convertToDCPVariable(Long id, String type, String value)
	{
		if (type.equals(DCPVariableType.BOOL.toString()))
		{
			return new DCPBoolVariable(id, Boolean.valueOf(value));
		}
		else if (type.equals(DCPVariableType.BYTE.toString()))
		{
			return new DCPByteVariable(id, Short.valueOf(value));
		}
		else if (type.equals(DCPVariableType.TIMESTAMP.toString()))
		{
			// Date.parse returns milliseconds since the epoch and throws IllegalArgumentException
			// on unparseable text.
			return new DCPDateVariable(id, new Date(java.util.Date.parse(value)));
		}
		else if (type.equals(DCPVariableType.DINT.toString()))
		{
			return new DCPDIntVariable(id, Integer.valueOf(value));
		}
		else if (type.equals(DCPVariableType.DWORD.toString()))
		{
			return new DCPDWordVariable(id, Long.valueOf(value));
		}
		else if (type.equals(DCPVariableType.WORD.toString()))
		{
			return new DCPWordVariable(id, Integer.valueOf(value));
		}
		else if (type.equals(DCPVariableType.INT.toString()))
		{
			return new DCPIntVariable(id, Short.valueOf(value));
		}
		else if (type.equals(DCPVariableType.LREAL.toString()))
		{
			return new DCPLRealVariable(id, Double.valueOf(value));
		}
		else if (type.equals(DCPVariableType.REAL.toString()))
		{
			return new DCPRealVariable(id, Float.valueOf(value));
		}
		else if (type.equals(DCPVariableType.STRING.toString()))
		{
			return new DCPStringVariable(id, value);
		}
		else if (type.equals(DCPVariableType.BLOB.toString()))
		{
			// getBytes() without a charset uses the platform default, not the encoding set in
			// main.
			return new DCPBLOBVariable(id, value.getBytes());
		}

		// Unknown type names give null, and that null is added to the message's variable list as
		// is.
		return null;
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception
	{
		DOMConfigurator.configureAndWatch("res/plcsimulator-log4j.xml");

		String configFileName = "res/plcsimulatorconfig.xml";
		Class<AbstractEIConfiguration>[] listOfConfigurationClasses = new Class[] { DCPSessionConfiguration.class, TCPMgrConfiguration.class, PLCConfiguration.class,
				DCPSessionConfiguration.class, ChannelConfiguration.class, SECSGEMConfiguration.class };
		ConfigurationPersistor persistor = new ConfigurationPersistor(listOfConfigurationClasses);

		List<AbstractEIConfiguration> configurations;
		try (FileInputStream inStream = new FileInputStream(configFileName))
		{
			configurations = persistor.readConfig(inStream);
		}

		ConfigurationBuilder cb = new ConfigurationBuilder();
		PLCConfiguration plcConfiguration = null;
		// The loop keeps the last PLCConfiguration in the list if there are several.
		for (AbstractEIConfiguration abstractEIConfiguration : configurations)
		{
			if (abstractEIConfiguration instanceof PLCConfiguration)
			{
				plcConfiguration = (PLCConfiguration) abstractEIConfiguration;
			}
		}

		String sCharacterset = plcConfiguration.getCharacterset();

		// fall back to ISO-8859-1 if the configured character set is unusable
		try
		{
			if (!Charset.isSupported(sCharacterset))
			{
				plcConfiguration.setCharacterset("ISO-8859-1");
				sCharacterset = "ISO-8859-1";
			}
		}
		catch (Exception e)
		{
			plcConfiguration.setCharacterset("ISO-8859-1");
			sCharacterset = "ISO-8859-1";
		}

		// Both converters get the same charset, so parameter text and variable strings are encoded
		// alike.
		ParameterConverter.setEncoding(Charset.forName(sCharacterset));
		DCPVariable.setEncoding(Charset.forName(sCharacterset));

		ILayer<DCPMessage, ByteMessage> plcSimuLayer = StackFactory.newInstance(configurations, "PLCSIMU");

		ScenarioPLCSimulator plcSimulator = new ScenarioPLCSimulator(plcSimuLayer);
		plcSimuLayer.addWorkflowListener(plcSimulator, "");

		plcSimuLayer.connect();

		// connect() only starts waiting for the PLC-Connector; a message sent before it is there
		// is lost and its transaction times out
		while (!plcSimuLayer.isConnected())
		{
			Thread.sleep(100);
		}
		// Announces the simulator with the AreYouThere internal message, carrying variable -301
		// set to 1 and -20 set to 0.
		sendConnectedToPlc(plcSimuLayer);

		// Keeps main alive about 13.9 days (1.2 billion ms), since all further work happens in
		// listener callbacks.
		Thread.sleep(1200L * 1000000);
		plcSimuLayer.disconnect();

	}

	public ScenarioPLCSimulator(ILayer<DCPMessage, ByteMessage> plcSimuLayer)
	{
		_plcSimuLayer = plcSimuLayer;
	}

	@Override
	public String getReceiverName()
	{
		return "PLCSimulatorChannel";
	}

	@Override
	public void onData(ILayer fromHost, String subject, DCPMessage receivedMessage)
	{
		_log.info("onData: " + receivedMessage);
		// A message can only match one of the two package checks, so at most one handler runs per
		// message.
		if (receivedMessage.getPackageID() == DCPPackageID.Command)
		{
			handleCommand(receivedMessage);
		}
		if (receivedMessage.getPackageID() == DCPPackageID.Internal)
		{
			if (receivedMessage.getMessageID() == DCPMessageID.TerminalService.getValue())
			{
				handleTerminalService(receivedMessage);
			}
		}
	}

	private void handleCommand(DCPMessage receivedMessage)
	{
		try
		{
			// Echoes the command back with an empty variable list, the same version and the same
			// message id. The echo is sent before any scenario starts, so the host gets its answer
			// even if the commands take long.
			DCPDataMessage reply = new DCPDataMessage(receivedMessage.getVersion(), DCPPackageID.Command, receivedMessage.getMessageID(), new ArrayList<DCPVariable<?>>());
			_plcSimuLayer.send(reply);

			if (receivedMessage.getMessageID() == CMD_SET_AUTOMATIC_MODE)
			{
				// Assumes variable 90 is present and holds a string; otherwise a
				// ClassCastException or NullPointerException leaves onData.
				startAutomaticMode(((DCPStringVariable) receivedMessage.getVariable(VAR_COMMAND_LIST)).getValue());
			}
		}
		catch (InterruptedException e)
		{
			_log.error("Handling message failed", e);
		}
	}

	private void handleTerminalService(DCPMessage receivedMessage)
	{
		// The terminal text is read from the DCP_TERMINAL_MSG variable and sent back unchanged as
		// variable 10101 in a Parameter package with message id 0.
		String message = ((DCPStringVariable) receivedMessage.getVariable(DCPParameterID.DCP_TERMINAL_MSG.getParameterID())).getValue();
		ArrayList<DCPVariable<?>> variables = new ArrayList<>();
		variables.add(new DCPStringVariable(SV_VARIABLE_TEST1, message));

		DCPMessage reply = new DCPDataMessage(VERSION, DCPPackageID.Parameter, 0, variables);
		_plcSimuLayer.send(reply);
	}

	private static void sendConnectedToPlc(ILayer<DCPMessage, ByteMessage> plcSimuLayer)
	{
		ArrayList<DCPVariable<?>> variables = new ArrayList<>();
		// Same two byte variables, -301 and -20, with values 1 and 0, as the internal message sent
		// on connect.
		variables.add(new DCPByteVariable(-301L, (short) 1));
		variables.add(new DCPByteVariable(-20L, (short) 0));

		DCPMessage dcpMessage = new DCPDataMessage(VERSION, DCPPackageID.Internal, DCPMessageID.AreYouThere.getValue(), variables);
		plcSimuLayer.send(dcpMessage);

	}

	@SuppressWarnings("unused")
	@Override
	public void onConnected(ILayer<DCPMessage, IMessage<?>> layer)
	{
		_log.info("connected");
		List<DCPVariable<?>> variables;

		variables = new ArrayList<DCPVariable<?>>();
		variables.add(new DCPByteVariable(-301L, (short) 1));

		// Message id 0 in the Internal package with only variable -301 set to 1; sent from the
		// layer's callback each time a connection is reported.
		DCPDataMessage dcpMessage = new DCPDataMessage(VERSION, DCPPackageID.Internal, 0L, variables);
		_plcSimuLayer.send(dcpMessage);
	}

	@Override
	public void onDisconnected(ILayer<DCPMessage, IMessage<?>> layer)
	{
		_log.info("disconnected");
	}

	private void startAutomaticMode(String commandsString) throws InterruptedException
	{
		// Example: "ASynchron;SendAlarm,true,101;Sleep,500;SendAlarm,false,101" gives four parts.
		// The first part matches no command and is dropped, so an alarm-on, a 500 ms pause and an
		// alarm-off run.
		String[] commands = commandsString.split(";");

		final List<Callable<Object>> commandsToExecute = new ArrayList<>();

		for (String command : commands)
		{
			// Each command is parsed here, before anything runs, so a malformed command throws out
			// of onData and no command of the list is sent.
			Callable<Object> cmd = parseCommand(command);
			if (cmd != null)
			{
				commandsToExecute.add(cmd);
			}
		}

		// The mode is chosen from the prefix of the whole string, not from a command.
		if (commandsString.startsWith("ASynchron"))
		{
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					// A single-thread executor runs the Callables one after another in list order,
					// which is what makes Sleep commands act as delays between sends.
					ExecutorService executor = Executors.newSingleThreadExecutor();
					try
					{
						executor.invokeAll(commandsToExecute);
					}
					catch (InterruptedException e)
					{
						// An interrupt during the background run is only printed; remaining
						// commands are not guaranteed to run.
						e.printStackTrace();
					}
					finally
					{
						executor.shutdown();
					}
				}
			};
			t.start();
		}
		else
		{
			// Synchronous mode blocks the thread that delivered onData until every command has
			// finished, and no further messages are handled on that thread meanwhile.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			try
			{
				executor.invokeAll(commandsToExecute);
			}
			finally
			{
				executor.shutdown();
			}
		}

	}

	/**
	 * Matching is by prefix on the command text, and the first match wins. Text with no known
	 * prefix, including an empty part such as the one after a trailing ';', gives null and is
	 * skipped.
	 */
	private Callable<Object> parseCommand(String command)
	{
		if (command.startsWith("SendAlarm"))
		{
			return new SendAlarm(command);
		}
		else if (command.startsWith("SendS6F11"))
		{
			return new SendEvent(command);
		}
		else if (command.startsWith("SendControlStateChanged"))
		{
			return new SendControlStateChanged(command);
		}
		else if (command.startsWith("SendCommStateChanged"))
		{
			return new SendCommStateChanged(command);
		}
		else if (command.startsWith("SetParameterValue"))
		{
			return new SetParameterValue(command);
		}
		else if (command.startsWith("SetControlState"))
		{
			return new SetControlState(command);
		}
		else if (command.startsWith("RequestRecipeSend"))
		{
			return new RequestRecipeSend(command);
		}
		else if (command.startsWith("Sleep"))
		{
			return new SleepCommand(command);
		}
		return null;
	}

	class SendAlarm implements Callable<Object>
	{
		private DCPDataMessage _dcpMessage;

		public SendAlarm(String command)
		{
			// Format "SendAlarm,<state>,<alarmId>". For example, "SendAlarm,true,101" sends alarm
			// 101 with ALARM_STATE true. Missing parts throw ArrayIndexOutOfBoundsException.
			String[] parameters = command.split(",");

			List<DCPVariable<?>> variables;
			variables = new ArrayList<DCPVariable<?>>();
			variables.add(new DCPBoolVariable(DCPParameterID.ALARM_STATE.getParameterID(), Boolean.valueOf(parameters[1])));

			_dcpMessage = new DCPDataMessage(VERSION, DCPPackageID.Alarm, Long.valueOf(parameters[2]), variables);
		}

		@Override
		public Object call() throws Exception
		{
			_plcSimuLayer.send(_dcpMessage);
			return null;
		}
	}

	class SendEvent implements Callable<Object>
	{
		private DCPDataMessage _dcpMessage;

		public SendEvent(String command)
		{
			String[] parameters = command.split(",");

			List<DCPVariable<?>> variables;
			variables = new ArrayList<DCPVariable<?>>();

			// The event always carries these two fixed DINT values, 1002 under id 6003 and 1 under
			// id 99; only the event id comes from the command.
			variables.add(new DCPDIntVariable(6003L, Integer.valueOf(1002)));
			variables.add(new DCPDIntVariable(99L, Integer.valueOf(1)));

			// Format "SendS6F11,<eventId>"; any further parts are ignored.
			_dcpMessage = new DCPDataMessage(VERSION, DCPPackageID.Event, Long.valueOf(parameters[1]), variables);
		}

		@Override
		public Object call() throws Exception
		{
			_plcSimuLayer.send(_dcpMessage);
			return null;
		}
	}

	class SendControlStateChanged implements Callable<Object>
	{
		private DCPDataMessage _dcpMessage;

		public SendControlStateChanged(String command)
		{
			String[] parameters = command.split(",");

			ArrayList<DCPVariable<?>> variables = new ArrayList<>();
			// Format "SendControlStateChanged,<state>"; the state is parsed as a short into byte
			// variable -320.
			variables.add(new DCPByteVariable(-320L, Short.valueOf(parameters[1])));

			_dcpMessage = new DCPDataMessage(VERSION, DCPPackageID.Internal, DCPMessageID.ControlState.getValue(), variables);
		}

		@Override
		public Object call() throws Exception
		{
			_plcSimuLayer.send(_dcpMessage);
			return null;
		}
	}

	class SendCommStateChanged implements Callable<Object>
	{
		private DCPDataMessage _dcpMessage;

		public SendCommStateChanged(String command)
		{
			String[] parameters = command.split(",");

			ArrayList<DCPVariable<?>> variables = new ArrayList<>();
			// Format "SendCommStateChanged,<state>"; the state goes into byte variable -310.
			variables.add(new DCPByteVariable(-310L, Short.valueOf(parameters[1])));

			_dcpMessage = new DCPDataMessage(VERSION, DCPPackageID.Internal, DCPMessageID.CommunicationState.getValue(), variables);
		}

		@Override
		public Object call() throws Exception
		{
			_plcSimuLayer.send(_dcpMessage);
			return null;
		}
	}

	class SetParameterValue implements Callable<Object>
	{
		private DCPDataMessage _dcpMessage;

		public SetParameterValue(String command)
		{
			String[] parameters = command.split(",");

			ArrayList<DCPVariable<?>> variables = new ArrayList<>();

			// Format "SetParameterValue,<id>,<type>,<value>"; the value is typed through
			// convertToDCPVariable.
			variables.add(convertToDCPVariable(Long.valueOf(parameters[1]), parameters[2], parameters[3]));

			_dcpMessage = new DCPDataMessage(VERSION, DCPPackageID.Parameter, 0, variables);
		}

		@Override
		public Object call() throws Exception
		{
			_plcSimuLayer.send(_dcpMessage);
			return null;
		}
	}

	class SetControlState implements Callable<Object>
	{
		private DCPDataMessage _dcpMessage;

		public SetControlState(String command)
		{
			String[] parameters = command.split(",");

			ArrayList<DCPVariable<?>> variables = new ArrayList<>();

			// Format "SetControlState,<state>", sent as a RequestControlState internal message.
			variables.add(new DCPByteVariable(DCPParameterID.DCP_REQUESTED_CONTROL_STATE.getParameterID(), Short.valueOf(parameters[1])));

			_dcpMessage = new DCPDataMessage(VERSION, DCPPackageID.Internal, DCPMessageID.RequestControlState.getValue(), variables);
		}

		@Override
		public Object call() throws Exception
		{
			_plcSimuLayer.send(_dcpMessage);
			return null;
		}
	}

	class RequestRecipeSend implements Callable<Object>
	{
		private DCPDataMessage _dcpMessage;

		public RequestRecipeSend(String command)
		{
			String[] parameters = command.split(",");

			ArrayList<DCPVariable<?>> variables = new ArrayList<>();
			// Format "RequestRecipeSend,<name>"; the name goes as a string into variable -601.
			variables.add(new DCPStringVariable(-601L, parameters[1]));

			_dcpMessage = new DCPDataMessage(VERSION, DCPPackageID.ProcessProgram, DCPMessageID.RequestRecipeSend.getValue(), variables);
		}

		@Override
		public Object call() throws Exception
		{
			_plcSimuLayer.send(_dcpMessage);
			return null;
		}
	}

	public class SleepCommand implements Callable<Object>
	{
		private int _time;

		public SleepCommand(String command)
		{
			String[] parameters = command.split(",");

			// Format "Sleep,<milliseconds>".
			_time = Integer.parseInt(parameters[1]);
		}

		@Override
		public synchronized Object call() throws Exception
		{
			// wait() releases this object's monitor and pauses up to _time ms; synchronized is
			// required or wait() throws IllegalMonitorStateException. A time of 0 means waiting
			// until notified, not skipping the pause.
			wait(_time);
			return null;
		}
	}
}
