package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * <p>
 * EmulatorWorker abstract class creates an external
 * thread to run emulation because it is required to
 * have possibility to 'sleep()' for period of time
 * to emulate substrate placement in tool and simulate
 * some tool process time!
 * This class should be considered to use always
 * when Equipment emulation is performed by Simple-
 * XML layer to allow easy adoption in test cases!
 * </p>
 * 
 *
 * @param <M> message type
 * @param <Q> transfer object type
 */
public abstract class EmulatorWorker<M extends IMessage<?>, Q extends TransferObject> extends Thread {

	/**
	 * toolNames[0] names the thread and appears in every log line, so the array needs at least one
	 * element.
	 */
	public EmulatorWorker(IEquipmentEmulator<?, Q> emulator, String[] toolNames) {

		this.emulator = emulator;
		this.toolNames = toolNames;
		// The logger is named after the runtime subclass, so each concrete worker logs under its
		// own class name.
		this.log = Logger.getLogger(this.getClass().getSimpleName());
		// WIP queue holds up to 10000 materials
		this.currentMaterials = new ArrayBlockingQueue<Q>(10000);

		initialize();
	}

	/*
	 * Set up instance variables that can't be initialized before emulator is exe
	 */
	private void initialize() {

	}

	public void setTransFerObjectClassName(String className) {
		this.className = className;
	}

	@Override
	public void start() {

		// Set before super.start() so that run() finds its loop condition true as soon as the
		// thread begins.
		isRunning = true;

		log.warn("Starting Emulator " + toolNames[0]);
		this.setName("Worker " + toolNames[0]);
		super.start();
	}

	/**
	 * Terminate the emulator thread. Do execute Disconnect after Terminate is
	 * performed on EI stack !
	 *
	 */
	public void terminate() {
		try {

			// Cleared before the interrupt: the interrupt wakes a pending sleep or take(), run()
			// catches it and then finds isRunning false and leaves the loop. join waits at most
			// 1000 ms, and an interrupt during that wait is ignored.
			isRunning = false;
			log.warn("Terminating Emulator " + toolNames[0]);
			super.interrupt();
			super.join(1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Add new material which has been received to emulator. A thread waiting
	 * for material in getNextMaterial() is woken by it.
	 * 
	 * @param material
	 */
	public void addNewMaterial(Q material) {
		// Null materials are logged and dropped. ArrayBlockingQueue.add throws
		// IllegalStateException once 10000 materials are queued.
		if (material != null) {
			log.warn("Add Material to " + toolNames[0] + " MaterialID=" + material.getMaterialID());
			// add it to queue; a pending take() returns it
			currentMaterials.add(material);
		} else {
			log.warn("Received NULL Material from QUeue");
		}
	}

	/**
	 * Any exception other than an interrupt is logged and the loop continues, so one failing
	 * emulate() does not end the thread.
	 */
	public void run() {

		setEmulating(true);
		// we run here the emulation IF there is layer connected. Otherwise,
		// emulation with no EI Stack does not make sense!
		while (isRunning) {
			try {
				ILayer layer = emulator.getLayer();
				if (layer.isConnected()) {
					// here the business logic of emulation can be found so QUICKER means
					// better performance!
					if (isEmulating()) {
						emulate();
					}
				} else {
					// Polls the layer every 10 seconds while disconnected; the warning is logged
					// after each wait.
					Thread.sleep(10000);
					log.warn("Do NOT Emulate Wait 10 sec while Equipment " + toolNames[0] + " is Not connected!");
				}
			} catch (InterruptedException e) {
				// The loop re-checks isRunning, so an interrupt without terminate() does not stop
				// the thread.
				log.warn("We were terminated!", e);
			} catch (Exception e) {
				// here we catch anything!
				log.error("error during emulation! Correct the exception please!", e);
			}
		}
	}

	/**
	 * Transfer material to next defined emulator equipment in line next = follower!
	 * 
	 * @param materials
	 */
	public final synchronized void transferMaterialToNext(Q[] materials) {
		// Round robin by position in iteration order, kept across calls in lastFeededDevice. This
		// relies on nextDevices iterating in the same order each time. With 3 followers and 4
		// materials starting at 0, they go to positions 0, 1, 2, 0. With no followers, materials
		// are not delivered.
		Set<IEquipmentEmulator<?, Q>> nextDevices = emulator.getNextDevices();

		for (int i = 0; i < materials.length; i++) {
			Iterator<IEquipmentEmulator<?, Q>> iterator = nextDevices.iterator();

			if (lastFeededDevice >= nextDevices.size()) {
				lastFeededDevice = 0;
			}
			int index = 0;
			while (iterator.hasNext()) {
				IEquipmentEmulator<?, Q> emulator = iterator.next();
				if (index == lastFeededDevice) {
					emulator.setNextMaterial(materials[i]);
					lastFeededDevice++;
					break;
				}
				index++;
			}
		}
	}

	/**
	 * Transfers the material to a specific emulator identified by a name!
	 * 
	 * @param emulatorName String name of device/equipment to which material
	 *                     should be transferred!
	 * @param materials
	 */
	public final synchronized boolean transferMaterialToSpecificEmulator(String emulatorName, Q[] materials) {

		// The first follower whose name matches case-insensitively receives all materials. Returns
		// false, delivering nothing, when no name matches.
		boolean result = false;
		Set<IEquipmentEmulator<?, Q>> nextDevices = emulator.getNextDevices();
		Iterator<IEquipmentEmulator<?, Q>> iterator = nextDevices.iterator();

		while (iterator.hasNext()) {
			IEquipmentEmulator<?, Q> emulator = iterator.next();
			String nextEqpName = emulator.getEmulatorName();
			if (nextEqpName.equalsIgnoreCase(emulatorName)) {
				for (Q material : materials) {
					emulator.setNextMaterial(material);
				}
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Transfers the material to a specific emulator equipment which is connected
	 * and might be the next in chain!
	 * 
	 * @param materials
	 */
	public final synchronized boolean transferMaterialToLowestLoadEmulator(Q[] materials) {
		boolean result = false;
		Set<IEquipmentEmulator<?, Q>> nextDevices = emulator.getNextDevices();
		Iterator<IEquipmentEmulator<?, Q>> iterator = nextDevices.iterator();

		// Only connected followers count. Because of <=, a tie goes to the later follower in
		// iteration order; WIPs 2, 1, 1 select the third. All materials go to that one follower.
		int minimalQueueSize = Integer.MAX_VALUE;
		IEquipmentEmulator<?, Q> destinationEmulator = null;

		while (iterator.hasNext()) {
			IEquipmentEmulator<?, Q> emulator = iterator.next();
			if (emulator.isConnected()) {
				int currentWIP = emulator.getWIPBeforeEmulator();
				if (currentWIP <= minimalQueueSize) {
					destinationEmulator = emulator;
					minimalQueueSize = currentWIP;
				}
			}
		}
		if (destinationEmulator != null) {
			for (Q material : materials) {
				destinationEmulator.setNextMaterial(material);
			}
			result = true;
		} else {
			log.warn("Found NO connected Follower Equipment! Material is dropped!");
		}
		return result;
	}

	/**
	 * Sends the message over the layer of this emulator.
	 * 
	 * @param message message to be sent
	 */
	public final void sendMessage(M message) {
		// Unchecked cast; the emulator's layer must accept messages of type M.
		ILayer<M, ?> layer = (ILayer<M, ?>) emulator.getLayer();
		layer.send(message);
	}

	/**
	 * Emulate performs the actual emulation e.g. in case of Cobots can be a simple
	 * job listener.
	 * 
	 * @throws InterruptedException
	 * @throws Exception
	 */
	public void emulate() throws InterruptedException, Exception {

		// run() calls emulate() back to back, so an override is expected to pace itself, e.g.
		// through sleep() or getNextMaterial().
		log.info("Implement handler if you want emulation!");
	}

	/**
	 * onData method is executed when Host (middleware) sends a request to
	 * emulator!! Note that not every message from Equipment Emulator to host will
	 * re-call this method.
	 * 
	 * @param fromDevice Layer interface to chat with equipment agent which should
	 *                   give reply to middleware
	 * @param className  Name of message
	 * @param message    Message received
	 */
	public abstract void onData(ILayer fromDevice, String className, M message);

	public void onConnected() {

		isConnected = true;

		// Reloads on every connect. processData is not cleared, so a reload overwrites records
		// with the same ID.
		loadHistoricalProcessData();
		// The start record ID is drawn from 1 to size inclusive, e.g. 1..50 for 50 records.
		if (processData.size() > 0) {
			// to have running after connection, take a random line from file!
			counter = 1 + (long) (Math.random() * processData.size());
		}
		log.info("Connection ESTABLISHED for " + toolNames[0] + ". Override Method in case of Need!");
	}

	public void onDisconnected() {

		isConnected = false;
		log.info("Connection LOST for " + toolNames[0] + ". Override Method in case of Need!");
	}

	public void setScaleFactor(long factor) {

		this.scaleFactor = factor;
	}

	public long getScaleFactor() {

		return scaleFactor;
	}

	/**
	 * sleep is a utility function which lets the actual running Thread 'sleep'
	 * delay * scaleFactor milliseconds. E.g. with the default scaleFactor of 1000
	 * a delay of 10 sleeps 10 sec!
	 * 
	 * @param delay float value of logical seconds starting from 0.
	 * @throws InterruptedException
	 */
	public void sleep(float delay) throws InterruptedException {
		// calculate the sleeping to be done in msec! Critical is how to avoid
		// rounding here!
		long sleepTime = (long) (delay * (this.scaleFactor));
		// sleepTime is delay times scaleFactor in ms; 2.5 with 1000 gives 2500 ms. The log uses
		// integer division, so 2500 ms logs "2 sec". Only float arguments reach this method: an
		// int or long argument like sleep(10) resolves to Thread.sleep(long) and sleeps
		// milliseconds.
		log.info("Tool " + toolNames[0] + " sleeps now " + sleepTime / 1000 + " sec");
		Thread.sleep(sleepTime);
	}

	/**
	 * Get the next material to be processed! In case we 'receive' material by
	 * transport systemn, we need to get it from queue else generate simulated new
	 * material!
	 * 
	 * @return material which should be processed
	 * @throws InterruptedException
	 */
	protected Q getNextMaterial() throws InterruptedException {

		// check if this emulator receives material or we generate it!
		Q result = null;

		// A receiving emulator blocks until addNewMaterial() queues something. Otherwise a new
		// object is built from className, which needs a public constructor taking a String. If
		// className is unset or construction fails, the error is logged and null is returned.
		if (emulator.getReceivesMaterial()) {
			// wait for receipt of material!
			log.info("Number of transfer objects before dequeuing elements: " + currentMaterials.size());
			result = currentMaterials.take();
		} else {
			// generate material! The concrete simulator must set next material by out
			// port!!
			try {
				String materialID = emulator.getNewSubstrateID();

				Class<?> clazz = Class.forName(className);
				Constructor<?> constructor = clazz.getConstructor(String.class);
				result = (Q) constructor.newInstance(materialID);
			} catch (Exception e) {
				log.warn("Could not generate TransferObject since " + className + " Object could not be created", e);
			}
		}

		return result;
	}

	/**
	 * Loads the file with historical ProcessData from file to be initialized obey
	 * memory consumption!! Format shall be CSV with HEADER having names of
	 * parameters to be reflected and running ID for each line!
	 */
	protected void loadHistoricalProcessData() {

		log.info("Load historical process data.");

		// An empty path skips loading. The file is semicolon separated. A row whose first column
		// is ID maps column positions to names. Other rows are keyed by their first column parsed
		// as long: header ID;TEMP;PRESS and row 7;21.5;1.0 give record 7 = {TEMP=21.5, PRESS=1.0}.
		// Any exception ends loading with a logged error and keeps the records read so far.
		if (!processDataFile.isEmpty()) {

			try (FileReader reader = new FileReader(processDataFile);
					BufferedReader buff = new BufferedReader(reader)) {
				String line;
				Map<Integer, String> datamapping = new HashMap<>();

				while ((line = buff.readLine()) != null) {
					String splitLine[] = line.split(";");

					if (splitLine[0].equalsIgnoreCase("ID")) {
						int i = 0;
						for (String parameterName : splitLine) {
							// Header columns named ID are not mapped, wherever they stand.
							if (!parameterName.equalsIgnoreCase("ID")) {
								// we leave out first column = ID!
								datamapping.put(i, parameterName);
							}
							i++;
						}
					} else {
						long id = Long.parseLong(splitLine[0]);
						int i = 0;
						Map<String, String> parameterMap = new HashMap<String, String>();
						for (String parameterValue : splitLine) {
							if (i != 0) {
								String parameterName = datamapping.get(i);
								parameterMap.put(parameterName, parameterValue);
							}
							i++;
						}
						processData.put(id, parameterMap);
					}
				}
				log.info("Loaded '" + processData.size() + "' records of historical processData.");

			} catch (Exception e) {
				log.error("Could not load historical process data from " + processDataFile, e);
			}

		} else {
			log.warn("File with historical ProcessData is not configured");
		}
	}

	/**
	 * get the line of processData at the counter of loading oder. Remark if
	 * list end is reached, counter resets to one! TODO this is some sort of
	 * replay of 'historical' data! Not RANDOM, but most realistic set!
	 * 
	 * @return Map<String, String> with parameters and values.
	 */
	protected Map<String, String> getProcessData() {
		// Returns the record at counter, then advances; when counter reaches size it resets to 1.
		// With 3 records the IDs cycle 1, 2, 3, 1. This assumes IDs run from 1 to size; a missing
		// ID returns null. With no data an empty map is returned.
		Map<String, String> result = new HashMap<>();
		if (processData.size() > 0) {

			result = processData.get(counter);
			if (processData.size() <= counter) {
				counter = 1;
			} else {
				counter++;
			}
		}

		return result;
	}

	/**
	 * isAlarmEnabled randomly raises an alarm with a probability of roughly
	 * alarmFrequency. Once raised, the alarm stays set.
	 * 
	 * @return true if an alarm is set
	 */
	protected boolean isAlarmEnabled() {

		// number is 0..100. With the default frequency 0.1, only 2..9 raise an alarm, about 8
		// percent per call. The alarm ID equals the drawn number.
		long number = Math.round(Math.random() * 100);
		if (number > 1 && number < alarmFrequency * 100) {
			// set it to Alarm!
			currentAlarm = "ERROR_" + number;
			currentAlarmID = number;
			isAlarmset = true;
		}
		return isAlarmset;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public String getEmulatorName() {
		return emulator.getEmulatorName();
	}

	public final void setEmulating(boolean isEmulating) {
		this.isEmulating = isEmulating;
	}

	public final boolean isEmulating() {
		return isEmulating;
	}

	public final void setProcessDataFile(String file) {
		processDataFile = file;
	}

	public final void setAlarmFrequency(float frequency) {
		alarmFrequency = frequency;
	}

	private boolean isRunning = false;
	protected BlockingQueue<Q> currentMaterials = null;
	/**
	 * Position of the follower to be fed next, not an emulator ID.
	 */
	private int lastFeededDevice = 0;
	protected String[] toolNames = {};
	protected IEquipmentEmulator<?, Q> emulator = null;
	protected Logger log = null;
	/**
	 * Milliseconds per logical second used by sleep(float).
	 */
	protected long scaleFactor = 1000;
	@SuppressWarnings("unused")
	private int currentStep = 0;
	private boolean isConnected = false;
	private boolean isEmulating = false;
	protected String processDataFile = "";
	protected Map<Long, Map<String, String>> processData = new HashMap<>();
	/**
	 * Expected as a fraction between 0 and 1.
	 */
	protected float alarmFrequency = 0.1f;
	private String className;

	// ID of the next historical process data record
	protected long counter = 1;
	protected boolean isAlarmset = false;
	protected String currentAlarm = "";
	protected long currentAlarmID = 0L;
}
