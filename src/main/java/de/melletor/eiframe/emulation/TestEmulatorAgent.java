/*
 * A minimal pass-through agent for material objects. Each emulate call takes one material object,
 * logs its ID, pauses, then hands the same object to the next stage. Host messages and connect or
 * disconnect events are only logged.
 */
package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.type.ScenarioType;
import de.melletor.eiframe.emulation.configuration.Emulator;
import de.melletor.eiframe.layer.AbstractMessage;

public class TestEmulatorAgent extends AbstractEmulatorAgent<AbstractMessage<?>,TransferObject> {

	
	public TestEmulatorAgent(Emulator emulatorConfig, Class<?>[] classesToBeBound) {
		super(emulatorConfig, classesToBeBound);
		// Sets the inherited connected flag at construction rather than in onHostConnected.
		this.connected = true;
		
	}

	@Override
	protected void emulate() {
		TransferObject consumeMaterial = material.consumeMaterial();
		// When no material is waiting, the call returns at once, skipping both the pause and the
		// hand-over.
		if (consumeMaterial == null) {
			return;
		}
		String logMessage = String.format("Consuming Material='%s'",consumeMaterial.getMaterialID());
		log.info(logMessage);
		this.sleep(1.0f);
		// The object is passed on only after the pause, so each item is held for that time before
		// the next stage sees it.
		material.transferMaterialToNext(consumeMaterial);				
	}

	@Override
	protected void onHostMessage(ScenarioType scenario, String messageName, AbstractMessage<?> receivedMessage, ILayer fromDevice) {
		String message = String.format("Received Message='%s' of Scenario='%s'",messageName, scenario);
		log.info(message);
		
	}

	@Override
	protected void onHostConnected() {
		String message = String.format("Connected");
		log.info(message);
		
	}

	@Override
	protected void onHostDisconnected() {
		String message = String.format("Disconnected");
		log.info(message);
		
	}
	
}
