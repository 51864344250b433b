package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.message.IMessage;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;

/**
 * Emulator of a piece of equipment.
 *
 * @param <M> Message type
 * @param <Q> Material / TransferObject type
 */
public interface IEquipmentEmulator<M extends IMessage<?>, Q extends TransferObject> extends IEIListener<M> {

	/**
	 * connect should be implemented to resume the EquipmentEmulator e.g. in
	 * SimpleXML/SML case it triggers EI Stack to perform 'connect' which
	 * triggers EstablishComm upon successful TCPIP connection establishment.
	 * Remark: Connection to remote host will be triggered automatically.<br>
	 * In case emulator is connected to successfully to host the implementation
	 * could execute Connect to Metacontrol or another host!
	 * 
	 * @throws InterruptedException
	 */
	public void connect() throws InterruptedException;

	/**
	 * disconnect can be used to disconnect emulator from host! E.g. for SML it
	 * triggers a disconnect on Data Control Level which will abort the TCIP
	 * connection!
	 * 
	 * @throws InterruptedException
	 */
	public void disconnect() throws InterruptedException;

	/**
	 * configure method given by interface allows to set-up EquipmentEmulator
	 * after creation (in konwledge of data needed for configuration!)
	 * 
	 * @param deviceSet
	 * @param deviceID
	 * @param toolNames
	 */
	public void configure(String deviceSet, String deviceID, String[] toolNames);

	/**
	 * Allows to override configurations from file by using configurations as
	 * basis but override parameters from outside while configure is executed
	 * 
	 * @param configurations
	 */
	public void overrideConfiguration(List<AbstractEIConfiguration> configurations);

	/**
	 * setNextDevice allows to build a linked-List of emulators in case emulation
	 * should be done in a chain ... Goal could be to test a full line!
	 * 
	 * @param queueMaterial
	 */
	public void setNextDeviceInChain(IEquipmentEmulator<?, Q> queueMaterial);

	/**
	 * setNextMaterial allows to set a new material substrate object to the
	 * emulator which will start transfer or processing
	 * 
	 * @param material
	 */
	public void setNextMaterial(Q material);

	/**
	 * Start the emulation! Normally should be used to build the internal thread!
	 */
	public void start();

	/**
	 * Pause emulation e.g. in case EI stack is disconnected!
	 * Implementation should allow to Resume Emulation later!
	 */
	public void pause();

	/**
	 * Allow resume of running EquipmentEmulator.
	 * 
	 * Implementation should call resume after pause was executed to resume normal operation.
	 */
	public void resume();

	/**
	 * terminate! Ends the original thread and runs cleanup. A new creation of same
	 * object requires full recreation!
	 */
	public void terminate();

	/**
	 * Get the followers of this emulator in case next emulator or chain will be
	 * generated!
	 * 
	 * @return
	 */
	public Set<IEquipmentEmulator<?, Q>> getNextDevices();

	/**
	 * Returns the attached stack of this emulator
	 * 
	 * @return
	 */
	public ILayer<M, ?> getLayer();

	/**
	 * Returns boolean if emulator receives material or generates on it's own. If
	 * true emulator only executes actions in case new material was set by other
	 * emulator! If false, emulator e.g. takes material from stock or creates a
	 * artificial substrate!
	 * 
	 * @return
	 */
	public Boolean getReceivesMaterial();

	/**
	 * Set the flag if this emulator receives material or generates substrates on
	 * it's own!
	 * 
	 * @param receivesMaterial
	 */
	public void setReceivesMaterial(Boolean receivesMaterial);

	/**
	 * Return the generated material ID in case emulator has no follower, generate a new material
	 * 
	 * @return
	 */
	public String getNewSubstrateID();

	/**
	 * Get the name of emulator set during configuration. This is needed later to set
	 * connections between different emulator of transfer material names of EI host to most performant entry port!
	 * 
	 * @return name of emulator!
	 */
	public String getEmulatorName();

	/**
	 * Report the current length of WIP queue which collects substrates which shall
	 * or will be processed. This value could be used in logic of
	 * 'selectNextEquipment' method!
	 * 
	 * @return int with current WIP queue size
	 */
	public int getWIPBeforeEmulator();
	
	/**
	 * True if the connection is up! Should be overridden in case IEquipment Emulator is implemented!
	 * @return boolean if connection is established!
	 */
	public boolean isConnected();

	/**
	 * True if the emulator is 'active' e.g. acts as equipment!
 	 * @return has this emulator is in idle state or not? 
	 */
	public boolean isEmulating();

	/**
	 * Hold the SimpleXML Provider listeners to enable communication to the simulation GUI!!
	 * 
	 * @param listener Property change listener acting as listener on SimpleXMLProvider!
	 */
	public void addEventListener(PropertyChangeListener listener);

	/**
	 * Remove Property change listener from SimpleXMLProvider
	 * 
	 * @param listener previously added listener to be removed
	 */
	public void removeEventListener(PropertyChangeListener listener);

	/**
	 * Returns the scale factor of logical to physical!
	 * @return a long number used in logical to physical ration (1000 means 1:1000)
	 */
	public long getStcaleFactor();


}
