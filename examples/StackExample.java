/*
 * Example of the stack framework: builds a stack from the XML file given on the command line with
 * StackFactory (the XML format is ConfigurationPersistor's: <configurations> holding one element per
 * layer), connects it and prints each message the stack passes up. csv-poller.xml beside it is a
 * CSV poller (CSVLayer) on a folder, file-folder.xml a file-folder transport (FileCommunicationMgr);
 * drop a file into the folder and it is printed. Enter ends it.
 *
 * Start (from the repository root, after the build):
 *   java -cp "target/classes:target/lib/*" examples/StackExample.java examples/csv-poller.xml
 */

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.file.FileMgrConfiguration;
import de.melletor.eiframe.layer.session.csv.CSVConfiguration;
import de.melletor.eiframe.layer.session.csv.CSVMessage;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;

public class StackExample {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure(new NullAppender());
		if (args.length != 1) {
			System.err.println("usage: StackExample <stack xml>");
			System.exit(1);
		}
		ILayer stack;
		try (InputStream xml = new FileInputStream(args[0])) {
			stack = StackFactory.newInstance(xml, new Class<?>[] { CSVConfiguration.class, FileMgrConfiguration.class });
		}
		if (stack == null) {
			System.err.println("no stack built from " + args[0]);
			System.exit(1);
		}
		stack.addWorkflowListener(new IEIListener<IMessage<?>>() {
			public void onData(ILayer layer, String origin, IMessage<?> message) {
				System.out.println("<- " + message.getMessageName());
				if (message instanceof CSVMessage) {
					System.out.println("   " + String.join(";", ((CSVMessage) message).getNameMap().values()));
					for (String[] line : ((CSVMessage) message).getMessage()) {
						System.out.println("   " + String.join(";", line));
					}
				} else {
					System.out.println(new String((byte[]) message.getMessage()));
				}
			}

			public String getReceiverName() {
				return "StackExample";
			}

			public void onConnected(ILayer<IMessage<?>, IMessage<?>> layer) {
			}

			public void onDisconnected(ILayer<IMessage<?>, IMessage<?>> layer) {
			}
		}, "");
		stack.connect();
		System.out.println("connected " + stack.getClass().getSimpleName() + " from " + args[0] + "; Enter ends");
		System.in.read();
		stack.disconnect();
		// the poll threads of the layers do not end with disconnect
		System.exit(0);
	}
}
