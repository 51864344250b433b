package de.melletor.eiframe.emulation;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * This is the main class of the eiframe Emulator. 
 * It is responsible for starting the configured equipment emulators
 * 
 */
public class EIEmulator {

	//////////////////////////////////////////
	//   Variables..........................//
	//////////////////////////////////////////
	private Logger log = null;
	private Map<String, IEquipmentEmulator<?, ?>> emulators;
	private Map<String, List<String>> connectionMap = null;
	
	private int interval = 30000;
	private String configFile = "./config/emulation/EmulationConfig.csv";
	private String log4jFile = "./config/ei/log4j.xml"; 

	//////////////////////////////////////////
	//  Constructors.........................//
	//////////////////////////////////////////
	
	/**
	 * Constructor using the given interval, config file and log4j file paths
	 * @param interval
	 * @param configFile
	 * @param log4jFilePath
	 */
	public EIEmulator(int interval, String configFile, String log4jFilePath){
		this.interval = interval;
		this.configFile = configFile;
		this.log4jFile = log4jFilePath;

		initEmulator();
	}
	
	/**
	 * Constructor which uses only one interval parameter and uses configFile and log4jFile default Paths 
	 * @param interval
	 */
	public EIEmulator(int interval) {
		this.interval = interval;
		
		
		initEmulator();
	}
	
	
	//////////////////////////////////////////
	//  Methods..............................//
	//////////////////////////////////////////
	
	/**
	 * Initializes the Emulator
	 * 1. configure log4j from file
	 * 2. initialize connection map
	 * 3. instantiate emulator for every valid line in EMulationConfig csv, put it in emulators map
	 * 4. chain all emulators - after initiating all so all pointers are known
	 */
	private void initEmulator(){
		// log4j is configured before the logger is fetched so startup messages follow the file.
		// The file is rechecked for changes every 30000 ms.
		DOMConfigurator.configureAndWatch(log4jFile, 30000);
		
		log = Logger.getLogger(getClass());
		
		log.info("Start reading Emulation Configuration");
		emulators = new HashMap<String, IEquipmentEmulator<?, ?>>();
		connectionMap = new HashMap<String, List<String>>();
		
		try (FileReader reader = new FileReader(configFile);
				BufferedReader buff = new BufferedReader(reader)) {
			String line;
			
			while ((line = buff.readLine()) != null) {
				String[] splitLine = line.split(";");
				// Only rows with exactly 14 fields are used, and a header row whose first field is
				// "Name" (any case) is skipped. String.split drops trailing empty strings, so a
				// row whose last fields are blank yields fewer than 14 parts and is ignored as
				// well.
				if(splitLine.length == 14 && !splitLine[0].equalsIgnoreCase("Name")){
					//fine just go on
				}else{
					log.warn("Line Content too long or too short! Ignoring Line for Emulation " + line);
					continue;
				}
				// Any value other than "true" (in any case) disables the row.
				boolean enabled = Boolean.parseBoolean(splitLine[7]);
				if(enabled){
					String toolName = splitLine[0];
					String IP = splitLine[1];
					// A non-numeric port throws NumberFormatException, which is not caught here
					// and propagates out of the constructor.
					int port = Integer.parseInt(splitLine[2]);
					// This local shadows the field, so instantiateEmulator gets the per-tool file
					// from column 3, not the CSV path.
					String configFile = splitLine[3];
					
					String emulatorType = splitLine[4];
					String workerClass = splitLine[5];
					// The pipe is escaped because split takes a regex. A blank column yields one
					// empty name, which matches no emulator during chaining.
					String[] followers = splitLine[6].split("\\|");
					String substrateGenerationMode = splitLine[8];
					String prefix = splitLine[9];
					String dateFormat = splitLine[10];
					String counterFormat = splitLine[11];
					String alarmFrequency = splitLine[12];
					String processDataFile = splitLine[13];
					
					log.info("Successfully read line for emulator " + toolName);
					
					// add to ConnectionMap
					if(!connectionMap.containsKey(toolName)){
						List<String> followToolNames = new ArrayList<String>();
						connectionMap.put(toolName, followToolNames);
					}
					List<String> followToolNames = connectionMap.get(toolName);
			
					for(String singleFollower : followers){
						followToolNames.add(singleFollower);
					}
					
					instantiateEmulator(toolName, IP, port, configFile, emulatorType, 
										workerClass, 
										substrateGenerationMode, prefix, dateFormat, counterFormat, processDataFile, alarmFrequency);
				}else{
					// skip Emulator
				}
			}
			
			// Chaining runs only after every row is read, so a follower listed before its own row
			// is already instantiated. Followers that are disabled or failed to instantiate are
			// skipped without a message.
			chainEmulators();
		} catch (FileNotFoundException e) {
			// On a read failure nothing is chained, and start() runs whatever was registered,
			// possibly none.
			log.warn("Emulation Configuration file not Found:\r\n" + e.toString());
		} catch (IOException e) {
			log.warn("Error Reading Configuration Emulation file");
		}
		log.info("Startup emulators complete!");
	}
	
	/**
	 * connect all emulators according to connections specified in emulationConfig file
	 */
	private void chainEmulators() {
		Set<String> uniqueToolNames = connectionMap.keySet();
		for(String toolName : uniqueToolNames){
			List<String> followList = connectionMap.get(toolName);
			IEquipmentEmulator<?, ?> actualEmulator = null;
			// Tools whose instantiation failed still have a connectionMap entry but no emulator,
			// so they are skipped here.
			if(emulators.containsKey(toolName)){
				actualEmulator = emulators.get(toolName);
				for(String followEquipment : followList){
					if(emulators.containsKey(followEquipment)){
						IEquipmentEmulator followEmulator = emulators.get(followEquipment);
						actualEmulator.setNextDeviceInChain(followEmulator);
						// Each linked follower is flagged as receiving material. A tool listed as
						// follower by several others is flagged once per link.
						followEmulator.setReceivesMaterial(true);
						log.info("Connect " + toolName + " to --> " + followEquipment);
					}	
				}
			}
		}
	}

	/**
	 * instantiate Equipment Emulators according to config and the Emulators class specified config parameters
	 * @param toolName
	 * @param IP
	 * @param port
	 * @param configFile
	 * @param emulatorType
	 * @param workerClass
	 * @param substrateGenerationMode
	 * @param prefix
	 * @param dateFormat
	 * @param counterFormat
	 * @param processDataFile
	 * @param alarmFrequency
	 */
	private void instantiateEmulator(String toolName, String IP, int port, String configFile, String emulatorType, 
			                          String workerClass, String substrateGenerationMode, 
			                          String prefix, String dateFormat, String counterFormat,
			                          String processDataFile, String alarmFrequency) {
		Class<?> clazz;
		AbstractEquipmentEmulator<?, ?> emu = null;
		try {
			
			// emulatorType must be a fully qualified class name with a public (String, String,
			// int) constructor, and it must extend AbstractEquipmentEmulator.
			clazz = Class.forName(emulatorType);
			if (clazz != null) {
				Constructor<?> constructor = (Constructor<?>) clazz
						.getConstructor(String.class, String.class, int.class);
				emu = (AbstractEquipmentEmulator<?, ?>) constructor
						.newInstance(toolName, IP, port);
				
				String cName = emu.getClass().getSimpleName();
				log.info("Instantiated Emulator " + toolName + " of type ("
						+ cName + ")");

				if (emu != null) {
					
					
					SubstrateGenerator substrateGenerator;
					// The comparison is case sensitive, so any other mode, including "compose",
					// gets the counter-only generator.
					if(substrateGenerationMode.equals("Compose")){
						substrateGenerator = new SubstrateGenerator(prefix, dateFormat, counterFormat);
					}else{
						substrateGenerator = new SubstrateGenerator(); // just the Counter is needed
					}
					emu.setScaleFactor(interval);
					emu.setSubstrateGenerator(substrateGenerator);
					emu.setProcessDataFile(processDataFile);
					try{
						// If parsing fails, setAlarmFrequency is never called and the emulator
						// keeps its own value.
						float af = Float.parseFloat(alarmFrequency);
						emu.setAlarmFrequency(af);
					}catch(Exception e){
						log.warn("Could not parse AlarmFrequency to Float. Take default Value 0.1");
					}

					// configure runs after all setters. The emulator is registered only if
					// configure returns normally.
					emu.configure(configFile, workerClass, new String[] { toolName });
					emulators.put(toolName, emu);
					log.info("Added Emulator " + toolName + " of type (" + cName + ") to Emulators");
				}
			} else {
				log.warn("Cannot instantiate Emulator of Class='" + emulatorType + "' Please fix Configuration");
			}
		}catch (ClassNotFoundException e) {
			log.warn("Cannot instantiate Emulator of Class='" + emulatorType + "' Please fix Configuration");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}finally{
			if(emu==null){
				log.info("Emulator " + toolName + " NOT added!! Configuration error");
			}
		}
	}
	
	/**
	 * Starts all Emulators contained in map emulators
	 */
	public void start() {
		Collection<IEquipmentEmulator<?, ?>> emulatorCollection = emulators.values();
		for(IEquipmentEmulator<?, ?> emulator : emulatorCollection){
			log.info("Starting emulator : " + emulator.getReceiverName());
			emulator.start();
		}
	}

	/**
	 * pauses all Emulators
	 */
	public void pause() {
		Collection<IEquipmentEmulator<?, ?>> emulatorCollection = emulators.values();
		for(IEquipmentEmulator<?, ?> emulator : emulatorCollection){
			log.info("Pausing emulator : " + emulator.getReceiverName());
			emulator.pause();
		}
	}
	
	/**
	 * resumes all Emulators
	 */
	public void resume() {
		Collection<IEquipmentEmulator<?, ?>> emulatorCollection = emulators.values();
		for(IEquipmentEmulator<?, ?> emulator : emulatorCollection){
			log.info("Resuming emulator : " + emulator.getReceiverName());
			emulator.resume();
		}
	}

	/**
	 * stops all Emulators
	 */
	public void stop() {
		Collection<IEquipmentEmulator<?, ?>> emulatorCollection = emulators.values();
		for(IEquipmentEmulator<?, ?> emulator : emulatorCollection){
			log.info("Stopping emulator : " + emulator.getReceiverName());
			emulator.terminate();
		}
	}
	
	/**
	 * wait on USER commands and listen for EXIT command
	 */
	public void waitForInput() {
		log.info("Type 'exit' to terminate application");

		// read input from console
		Scanner in = new Scanner(System.in);
		// End of standard input ends the loop just like "exit".
		while (in.hasNext()) {
			String command = in.nextLine();
			if (command.equalsIgnoreCase("exit")) {
				break;
			}
		}
	}

	/**
	 * Simulator main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		int interval = 30000;
		EIEmulator emulator = null;
		// One argument keeps the default config and log4j paths, three override both, and any
		// other count prints usage and exits with -1.
		if (args.length == 1){
			interval = parseInt(args[0], interval);
			emulator = new EIEmulator(interval);
		} else if ( args.length == 3) {
			interval = parseInt(args[0], interval);
			emulator = new EIEmulator(interval, args[1], args[2]);
		} else {
			System.err.println("Number of parameters is wrong. Use EIEmulator as follows:\n");
			String usage = "java -jar EIEmulator {interval} {path_to_config} {path_to_log4j}\n";
			usage += " interval \t\t a numeric value between 1000 and ?, ";
			usage += "describing the milliseconds tact rate for each equipment\n";
			usage += " path_to_config \t\t the path to the emnulation csf File\n";
			usage += " path_to_log4j \t\t the path to the log4j.xml File\n";
			System.err.println(usage);
		}
		
		if(emulator != null){
			emulator.start();

			emulator.waitForInput();
			emulator.stop();
			// This ends the JVM even if emulator threads are still running after terminate.
			System.exit(0);
		}else{
			System.exit(-1);
		}
	}


	/**
	 * try to parse a string to int value if not correct take default value
	 * @param potentialValue
	 * @param defaultValue
	 * @return
	 */
	private static int parseInt(String potentialValue, int defaultValue) {
		int result = defaultValue;
		// Only plain digit strings are parsed, so "-5" or "1e3" fall back to the default. A digit
		// string beyond int range, such as "99999999999", still throws NumberFormatException.
		if (potentialValue.matches("[0-9]+")) {
			result = Integer.parseInt(potentialValue);
		}
		return result;
	}

	/**
	 * Get the emulator count.
	 * 
	 * @return The amount of registered emulators.
	 */
	public int getEmulatorCount() {
		int result = 0;
		if (emulators != null) {
			result = emulators.keySet().size();
		}
		return result;
	}

	/**
	 * Get a list of registered emulators.
	 * 
	 * @return List of emulator names.
	 */
	public List<String> getEmulatorList() {
		// This returns a copy, so changes to the list do not affect the registered emulators.
		return new ArrayList<String>(emulators.keySet());
	}

	/**
	 * Get an emulator by name.
	 * 
	 * @param emulatorName
	 * @return The emulator registered under the given name, or null.
	 */
	public IEquipmentEmulator<?, ?> getEmulator(Object emulatorName) {
		return emulators.get(emulatorName);
	}

}
