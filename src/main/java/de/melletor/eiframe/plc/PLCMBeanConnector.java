/*
 * Client side for a GUI. It connects over JMX to a running PLC connector, listens for state
 * notifications and shows them in the status tab, and polls the variable handler's parameter cache
 * into the cache tab. connect starts the poll thread and builds the service URL from host and
 * port. It then subscribes to the connector MBean and to each handler MBean matching
 * HANDLER_MBEANS, reads the current communication and control states, and remembers the
 * VariableHandler's name. handleNotification updates the three state fields from incoming
 * notifications and pushes them to the status tab. run reads the Parameters attribute every second
 * and hands it to the Swing event thread. The connection and the handler name are shared between
 * connect and the poll thread, which does nothing until both are set.
 */
package de.melletor.eiframe.plc;

import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.secs.SECSCommunicationState;
import de.melletor.eiframe.plc.channel.secs.SECSControlState;
import de.melletor.eiframe.plc.channel.secs.e30.handler.CommunicationStateHandlerNotifications;
import de.melletor.eiframe.plc.channel.secs.e30.handler.ControlStateHandlerNotifications;
import de.melletor.eiframe.plc.gui.PLCStatusTab;
import de.melletor.eiframe.plc.gui.PLCTabControl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.SwingUtilities;

public class PLCMBeanConnector implements NotificationListener, Runnable {

	private final String hostName;
	private final String hostPort;

	private PLCConnectorMBean connectorMBean = null;
	private final PLCTabControl tabControl;
	private Thread thread = null;
	/**
	 * Guards connect so that repeated calls start only one poll thread; it is cleared only when
	 * that thread is interrupted.
	 */
	private boolean isRunning = false;
	/**
	 * The two MES states hold DCP encodings taken from the state objects, while
	 * plcCommunicationState is set by handleNotification to 2 or 1. All three start at 0 until a
	 * value arrives.
	 */
	private int mesCommunicationState;
	private int mesControlState;
	private int plcCommunicationState;
	/**
	 * Set by connect only after all subscriptions have succeeded, like variableHandlerName; run
	 * skips polling while either one is null.
	 */
	private MBeanServerConnection mBeanServerConnection = null;
	private ObjectName variableHandlerName = null;

	/** the handler MBeans registered by the channels of the PLCConnector */
	private static final String HANDLER_MBEANS = "de.melletor:product=PLCConnector,*";

	public PLCMBeanConnector(String hostName, String hostPort, PLCTabControl tabControl) {
		this.hostName = hostName;
		this.hostPort = hostPort;
		this.tabControl = tabControl;

	}

	/**
	 * @return false if the PLCConnector could not be reached
	 */
	public boolean connect() {
		// The poll thread starts even if the connection below fails; in that case it only sleeps
		// in one-second steps.
		if (!isRunning) {
			thread = new Thread(this, "Cache Table Poll");
			isRunning = true;
			thread.start();
		}
		JMXConnector connect = null;
		boolean connected = false;
		try {
			InetAddress.getLocalHost();
			JMXServiceURL serviceURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + hostName + ":" + hostPort + "/jmxrmi");
			connect = JMXConnectorFactory.connect(serviceURL);
			MBeanServerConnection mBeanServerConnection = connect.getMBeanServerConnection();
			System.out.println(mBeanServerConnection.getMBeanCount());

			// the name PLCConnector registers itself under
			String registerObjectName = "de.melletor:service=PLCConnector";
			ObjectName jmxName;
			jmxName = new ObjectName(registerObjectName);
			// getObjectInstance throws InstanceNotFoundException if the connector MBean is not
			// registered, so connect returns false before subscribing to anything.
			mBeanServerConnection.getObjectInstance(jmxName);
			mBeanServerConnection.addNotificationListener(jmxName, this, null, this);

			connectorMBean = JMX.newMBeanProxy(mBeanServerConnection, jmxName, PLCConnectorMBean.class);

			// the states come from the handler MBeans of the channels
			for (ObjectName handlerName : mBeanServerConnection.queryNames(new ObjectName(HANDLER_MBEANS), null)) {
				// This object is added as listener to each matching handler MBean, and the handler
				// key of the MBean's name decides which state is read.
				mBeanServerConnection.addNotificationListener(handlerName, this, null, this);
				// A matching name without a handler key gives null here. The equals call below
				// then throws NullPointerException, which the catch turns into a false result.
				String handler = handlerName.getKeyProperty("handler");
				// a state not set yet is null
				if (handler.equals("CommunicationStateHandler")) {
					Object state = mBeanServerConnection.getAttribute(handlerName, "SECSCommunicationState");
					if (state != null) {
						mesCommunicationState = ((SECSCommunicationState) state).getDcpEncoding();
					}
				} else if (handler.equals("ControlStateHandler")) {
					Object state = mBeanServerConnection.getAttribute(handlerName, "SECSControlState");
					if (state != null) {
						mesControlState = ((SECSControlState) state).getDcpEncoding();
					}
				} else if (handler.equals("VariableHandler")) {
					variableHandlerName = handlerName;
				}
			}
			// The connection is published only after every step above has succeeded, so the poll
			// thread never sees a half-set-up connection.
			this.mBeanServerConnection = mBeanServerConnection;
			connected = true;
			refreshCommStates();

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
		} catch (JMException e) {
			e.printStackTrace();
		} finally {
			// A connector that was opened but failed setup is closed; a successful one stays open
			// for the listeners and the poll thread.
			if (!connected && connect != null) {
				try {
					connect.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return connected;
	}

	/**
	 * Notification types are compared with the toString of the handler notification enums. The PLC
	 * link state becomes 2 on communicating and 1 on lost, and the MES states take the DCP
	 * encoding from the user data. Every notification, matched or not, refreshes the status tab.
	 */
	public void handleNotification(Notification notification, Object handback) {
		if (notification.getType().equals(CommunicationStateHandlerNotifications.onCommunicatedToPlc.toString())) {
			plcCommunicationState = 2;
		} else if (notification.getType().equals(CommunicationStateHandlerNotifications.onCommunicationLostToPlc.toString())) {
			plcCommunicationState = 1;
		} else if (notification.getType().equals(CommunicationStateHandlerNotifications.onCommunicationStateChanged.toString())) {
			Object userData = notification.getUserData();
			mesCommunicationState = ((SECSCommunicationState) userData).getDcpEncoding();
		} else if (notification.getType().equals(ControlStateHandlerNotifications.onControlStateChanged.toString())) {
			Object userData = notification.getUserData();
			mesControlState = ((SECSControlState) userData).getDcpEncoding();
		}
		refreshCommStates();
	}

	private void refreshCommStates() {
		// Nothing is shown until the tab control exists and has a status tab.
		if (tabControl != null && tabControl.getTabStatus() != null) {
			PLCStatusTab tabStatus = tabControl.getTabStatus();
			tabStatus.setPLCCommunicationState(this.plcCommunicationState);
			tabStatus.setMESCommunicationState(this.mesCommunicationState);
			tabStatus.setMESControlState(this.mesControlState);
		}

	}

	/**
	 * Polls the cache of the connector (attribute Parameters of the VariableHandler) once a second
	 * into the cache tab.
	 */
	public void run() {
		while (isRunning) {
			try {
				if (mBeanServerConnection != null && variableHandlerName != null && tabControl != null) {
					// The map's values reach the cache table on the Swing event thread through
					// invokeLater, because run itself executes on the background poll thread.
					final Map<Long, Parameter> parameters = (Map<Long, Parameter>) mBeanServerConnection.getAttribute(variableHandlerName, "Parameters");
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							tabControl.getTabCacheData().getChacheTable().setParameters(parameters.values());
						}
					});
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				isRunning = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
