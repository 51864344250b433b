package de.melletor.eiframe.plc.gui;

import de.melletor.eiframe.plc.PLCMBeanConnector;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Shows the tabs of a running PLCConnector in a window, fed over JMX by a PLCMBeanConnector.
 * Arguments: [host] [rmi port], by default 127.0.0.1 1234.
 */
public class PLCMonitor {

	public static void main(String[] args) {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		String port = args.length > 1 ? args[1] : "1234";

		PLCTabControl tabControl = new PLCTabControl(JTabbedPane.TOP);
		JFrame frame = new JFrame("PLC-Connector " + host + ":" + port);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(tabControl);
		frame.setSize(600, 400);
		frame.setVisible(true);

		if (!new PLCMBeanConnector(host, port, tabControl).connect()) {
			System.err.println("No PLCConnector reachable at " + host + ":" + port);
			System.exit(1);
		}
	}
}
