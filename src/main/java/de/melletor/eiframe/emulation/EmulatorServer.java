/*
 * Reads an XML emulation configuration, builds one agent per enabled emulator entry by reflection,
 * links agents to their named followers and runs each agent on its own thread from a fixed pool.
 * start must run before stop, because start sets up the logger, the configuration list and the
 * thread pool. When the file is missing, unreadable, malformed or has no EmulationConfiguration
 * entry, start only logs a fatal message and no agent is created. main then blocks on console
 * input until "exit" and calls stop.
 */
package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.emulation.configuration.ClassScanner;
import de.melletor.eiframe.emulation.configuration.EmulationConfiguration;
import de.melletor.eiframe.emulation.configuration.Emulator;
import de.melletor.eiframe.emulation.configuration.Follower;
import de.melletor.eiframe.emulation.processparameter.ParameterFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Emulator Server
 * retrieves all configuration files
 * and instantiates all needed emulator threads contained in one EmulatorThreadPool
 * by this one emulation server handles multiple loosely coupled emulator services running on multiple ports defined per instance
 */
public class EmulatorServer {

	//////////////////////////////////////////
	//   Member Fields......................//
	//////////////////////////////////////////
	private Logger log = null;
	
	
	private final String log4jFile;
	private final String configFile;

	private List<AbstractEIConfiguration> configurationList;
	/**
	 * Keyed by the name in each agent's configuration; a second agent with the same name replaces
	 * the first.
	 */
	private Map<String, AbstractEmulatorAgent> emulatorMap = null;
	/**
	 * Stays null until initEmulatorServer runs, which stop checks before shutting down.
	 */
	private ExecutorService emulatorThreadPool = null;
	private ParameterFactory parameterFactory = null;

	//////////////////////////////////////////
	//  Constructors.........................//
	//////////////////////////////////////////


	public EmulatorServer(String configFile, String log4jFile) {
		this.configFile = configFile;
		this.log4jFile = log4jFile;
		emulatorMap = new HashMap<String, AbstractEmulatorAgent>();
		parameterFactory = ParameterFactory.getInstance();
	}

	public void start() {
		// The log4j file is re-checked every 30000 ms; the logger only exists from this point on.
		DOMConfigurator.configureAndWatch(log4jFile, 30000);

		log = Logger.getLogger(getClass());
		log.info("Logging Configuration read and Logger instantiated!");
		 
		log.info("Start reading Emulation Configuration");
		

		// The persistor is given the configuration classes it maps when reading the XML.
		ConfigurationPersistor persist = new ConfigurationPersistor(new Class[] { EmulationConfiguration.class });
		
		try {
			InputStream fis = new FileInputStream(configFile);
			// The inner try/finally closes the stream even when readConfig throws.
			try {
				configurationList = persist.readConfig(fis);
			} finally {
				fis.close();
			}
			// Picks the entry of that class from the list read, or null when there is none.
			EmulationConfiguration emulatorConfig = ConfigurationPersistor.getConfigurationByClass(EmulationConfiguration.class, configurationList);
			if(emulatorConfig != null){
				initEmulatorServer(emulatorConfig);
			}else{
				String errorMessage = String.format("Configuration File='%s' does not contain a 'EmulationConfiguration'. Emulator will not run", configFile);
				log.fatal(errorMessage);
			}
			
		} catch (FileNotFoundException e) {
			String errorMessage = String.format("Configuration File='%s' not existent at Path. Please check if File exists or File Path is wrong!", configFile);
			log.fatal(errorMessage);
		} catch (InvalidConfigurationException e) {
			String errorMessage = String.format("ConfigurationFile='%s' is malformed. Please Check for XML Conformity and Content!", configFile);
			log.fatal(errorMessage);
		} catch (IOException e) {
			String errorMessage = String.format("ConfigurationFile='%s' could not be read. Please check access Rights to File", configFile);
			log.fatal(errorMessage);
		}
	}
	
	private void initEmulatorServer(EmulationConfiguration emulatorConfig){
		List<Emulator> emulators = emulatorConfig.getEmulators();
		
		String logMessage = String.format("Create Emulator Thread Pool with Size='%s'", emulators.size());
		log.info(logMessage);
		
		// Sized by all entries, disabled ones included, so every enabled agent gets its own thread
		// and none waits in the queue.
		emulatorThreadPool = Executors.newFixedThreadPool(emulators.size());
		
		
		// The scanned configuration classes are handed to every agent constructor.
		List<Class<?>> scannedClasses = ClassScanner.scanForClass(AbstractEIConfiguration.class);
		Class<?>[] classArray = new Class[scannedClasses.size()];
		scannedClasses.toArray(classArray);
		
		
		for(Emulator emulator: emulators){
			if(!emulator.isEnabled()){
				log.info(String.format("Emulator='%s' is not enabled", emulator.getName()));
				continue;
			}
			// check if correct emulator class
			String emulatorWorkerClassName = emulator.getEmulatorWorker();
			try {
				Class<?> foundClass = Class.forName(emulatorWorkerClassName);
				// The worker class needs a public constructor taking (Emulator, Class[]). Any
				// failure here is printed and that emulator is skipped, so followers naming it are
				// not linked later.
				Constructor<?> constructor = foundClass.getConstructor(Emulator.class, Class[].class);
				AbstractEmulatorAgent<?,?> newInstance = (AbstractEmulatorAgent<?,?>)constructor.newInstance(emulator, classArray);
				emulatorMap.put(newInstance.getEmulatorConfig().getName(), newInstance);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		// Followers are linked only after all agents exist, so a follower listed before its own
		// entry is still found. Names with no agent in the map are ignored.
		Set<String> existingEmulators = emulatorMap.keySet();
		for(String emulatorName: existingEmulators){
			AbstractEmulatorAgent emulatorAgent = emulatorMap.get(emulatorName);
			List<Follower> followers = emulatorAgent.getEmulatorConfig().getFollowers();
			for(Follower follower: followers){
				String followerEmulatorName = follower.getName();
				AbstractEmulatorAgent followerEmulator = emulatorMap.get(followerEmulatorName);
				if(followerEmulator != null){
					emulatorAgent.addFollower(followerEmulator);
				}
				
			}
		}
		
		// Agents are submitted only after linking, so each one starts with its followers already
		// set.
		for(String emulatorName: existingEmulators){
			AbstractEmulatorAgent emulatorAgent = emulatorMap.get(emulatorName);
			emulatorThreadPool.submit(emulatorAgent);
		}
	}

	/**
	 * Stops the emulator server.
	 */
	public void stop() {
		Set<String> existingEmulators = emulatorMap.keySet();

		// Skipped when start never built a pool or no agent was created.
		if (emulatorThreadPool != null && emulatorMap.size() > 0) {

			for (String emulatorName : existingEmulators) {
				AbstractEmulatorAgent emulatorAgent = emulatorMap
						.get(emulatorName);
				emulatorAgent.stop();
			}
			// shutdownNow interrupts the agents, so one waiting for material returns as well.
			emulatorThreadPool.shutdownNow();
		}
	}


	/**
	 * Server main method. Starts the server and stops it on 'exit'
	 * command.
	 * 
	 * @param args
	 *            Commandline arguments.
	 */
	public static void main(String[] args) {
		// Command-line arguments are ignored. These fixed paths resolve against the working
		// directory.
		EmulatorServer emulatorServer = new EmulatorServer(
				"./comptest/res/config/EmulatorConfig.xml", 
				"./comptest/res/config/log4j.xml");
		
		emulatorServer.start();
		// Blocks until "exit" is typed or input ends.
		emulatorServer.checkCommandLineInput();
		emulatorServer.stop();
	}

	/**
	 * Checks the commandline for input. 'exit' terminates.
	 */
	private void checkCommandLineInput() {
		Scanner scanner = new Scanner(System.in);
		while (scanner.hasNextLine()) {
			// Lower-casing makes "EXIT" match. Surrounding spaces are not trimmed, so " exit"
			// keeps the loop running.
			String command = scanner.nextLine().toLowerCase();
			if (command.equals("exit")) {
				break;
			}
		}
	}
}
