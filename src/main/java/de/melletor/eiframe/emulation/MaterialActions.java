package de.melletor.eiframe.emulation;

import de.melletor.eiframe.emulation.configuration.Emulator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * Class MaterialActions holds the material queue of an emulator and transfers
 * materials to its followers.
 *
 * @param <Q> material type
 */

public class MaterialActions<Q extends TransferObject> {

	/**
	 * Constructor
	 *
	 * @param emulatorConfig configuration of the owning emulator
	 * @param nextDevice     followers of the owning emulator
	 */

	public MaterialActions(Emulator emulatorConfig, Set<AbstractEmulatorAgent<?, Q>> nextDevice) {

		this.emulatorConfig = emulatorConfig;
		this.nextDevice = nextDevice;
		// Capacity 999999; add() throws IllegalStateException when the queue is full.
		this.materialQueue = new ArrayBlockingQueue<Q>(999999);
		this.log = Logger.getLogger(this.getClass());
	}

	/**
	 * getQueueSize provides access to size of queue
	 * 
	 * @return current size of WIP queue
	 */
	public final long getQueueSize() {
		return materialQueue.size();
	}

	/**
	 * Flush the material queue to any identified material! Use this method with
	 * care
	 * 
	 * @return List with materials remaining in material queue
	 *
	 */

	public Collection<Q> flushMaterials() {

		Collection<Q> result = new Vector<Q>();
		// drainTo moves the queued materials into result. Anything added meanwhile stays
		// queued.
		materialQueue.drainTo(result);
		return result;
	}

	/**
	 * Transfers the material to a specific emulator identified by a name!
	 * 
	 * @param emulatorName String name of device/equipment to which material
	 *                     should be transferred!
	 * @param materials
	 */
	public final synchronized boolean transferMaterialToSpecificEmulator(String emulatorName, @SuppressWarnings("unchecked") Q... materials) {

		boolean result = false;

		Iterator<AbstractEmulatorAgent<?, Q>> iterator = nextDevice.iterator();

		while (iterator.hasNext()) {
			AbstractEmulatorAgent<?, Q> emulator = iterator.next();
			String nextEqpName = emulator.getEmulatorConfig().getName();
			// Case-insensitive; the first matching follower receives every material.
			if (nextEqpName.equalsIgnoreCase(emulatorName)) {
				for (Q material : materials) {
					emulator.material.addNewMaterial(material);
				}
				result = true;
				break;
			}
		}
		if (!result) {
			String errorMessage = String.format("Cannot locate Follower Emulator = '%s'. Material '%s' is DROPPED", emulatorName, materials);
			log.error(errorMessage);
		}

		return result;
	}

	/**
	 * Transfers the material to a specific emulator equipment which is connected
	 * and might be the next in chain!
	 * 
	 * @param materials
	 */
	public final synchronized boolean transferMaterialToLowestLoadEmulator(@SuppressWarnings("unchecked") Q... materials) {

		boolean result = false;
		Iterator<AbstractEmulatorAgent<?, Q>> iterator = nextDevice.iterator();

		// set start to max possible to locate lowest WIP device!
		Long minimalQueueSize = Long.MAX_VALUE;
		AbstractEmulatorAgent<?, Q> destinationEmulator = null;

		while (iterator.hasNext()) {
			AbstractEmulatorAgent<?, Q> emulator = iterator.next();
			if (emulator.isConnected()) {
				long emulatorQueueSize = emulator.material.getQueueSize();
				// Only connected followers count; on equal queue sizes the later follower in
				// iteration order wins.
				if (emulatorQueueSize <= minimalQueueSize) {
					destinationEmulator = emulator;
					minimalQueueSize = emulatorQueueSize;
				}
			}
		}
		if (destinationEmulator != null) {
			for (Q material : materials) {
				destinationEmulator.material.addNewMaterial(material);
			}
			result = true;
		} else {
			log.warn("Found NO connected Follower Equipment! Material is dropped!");
		}
		if (!result) {
			String errorMessage = String.format("Cannot locate Follower Emulator. Material '%s' is DROPPED", materials);
			log.error(errorMessage);
		}
		return result;
	}

	/**
	 * Add new material which has been received to emulator. A consumer waiting
	 * in consumeMaterial() is woken by it.
	 * 
	 * @param material
	 */
	public final void addNewMaterial(Q material) {
		if (material != null) {
			// Logged before the add, hence size + 1.
			String logMessage = String.format("Add Material to '%s' MaterialID='%s'. Queue Size now='%s'", emulatorConfig.getName(), material.getMaterialID(), materialQueue.size() + 1);
			log.warn(logMessage);
			// add it to queue; a pending take() returns it
			materialQueue.add(material);
		} else {
			log.warn("Received NULL Material from Queue");
		}
	}

	/**
	 * Transfer material to next defined emulator equipment in line next = follower!
	 * 
	 * @param materials
	 */
	@SuppressWarnings("unchecked")
	public final synchronized void transferMaterialToNext(Q... materials) {

		for (int i = 0; i < materials.length; i++) {
			Iterator<AbstractEmulatorAgent<?, Q>> iterator = nextDevice.iterator();

			// Round robin over followers by iteration position, kept across calls. Three followers
			// and four materials from 0 go to 0, 1, 2, 0.
			if (lastFedDevice >= nextDevice.size()) {
				lastFedDevice = 0;
			}
			int index = 0;
			while (iterator.hasNext()) {
				AbstractEmulatorAgent<?, Q> emulator = iterator.next();
				if (index == lastFedDevice) {
					emulator.material.addNewMaterial(materials[i]);
					lastFedDevice++;
					break;
				}
				index++;
			}
		}
	}

	/**
	 * Remove the first material from queue and provide it to caller! A blocking
	 * take produced
	 * 
	 * @return first material available in Queue and is by Take removed!
	 */
	public final Q consumeMaterial() {

		Q result = null;

		try {
			// Blocks until a material is queued through addNewMaterial().
			result = materialQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return null;
		}

		String.format("Take material='%s' from Queue. Queue size now='%s'", result.getMaterialID(), materialQueue.size());

		return result;
	}

	private final BlockingQueue<Q> materialQueue;
	private final Set<AbstractEmulatorAgent<?, Q>> nextDevice;
	private long lastFedDevice = 0;

	private Logger log = null;
	private final Emulator emulatorConfig;

}
