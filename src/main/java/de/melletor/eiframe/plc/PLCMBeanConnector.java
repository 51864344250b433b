package de.melletor.eiframe.plc;

import de.melletor.eiframe.plc.gui.PLCStatusTab;
import de.melletor.eiframe.plc.gui.PLCTabControl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;

import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class PLCMBeanConnector implements NotificationListener, Runnable {

	private final String hostName;
	private final String hostPort;

	private PLCConnectorMBean connectorMBean = null;
	private final PLCTabControl tabControl;
	private Thread thread = null;
	private boolean isRunning = false;
	private int mesCommunicationState;
	private int mesControlState;
	private int plcCommunicationState;

	public PLCMBeanConnector(String hostName, String hostPort, PLCTabControl tabControl) {
		this.hostName = hostName;
		this.hostPort = hostPort;
		this.tabControl = tabControl;

	}

	public void connect() {
		if (!isRunning) {
			thread = new Thread(this, "Cache Table Poll");
			isRunning = true;
			thread.start();
		}
		try {
			InetAddress.getLocalHost();
			JMXServiceURL serviceURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + hostName + ":" + hostPort + "/jmxrmi");
			JMXConnector connect = JMXConnectorFactory.connect(serviceURL);
			MBeanServerConnection mBeanServerConnection = connect.getMBeanServerConnection();
			System.out.println(mBeanServerConnection.getMBeanCount());

			String registerObjectName = "eiframe:service=PLCConnector_" + hostPort;
			ObjectName jmxName;
			jmxName = new ObjectName(registerObjectName);
			mBeanServerConnection.getObjectInstance(jmxName);
			mBeanServerConnection.addNotificationListener(jmxName, this, null, this);

			connectorMBean = JMX.newMBeanProxy(mBeanServerConnection, jmxName, PLCConnectorMBean.class);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (InstanceNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void handleNotification(Notification notification, Object handback) {
		if (notification.getType().equalsIgnoreCase("eiframe.PLCCommunicationStateChanged")) {
			Object userData = notification.getUserData();
			plcCommunicationState = (Integer) userData;
		} else if (notification.getType().equalsIgnoreCase("eiframe.MESCommunicationStateChanged")) {
			Object userData = notification.getUserData();
			mesCommunicationState = (Integer) userData;
		} else if (notification.getType().equalsIgnoreCase("eiframe.MESControlStateChanged")) {
			Object userData = notification.getUserData();
			mesControlState = (Integer) userData;
		}
		refreshCommStates();
	}

	private void refreshCommStates() {
		if (tabControl != null) {
			PLCStatusTab tabStatus = tabControl.getTabStatus();
			tabStatus.setPLCCommunicationState(this.plcCommunicationState);
			tabStatus.setMESCommunicationState(this.mesCommunicationState);
			tabStatus.setMESControlState(this.mesControlState);
		}

	}

	public void run() {

	}

}
