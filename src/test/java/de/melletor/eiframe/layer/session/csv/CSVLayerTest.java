/*
 * Tests that a CSV session layer built by StackFactory polls a folder, splits a header line into a
 * name map and data lines into string arrays, and archives the file it read. Tests also that
 * CSVTranslator, given a status file, passes on only the lines added since the previous read of a
 * file with the same name. The first test drops the file before connect, registers the listener
 * first and waits on a queue. The second calls unMarshal and then getNextParsedMessage directly,
 * with no stack.
 */
package de.melletor.eiframe.layer.session.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.ByteMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CSV poller built by the StackFactory from XML, and the CSV parsing rules.
 */
public class CSVLayerTest {

	/**
	 * Every path in the configuration and the status file lie under this per-test root.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void polledFileArrivesAsMessageWithItsLines() throws Exception {
		File in = folder.newFolder("in");
		File archive = folder.newFolder("archive");
		// The file extension includes the dot, polling runs every 100, the archive path ends in a
		// slash, and the status file element is empty. The class name and layer type in the
		// attributes tell StackFactory which layer to build.
		String xml = "<configurations><csvConfiguration className='de.melletor.eiframe.layer.session.csv.CSVLayer' layerType='SESSION'>"
				+ "<filePath>" + in + "</filePath><fileExtension>.csv</fileExtension><pollInterval>100</pollInterval>"
				+ "<archivePath>" + archive + "/</archivePath><statusFile></statusFile></csvConfiguration></configurations>";
		ConfigurationPersistor persistor = new ConfigurationPersistor(new Class<?>[] { CSVConfiguration.class });
		ILayer stack = StackFactory.newInstance(persistor.readConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		final BlockingQueue<CSVMessage> received = new LinkedBlockingQueue<CSVMessage>();
		stack.addWorkflowListener(new IEIListener<CSVMessage>() {
			public void onData(ILayer layer, String origin, CSVMessage message) {
				received.add(message);
			}

			public String getReceiverName() {
				return "test";
			}

			public void onConnected(ILayer<CSVMessage, IMessage<?>> layer) {
			}

			public void onDisconnected(ILayer<CSVMessage, IMessage<?>> layer) {
			}
		}, "");
		// The file is written under a temporary name and moved atomically into the polled folder
		// before connect, so the first poll already finds it complete.
		File temp = folder.newFile("run1.part");
		Files.write(temp.toPath(), "Lot;Temp\nL1;20.5\nL2;21.0\n".getBytes(StandardCharsets.UTF_8));
		Files.move(temp.toPath(), new File(in, "run1.csv").toPath(), StandardCopyOption.ATOMIC_MOVE);
		stack.connect();
		try {
			CSVMessage message = received.poll(10, TimeUnit.SECONDS);
			assertNotNull(message);
			assertEquals("run1.csv", message.getMessageName());
			// The name map is keyed by column number starting at 1: the header "Lot;Temp" gives 1
			// = Lot and 2 = Temp.
			assertEquals("Lot", message.getNameMap().get(1));
			assertEquals("Temp", message.getNameMap().get(2));
			// The header is not counted as data, so the three lines of the file give two rows,
			// each split at ';'.
			assertEquals(2, message.getMessage().size());
			assertArrayEquals(new String[] { "L1", "20.5" }, message.getMessage().get(0));
			assertArrayEquals(new String[] { "L2", "21.0" }, message.getMessage().get(1));
			// The file may be archived only after the message is delivered, so this waits up to
			// 100 × 50 ms = 5 s before checking.
			for (int i = 0; i < 100 && !new File(archive, "run1.csv").exists(); i++) {
				Thread.sleep(50);
			}
			assertTrue(new File(archive, "run1.csv").exists());
			assertFalse(new File(in, "run1.csv").exists());
		} finally {
			// The stack is disconnected even when an assertion fails, so its polling thread does
			// not outlive the test.
			stack.disconnect();
		}
	}

	/** a growing file: each read passes on only the lines added since the last one */
	@Test
	public void neverEndingFileGoesOnAfterTheLastLineRead() throws Exception {
		// The status file starts out absent. The translator writes into it how far it has read in
		// each file name.
		File statusFile = new File(folder.getRoot(), "status.txt");
		CSVTranslator translator = new CSVTranslator();
		translator.configure(new CSVConfiguration(folder.getRoot().getPath(), ".csv", ";", 100, true, "", statusFile.getPath(), true));

		// The first content has the header and one data line, so exactly one row, L1, is passed
		// on.
		translator.unMarshal(message("Lot;Temp\nL1;20.5\n"));
		CSVMessage first = translator.getNextParsedMessage();
		assertEquals(1, first.getMessage().size());
		assertArrayEquals(new String[] { "L1", "20.5" }, first.getMessage().get(0));

		// The second content repeats the first two lines and adds two. Only L2 and L3 are passed
		// on, yet the name map still comes from the header.
		translator.unMarshal(message("Lot;Temp\nL1;20.5\nL2;21.0\nL3;22.5\n"));
		CSVMessage second = translator.getNextParsedMessage();
		assertEquals(2, second.getMessage().size());
		assertArrayEquals(new String[] { "L2", "21.0" }, second.getMessage().get(0));
		assertArrayEquals(new String[] { "L3", "22.5" }, second.getMessage().get(1));
		assertEquals("Temp", second.getNameMap().get(2));
		// After the second read the status holds 3 for grow.csv, matching the three data rows L1
		// to L3 handed out in total.
		assertTrue(new String(Files.readAllBytes(statusFile.toPath()), StandardCharsets.ISO_8859_1).contains("grow.csv=3"));
	}

	/**
	 * Every message gets the same name, which is what ties the two reads to one growing file.
	 */
	private ByteMessage message(String content) {
		ByteMessage message = new ByteMessage(content.getBytes(StandardCharsets.UTF_8));
		message.setMessageName("grow.csv");
		return message;
	}
}
