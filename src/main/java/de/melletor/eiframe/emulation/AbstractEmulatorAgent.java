/*
 * A base for emulator agents, each run as a Callable. The constructor reads an XML configuration
 * file and overrides setters from emulator parameters. It then builds an equipment stack with
 * StackFactory and creates a message factory by reflection. Finally it wires material, message and
 * process-data helpers and asks the message helper to connect to the host. call() then repeats the
 * subclass's emulate() once per configured cycle until stop() clears the running flag and
 * interrupts the looping thread. Stack callbacks for data, connect and disconnect go to the
 * subclass's abstract hooks.
 */
package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.type.ScenarioType;
import de.melletor.eiframe.emulation.configuration.Emulator;
import de.melletor.eiframe.emulation.configuration.EmulatorParameter;
import de.melletor.eiframe.emulation.configuration.EmulatorParameters;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.layer.StackFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public abstract class AbstractEmulatorAgent<M extends AbstractMessage<?>, Q extends TransferObject>
		implements Callable<Boolean>, IEIListener<M> {
	
	protected Logger log=null;
	protected Logger exLogger = Logger.getLogger("ExceptionLog");
	/**
	 * Volatile because stop() is called from another thread while call() polls this flag.
	 */
	private volatile boolean isRunning=false;
	/**
	 * Set by call() so that stop() can interrupt the thread that is sleeping inside the loop.
	 */
	private volatile Thread runner = null;
	protected boolean connected = false;
	/**
	 * Followers added through addFollower; the same set is handed to MaterialActions, so followers
	 * added later are still seen there.
	 */
	private Set<AbstractEmulatorAgent<?, Q>> nextDevice=null;
	private String emulatorName;
	private ILayer equipmentStack;
	/**
	 * The unit for sleep(float), refreshed on each loop pass and never below 1000 ms.
	 */
	private long baseCycleTime = 1000L;
	private Emulator emulatorConfig  = null;
	
	protected MaterialActions<Q> material = null;
	protected MessageActions<M> message = null;
	protected ProcessDataActions processData = null;
	
	
	/**
	 * Sets the running flag before the public constructor's work. Even an agent whose startup
	 * failed will loop in call() until stop() is called.
	 */
	private AbstractEmulatorAgent() {
		super();
		isRunning = true;
		nextDevice = new HashSet<>();
	}		
		
	public AbstractEmulatorAgent (Emulator emulatorConfig, Class<?>...classesToBeBound) {
		this();
		this.emulatorConfig = emulatorConfig;
		this.emulatorName = emulatorConfig.getName();
		log = Logger.getLogger(emulatorName);
		// Names the thread that builds the agent, not the thread that later runs call().
		Thread.currentThread().setName(emulatorName);
		boolean isStarted = true;
		String messageFactoryClassName = emulatorConfig.getMessageFactory();
		
		try {
			String configFileName = emulatorConfig.getConfigFile();
			File checkFile = new File(configFileName);
			// A missing file builds no stack and leads to the cleanup in the finally block.
			if (checkFile.exists()) {
				ConfigurationPersistor persist = new ConfigurationPersistor(classesToBeBound);
				InputStream fis = new FileInputStream(checkFile);
				List<AbstractEIConfiguration> configList;
				try {
					configList = persist.readConfig(fis);
				} finally {
					fis.close();
				}
				// The overrides run before StackFactory, so the stack is built from the changed
				// values.
				overwriteConfigParameters(configList, emulatorConfig.getEmulatorParameters());
				equipmentStack = StackFactory.newInstance(configList);
				// Registered before the message factory is created; if a later step fails, the
				// finally block removes this listener again.
				equipmentStack.addWorkflowListener(this,"");
				if (messageFactoryClassName.length()>0) {
					Class<?> messageFactoryClass = Class.forName(messageFactoryClassName);
					// The factory class must have a public constructor taking (ILayer, List);
					// otherwise NoSuchMethodException is logged below.
					Constructor<?> messageFactoryConstructor = messageFactoryClass.getConstructor(new Class[]{ILayer.class, List.class});
					@SuppressWarnings("unchecked")
					IMessageFactory<M> messageFactory=  (IMessageFactory<M>) 
									messageFactoryConstructor.newInstance(equipmentStack, configList);
								
					material = new MaterialActions<>(emulatorConfig, nextDevice);
					message = new MessageActions<M>(equipmentStack, messageFactory);
					processData = new ProcessDataActions(emulatorConfig);
					// Connects only after all three helpers exist, so callbacks that arrive after
					// the connect can use them.
					message.connectToHost();
				} else {
					String errorMessage = String.format("No MessageFactory defined. Emulation will not be started for Equipment='%s'",
																					emulatorConfig.getName());
					log.error(errorMessage);
					isStarted = false;
				}
			} else {	
				String logMessage = String.format("No Configuration File set for Emulator='%s'! Please check Emulator Configuration. No Stack created", emulatorName);
				log.warn(logMessage);
				isStarted = false;
			}

		} catch (InvalidConfigurationException e) {
			String errorMessage = String.format("Unmarshalling of EI Configuration for Equipment='%s' not possible. Please correct Configuration='%s'",
															emulatorConfig.getName(), emulatorConfig.getConfigFile());
			log.error(errorMessage);
			isStarted = false;
		} catch (IOException e) {
			String errorMessage = String.format("EI Configuration for Equipment='%s' not Readable. Please correct check Path and Filename for Configuration='%s'",
															emulatorConfig.getName(), emulatorConfig.getConfigFile());
			log.error(errorMessage);
			isStarted = false;
		} catch (SecurityException e) {
			String errorMessage = String.format("Cannot instantiate MessageFactory Class='%s' for Equipment='%s'. Please check Access Attrributes for implementing Class",
					messageFactoryClassName, emulatorConfig.getName());
			log.error(errorMessage);
			log.fatal(errorMessage, e);
			isStarted = false;
		} catch (NoSuchMethodException  e) {
			String errorMessage = String.format("Cannot locate Constructor(ILayer,List) for MessageFactory='%s' for Equipment='%s'. Please check Implemtentation",
					messageFactoryClassName, emulatorConfig.getName());
			log.error(errorMessage);
			isStarted = false;
		} catch (ClassNotFoundException e) {
			String errorMessage = String.format("Cannot locate Class for MessageFactory='%s' for Equipment='%s'. Please check if JAR is in Class Path",
					messageFactoryClassName, emulatorConfig.getName());
			log.error(errorMessage);
			isStarted = false;
		} catch (Exception e) {
			String errorMessage = String.format("Cannot instantiate Class for MessageFactory='%s' for Equipment='%s'. Check for more Details iN Exception",
					messageFactoryClassName, emulatorConfig.getName());
			log.error(errorMessage, e);
			exLogger.error(errorMessage, e);
			isStarted = false;
		} finally {	
			// Any failed step undoes partial setup, so after construction equipmentStack is
			// non-null only if every step succeeded, and then message is set as well.
			if (!isStarted) {
				if (equipmentStack !=null) {
					equipmentStack.removeWorkflowListener(this, "");
					equipmentStack = null;
				}
				material = null;
				message = null;
				processData=null;
				String errorMessage = String.format("Shutting down Emulator for Equipment='%s'. Configuration or set Values of Configuration not valid!", emulatorConfig.getName());
				log.error(errorMessage);
			}
		}
	}

	/**
	 * Clears the loop flag first, so the interrupted thread finds it false and leaves call().
	 */
	public final void stop(){
		isRunning = false;
		// Agents whose startup failed have no stack and no message helper, so only the flag is
		// cleared.
		if (equipmentStack!=null){
			log.warn("Terminating Emulator "+emulatorName);
			message.disconnectFromHost();
			// Interrupts the thread running call(), so a sleeping agent wakes up.
			Thread agentThread = runner;
			if (agentThread != null) {
				agentThread.interrupt();
			}
			equipmentStack.removeWorkflowListener(this,"");
		}
	}
	
	public final void addFollower(AbstractEmulatorAgent<?, Q> follower){
		nextDevice.add(follower);
	}
	
	@Override
	public final Boolean call() throws Exception { 
		
	   runner = Thread.currentThread();
	   while(isRunning)	{
		   try {
			   // Read on each pass, so a changed cycle time in the configuration takes effect on
			   // the next cycle.
			   long cycleTime = emulatorConfig.getCycleTime();
			   // Floors the base at 1000 ms while the loop itself sleeps the raw value: a cycle
			   // time of 500 gives a 500 ms wait but a 1000 ms base for sleep(float).
			   baseCycleTime = cycleTime>1000 ? cycleTime : 1000;
			   emulate();
			   Thread.sleep(cycleTime);
		   } catch (Exception e) {
			   String errorMessage = String.format("Exception while operating Emulator='%s' FIX immediately",emulatorName);
			   log.error(errorMessage,e);
		   }
	    }
		return true;
	}
	
	public final Emulator getEmulatorConfig(){
		return emulatorConfig;
	}
	
	protected abstract void emulate();
	
	/**
	 * timing control for Emulator loop.<br>
	 * the delay is multiplied with the base cycle time and the
	 * Thread sleeps for the calculated Time
	 * @param delay factor applied to the base cycle time
	 */
	public final void sleep(float delay) {
		// Scales the base cycle: a delay of 2.5 with a 1000 ms base sleeps 2500 ms, and fractions
		// of a millisecond are cut off by the cast.
		long sleepTime = (long) (delay * ((float) baseCycleTime));
		String logMessage = String.format("Emulator '%s' sleeps for '%d' [ms] until next Event Trigger",
																					emulatorName, sleepTime);
		log.info(logMessage);
		// An interrupt, as sent by stop(), ends the wait early and is swallowed, so emulate()
		// continues with its next step.
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
		}


	}
	/**
	 * Applies each emulator parameter to every setter declared directly on a configuration's class
	 * whose name contains the parameter name, ignoring case. For example, a parameter "port"
	 * matches both setPort and setPortTimeout. Inherited setters are never seen. The value is
	 * passed unconverted, so a setter with a different parameter type fails; the failure is
	 * printed, and the success line is logged anyway.
	 */
	protected void overwriteConfigParameters(List<AbstractEIConfiguration> configList, EmulatorParameters emulatorParameterList) {
		List<EmulatorParameter> emulatorParameters = emulatorParameterList.getEmulatorParameters();
		for (AbstractEIConfiguration abstractEIConfiguration : configList) {
			Method[] declaredMethods = abstractEIConfiguration.getClass().getDeclaredMethods();
			for (Method method : declaredMethods) {
				if (method.getName().startsWith("set")){
					for (EmulatorParameter parameter : emulatorParameters) {
						if (method.getName().toUpperCase().contains(parameter.getName().toUpperCase())){
							try {
								method.invoke(abstractEIConfiguration, parameter.getValue());
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
							String logMessage = String.format("Set Attribute='%s' of Class='%s' to new Value='%s'", method.getName(),abstractEIConfiguration.getClass().getSimpleName(), parameter.getValue());
							log.info(logMessage);
						}
					}
				}
			}		
		}
	}

	protected abstract void onHostMessage(ScenarioType scenarioType, String messageName, M message, ILayer fromDevice);
	protected abstract void onHostConnected();
	protected abstract void onHostDisconnected();
	
	@SuppressWarnings("unchecked")
	@Override
	public void onData(ILayer phy,String subject,M data){
		// Hands the message's scenario and name to the subclass hook, together with the layer it
		// came from.
		ScenarioType scenario = data.getScenario();
		String messageName = data.getMessageName();
		onHostMessage(scenario, messageName, data, phy);
	}
	
	@Override
	public final void onConnected(ILayer<M, IMessage<?>> layer) {
		// Set before the hook, so the subclass sees isConnected() as true inside onHostConnected.
		connected = true;
		onHostConnected();
	}
	
	@Override
	public final void onDisconnected(ILayer<M, IMessage<?>> layer) {	
		connected = false;
		onHostDisconnected();
	}
	
	public final boolean isConnected() {
		return connected;
	}

	@Override
	public final String getReceiverName() {
		return emulatorConfig.getName();
	}

}
