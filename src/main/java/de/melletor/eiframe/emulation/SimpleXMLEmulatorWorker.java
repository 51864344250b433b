package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.layer.session.simplexml.XMLMessage;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;

/**
 * Worker of a SimpleXMLEquipmentEmulator. Each interval it takes the next material (from the
 * predecessor's queue, or a new TransferObject when the emulator receives no material), reports
 * it to the host as event "MaterialProcessed" with the replayed process data, sends an alarm when
 * one is raised and passes the material on to the followers.
 */
public class SimpleXMLEmulatorWorker extends EmulatorWorker<XMLMessage, TransferObject> {

	public SimpleXMLEmulatorWorker(IEquipmentEmulator<?, TransferObject> emulator, String[] toolNames) {
		super(emulator, toolNames);
		setTransFerObjectClassName(TransferObject.class.getName());
		messageFactory = new XMLMessageFactory((ILayer) emulator.getLayer(), null);
	}

	@Override
	public void emulate() throws InterruptedException, Exception {
		TransferObject material = getNextMaterial();
		// one interval of process time
		sleep(1.0f);

		Map<String, Object> values = new HashMap<>();
		Map<String, String> processValues = getProcessData();
		if (processValues != null) {
			values.putAll(processValues);
		}
		values.put("MaterialID", material.getMaterialID());
		sendMessage(messageFactory.getEvent("MaterialProcessed", values));

		if (isAlarmEnabled()) {
			sendMessage(messageFactory.getAlarm(currentAlarmID, 1, true, currentAlarm));
			isAlarmset = false;
		}
		transferMaterialToNext(new TransferObject[] { material });
	}

	/**
	 * The message name is the lower layer's, so the payload tells what the host sent. XML of no
	 * known class arrives without payload.
	 */
	@Override
	public void onData(ILayer fromDevice, String className, XMLMessage message) {
		Object payload = message.getMessage();
		if (payload instanceof JAXBElement) {
			payload = ((JAXBElement<?>) payload).getValue();
		}
		log.info("Host message for " + toolNames[0] + ": " + (payload == null ? "unknown XML" : payload));
	}

	private final XMLMessageFactory messageFactory;
}
