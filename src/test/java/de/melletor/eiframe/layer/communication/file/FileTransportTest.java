/*
 * Tests that end to end a stack built by StackFactory from an XML configuration polls a folder,
 * hands matching files to a workflow listener, archives them or moves them to a bad folder, and
 * writes sent messages into an outgoing folder. connect builds the configuration text from folders
 * under the temporary root and registers a listener that feeds the received queue before the stack
 * connects. drop puts files into the incoming folder, and each test then waits on the queue with a
 * timeout. The @After method disconnects whatever stack the test left behind.
 */
package de.melletor.eiframe.layer.communication.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.type.ScenarioType;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.session.simplexml.SimpleXMLConfiguration;
import de.melletor.eiframe.layer.session.simplexml.XMLMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File-folder stacks built by the StackFactory from XML.
 */
public class FileTransportTest {

	/**
	 * JUnit gives each test a fresh root, so the in, out, bad and archive folders never carry
	 * files over from another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ILayer stack;

	/**
	 * The stack's listener thread adds to this queue and the test thread polls it with a timeout,
	 * so the two need no other synchronisation.
	 */
	private final BlockingQueue<IMessage<?>> received = new LinkedBlockingQueue<IMessage<?>>();

	private File dir(String name) {
		return new File(folder.getRoot(), name);
	}

	/** builds and connects a stack of the file transport, with a SimpleXML layer above if asked */
	private void connect(boolean withSimpleXML) throws Exception {
		// The file filter ".xml" decides which dropped files are read, and polling happens every
		// 100. Archiving and folder creation are switched on. The test never creates in, out or
		// archive itself, so it relies on the stack to make them. The SimpleXML element is present
		// only when asked for, which puts a second layer above the file transport.
		String xml = "<configurations><fileMgrConfiguration>"
				+ "<folderIncomingFiles>" + dir("in") + "</folderIncomingFiles>"
				+ "<folderOutGoingFiles>" + dir("out") + "</folderOutGoingFiles>"
				+ "<folderBadFiles>" + dir("bad") + "</folderBadFiles>"
				+ "<fileFilter>.xml</fileFilter><pollingInterval>100</pollingInterval>"
				+ "<archiveFolder>" + dir("archive") + "</archiveFolder><useArchiving>true</useArchiving>"
				+ "<forceFolderCreation>true</forceFolderCreation></fileMgrConfiguration>"
				+ (withSimpleXML ? "<simpleXMLConfiguration/>" : "") + "</configurations>";
		// The persistor is given both configuration classes, so one reader handles both variants
		// of the text.
		ConfigurationPersistor persistor = new ConfigurationPersistor(
				new Class<?>[] { FileMgrConfiguration.class, SimpleXMLConfiguration.class });
		stack = StackFactory.newInstance(persistor.readConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		// The listener is registered before connect, so a file picked up by the first poll cannot
		// be missed.
		stack.addWorkflowListener(new IEIListener<IMessage<?>>() {
			public void onData(ILayer layer, String origin, IMessage<?> message) {
				received.add(message);
			}

			public String getReceiverName() {
				return "test";
			}

			public void onConnected(ILayer<IMessage<?>, IMessage<?>> layer) {
			}

			public void onDisconnected(ILayer<IMessage<?>, IMessage<?>> layer) {
			}
		}, "");
		stack.connect();
	}

	/** puts a file into the incoming folder in one step */
	private void drop(String name, String content) throws Exception {
		// The content is first written under a ".part" name in the temporary root, outside the
		// polled folder. The atomic move then makes the complete file appear at once, so a poll
		// never reads a half-written file. Both paths lie under the same root, which the atomic
		// move needs.
		File temp = folder.newFile(name + ".part");
		Files.write(temp.toPath(), content.getBytes(StandardCharsets.UTF_8));
		Files.move(temp.toPath(), new File(dir("in"), name).toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	@After
	public void disconnect() throws Exception {
		if (stack != null) {
			stack.disconnect();
		}
	}

	/**
	 * One pass through the transport in both directions: a matching file in, archived, and a sent
	 * message out as a file.
	 */
	@Test
	public void fileIsReadArchivedAndSentOut() throws Exception {
		connect(false);
		drop("order.xml", "<order id='1'/>");
		// "note.txt" does not end in ".xml", so the filter ignores it, and the check on the
		// incoming folder below proves it was left alone.
		drop("note.txt", "not for this filter");

		// poll returns null after 10 seconds without a message, and assertNotNull then fails
		// instead of the test hanging.
		IMessage<?> message = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(message);
		assertEquals("order.xml", message.getMessageName());
		assertEquals("<order id='1'/>", new String((byte[]) message.getMessage(), StandardCharsets.UTF_8));
		// The file read must be gone from the incoming folder and present in the archive under the
		// same name, because archiving is on.
		assertFalse(new File(dir("in"), "order.xml").exists());
		assertTrue(new File(dir("archive"), "order.xml").exists());
		assertTrue(new File(dir("in"), "note.txt").exists());

		ByteMessage reply = new ByteMessage("<done id='1'/>".getBytes(StandardCharsets.UTF_8));
		reply.setMessageName("done.xml");
		// The output file is read right after send returns, so the test expects the write to be
		// done within send. The message name becomes the file name, here "done.xml".
		stack.send(reply);
		assertEquals("<done id='1'/>", new String(Files.readAllBytes(new File(dir("out"), "done.xml").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void fileIsReadAfterAReconnect() throws Exception {
		// A disconnect followed by connect on the same stack must start polling again. The file is
		// dropped only after the reconnect, so only the second connection can deliver it.
		connect(false);
		stack.disconnect();
		stack.connect();
		drop("order.xml", "<order id='1'/>");

		IMessage<?> message = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(message);
		assertEquals("order.xml", message.getMessageName());
	}

	@Test
	public void xmlNoClassCanReadGoesToTheBadFolder() throws Exception {
		// The bad folder is made before connect, and mkdir returning true proves it did not exist
		// yet.
		assertTrue(dir("bad").mkdir());
		connect(true);
		drop("unknown.xml", "<unknown/>");

		// With the SimpleXML layer on top, the listener gets an XMLMessage. A root element no
		// configured class reads is still delivered, with scenario CUSTOMER_SPECIFIC and the
		// original file name. The file goes to the bad folder and not to the archive.
		XMLMessage message = (XMLMessage) received.poll(10, TimeUnit.SECONDS);
		assertNotNull(message);
		assertEquals(ScenarioType.CUSTOMER_SPECIFIC, message.getScenario());
		assertEquals("unknown.xml", message.getFileName());
		assertTrue(new File(dir("bad"), "unknown.xml").exists());
		assertFalse(new File(dir("archive"), "unknown.xml").exists());
	}

	@Test
	public void filterAcceptsTheListedEndingsOnly() {
		// The endings are separated by ';', so "xml;txt" accepts both. Matching is case sensitive,
		// so "c.XML" is refused, as is the unlisted "csv". The folder argument is null here
		// because only the name is tested.
		FileFilter filter = new FileFilter("xml;txt");
		assertTrue(filter.accept(null, "a.xml"));
		assertTrue(filter.accept(null, "b.txt"));
		assertFalse(filter.accept(null, "c.XML"));
		assertFalse(filter.accept(null, "d.csv"));
	}
}
