/*
 * A base class for equipment emulators, each with its own thread. start() runs run(), which reads
 * the configuration file set by configure() and lets the subclass adjust the configurations. It
 * then builds and connects a layer stack, and keeps taking material from a queue and passing it to
 * the current worker. The layer's connect callback creates the worker by reflection from
 * workerClassName; the disconnect callback stops it and drops it. Listeners get property-change
 * events for queue growth and connection changes, and onward tools are kept in a set.
 */
package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.layer.StackFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

public abstract class AbstractEquipmentEmulator<M extends AbstractMessage<?>, Q extends TransferObject> 
		implements IEquipmentEmulator<M, Q>, Runnable{

	
	/**
	 * Exists only between a connect callback and the matching disconnect; run(), onData and the
	 * getters read it through a local copy.
	 */
	private EmulatorWorker<M,Q> worker=null;
	private String workerClassName=null;
	private Logger log=null;
	private ILayer layer=null;
	private Set<IEquipmentEmulator<?, Q>> nextDevice=null;
	private BlockingQueue<Q> materialQueue=null;
	private String equipmentName="";
	private Boolean receivesMaterial=false;
	private Thread theRunner=null;
	private String configFile="";
	private String[] toolNames=new String[0];
	private boolean isRunning=false;
	private Class<?>[] classes=new Class[0];
	/**
	 * Passed to each new worker at connect time, and to a running worker through setScaleFactor.
	 */
	private long scaleFactor=1000;
	private String processDataFile = "";
	private float alarmFrequency =0.1f;
	


	// default value for Generator
	private SubstrateGenerator substrateGenerator = new SubstrateGenerator();
	private Set<PropertyChangeListener> eventListeners=new HashSet<>();
	private boolean isConnected=false;
	
	/**
	 * Creates an equipment emulator by setting the name 
	 * and initialising the material queue and its {@link Set} of associated
	 * following tools (nextDevice). 
	 * 
	 * @param equipmentName The name of the {@link AbstractEquipmentEmulator} to be created
	 * @param classes the classes bound when reading the configuration
	 */
	public AbstractEquipmentEmulator(String equipmentName, Class<?>[] classes) {
		this.equipmentName = equipmentName;
		this.nextDevice = new HashSet<>();
		// Bounded queue: add() in setNextMaterial throws IllegalStateException once 999999 items
		// are waiting.
		this.materialQueue = new ArrayBlockingQueue<>(999999);
		this.classes = classes;
		log=Logger.getLogger(equipmentName);
	}
	
	@Override
	public Boolean getReceivesMaterial() {
		return receivesMaterial;
	}


	@Override
	public void setReceivesMaterial(Boolean receivesMaterial) {
		this.receivesMaterial=receivesMaterial;
	}


	/**
	 * Must be called before start(), since run() opens configFile and onConnected looks up
	 * workerClassName.
	 */
	@Override
	public void configure(String configFile,String workerClassName,String[] toolNames){
		this.workerClassName=workerClassName;
		this.configFile=configFile;
		this.toolNames=toolNames;
	}
	
	@Override
	public void connect() throws InterruptedException{
		if(layer!=null){
			layer.connect();
		} else {
			log.warn("Connect request issued although no EI Layer is set!");
		}
	}
	
	@Override
	public void disconnect() throws InterruptedException{
		if(layer!=null){
			layer.disconnect();
		} else {
			log.warn("DISConnect request issued although no EI Layer is set!");		
		}
	}
	
	
	@Override
	public void setNextDeviceInChain(IEquipmentEmulator<?, Q> nextDevice){
		this.nextDevice.add(nextDevice);
	}
	
	
	@Override
	public void setNextMaterial(Q material) {
		if (materialQueue!=null){
			// The event carries the queue size before and after this add, and it is fired before
			// the item is queued.
			fireEvent(new PropertyChangeEvent(this, "materialQueue", materialQueue.size(), materialQueue.size()+1));
			materialQueue.add(material);
			log.info("Enqueued new Material "+material +" to Equipment "+equipmentName);	
		}
	}
	
	@Override
	public void onConnected(ILayer<M, IMessage<?>> layer) {	
		try {
			isConnected = true;
			// The worker class needs a public constructor taking (IEquipmentEmulator, String[]); a
			// lookup or construction failure is only logged, with no worker created.
			Class<?> workerObjectType = Class.forName(workerClassName);
			Constructor<?> constructor = workerObjectType.getConstructor(IEquipmentEmulator.class,String[].class);
			// A repeated connect while a worker exists creates no second worker and fires no
			// event.
			if (worker==null) {
				fireEvent(new PropertyChangeEvent(this, "isConnected", false, true));
				worker = (EmulatorWorker<M, Q>) constructor.newInstance(this,toolNames);
				worker.setScaleFactor(scaleFactor);
				worker.setAlarmFrequency(alarmFrequency);
				worker.setProcessDataFile(processDataFile);
				worker.start();
				worker.onConnected();
			} 	
		} catch (Exception e){
			log.error("Exception during starting of Emulator Worker ",e);
		} 
	}

	/**
	 * Listeners run one after another on the caller's thread; order follows the HashSet.
	 */
	private void fireEvent(
			PropertyChangeEvent propertyChangeEvent) {
		
		for (PropertyChangeListener listener : eventListeners) {
			listener.propertyChange(propertyChangeEvent);
		}
	}

	@Override
	public void onDisconnected(ILayer<M, IMessage<?>> layer) {
		isConnected = false;
		try {
			if (worker!=null){
				// Tells the worker first and allows it one second before terminate, then drops it
				// so that the next connect builds a fresh worker.
				fireEvent(new PropertyChangeEvent(this, "isConnected", true, false));
				worker.onDisconnected();
				Thread.sleep(1000);
				worker.terminate();
				worker=null;
			}
		} catch (InterruptedException e){
			log.debug("Interrupt Exception while waitiing to close Worker! Non Critical");
		}	
	}
	
	
	@Override
	public String getReceiverName(){
		return "EMU ->" + equipmentName;
	}

	
	@Override
	public void start(){			
		// The thread is named after getReceiverName(), for example "EMU ->Tool1" for an equipment
		// named Tool1.
		theRunner = new Thread(this,getReceiverName());
		isRunning=true;
		theRunner.start();
	}
	
	@Override
	public void terminate(){
		try {
			if (theRunner!=null){
				if (layer!=null) layer.disconnect();
				if (worker!=null) worker.terminate();	
				theRunner.interrupt();
				theRunner.join(500);
			}
		} catch (InterruptedException e) {
			log.warn("Interrupting AbstractEmulator Thread");
		}
	}
	
	@Override
	public Set<IEquipmentEmulator<?, Q>> getNextDevices() {	
		return nextDevice;
	}
	
	@Override
	public ILayer<M,?> getLayer(){	
		return layer;
	}

	@Override
	public abstract void overrideConfiguration(List<AbstractEIConfiguration> configurations);

	@Override
	public void run() {
		try {
			
			// Configurations are read anew on each run, with the classes given to the constructor
			// bound.
			ConfigurationPersistor persistor = new ConfigurationPersistor(classes);
			List<AbstractEIConfiguration> configurations;
			try (FileInputStream inputStream = new FileInputStream(configFile)) {
				configurations = persistor.readConfig(inputStream);
			}
			
			// Manipulation of Configuration done by Implementing Subclass
			overrideConfiguration(configurations);
			
			// The layer is created here on the runner thread, so connect() and disconnect() only
			// log a warning before this point.
			layer = StackFactory.newInstance(configurations);
			if (layer!=null) { 
				log.info("Connecting to Equipment");
				layer.addWorkflowListener(this, "");
				layer.connect();
			} else {
				log.warn("No layer instantiated!");
			}
			// isRunning is never cleared in this class; the loop ends through InterruptedException
			// from fetchElement() or from the wait for a worker.
			Q pending = null;
			while (isRunning) {
				try {
					// Material held back earlier goes first; otherwise fetchElement blocks for new
					// material, or returns null after 10 s if no worker exists.
					Q newMaterial = (pending!=null) ? pending : fetchElement();
					pending = null;
					EmulatorWorker<M,Q> currentWorker = worker;
					if (currentWorker!=null) {
						currentWorker.addNewMaterial(newMaterial);
					} else if (newMaterial!=null) {
						// Kept until a worker exists again.
						pending = newMaterial;
						// Waits for a worker before trying the held item again; no further item is
						// taken from the queue in the meantime.
						Thread.sleep(10000);
					}
				} catch (NullPointerException e) {
					log.warn("NullPointer while fetching from Queue!!",e);
				}
			}
		} catch (InterruptedException e){
			log.info(getReceiverName()+" is stopping operation!");
		} catch (FileNotFoundException e) {
			log.info("Configuration file "+configFile+" not found for reading Config!");
		} catch (InvalidConfigurationException e) {
			log.error("Configuration file "+configFile+" has invalid content",e);
		} catch (IOException e) {
			log.error("unhandled exception",e);
		}
	}
	
	@Override
	public void onData(ILayer fromDevice, String subject, M receivedMessage) {
		EmulatorWorker<M,Q> currentWorker = worker;
		if (currentWorker!=null) currentWorker.onData(fromDevice, subject, receivedMessage);
	}

	
	/**
	 * take() blocks until material arrives; interruption from terminate() goes up to run() and
	 * ends the loop.
	 */
	private synchronized Q fetchElement() throws InterruptedException {
		Q newMaterial = null;
		if (worker!=null) {
			newMaterial=materialQueue.take();
		} else {
			log.warn("Not Connected to Tool! Wait 10 sec fetching Data until Tool is connected");
			Thread.sleep(10000);
		}
		return newMaterial;
	}

	/**
	 * Applies to a running worker at once and is stored for workers created later.
	 */
	public void setScaleFactor(long scaleFactor){
		if (worker!=null) worker.setScaleFactor(scaleFactor);
		this.scaleFactor = scaleFactor;
	}

	public void setSubstrateGenerator(SubstrateGenerator substrateGenerator) {
		this.substrateGenerator = substrateGenerator;
	}
	
	@Override
	public String getNewSubstrateID(){
		String result="";
		result=substrateGenerator.generateSubstrateID();
		return result;
	}
	
	@Override
	public String getEmulatorName() {
		return equipmentName;
	}
	
	@Override
	public int getWIPBeforeEmulator(){
		// Counts only queued items; one held back in run() while no worker exists is not included.
		return materialQueue.size();
	}

	@Override
	public void pause() {
		if (worker!=null) worker.setEmulating(false);
	}


	@Override
	public void resume() {
		if (worker!=null) worker.setEmulating(true);
	}
	
	
	@Override
	public final boolean isEmulating() {
		EmulatorWorker<M,Q> currentWorker = worker;
		// False while no worker exists, for example before the first connect or after a
		// disconnect.
		return currentWorker!=null && currentWorker.isEmulating();
	}


	@Override
	public final long getStcaleFactor() {
		return scaleFactor;
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}


	@Override
	public void addEventListener(PropertyChangeListener listener) {
		eventListeners.add(listener);
	}
	
	@Override
	public void removeEventListener(PropertyChangeListener listener){
		eventListeners.remove(listener);
	}

	public void setAlarmFrequency(float alarmFrequency){
		this.alarmFrequency = alarmFrequency;
	}

	public float getAlarmFrequency() {
		return alarmFrequency;
	}

	public void setProcessDataFile(String processDataFile) {
		this.processDataFile = processDataFile;
	}

	public String getProcessDataFile(){
		return processDataFile;
	}
}
