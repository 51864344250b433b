package de.melletor.eiframe.layer;

import de.melletor.eiframe.common.ICommunicationDevice;
import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.ITranslator;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.connection.IConnectionStateListener;
import de.melletor.eiframe.common.connection.IConnector;
import de.melletor.eiframe.common.connection.IInternalConnector;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.common.message.EMessageType;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.message.ITransaction;
import de.melletor.eiframe.common.message.ITransactionObserver;
import de.melletor.eiframe.common.message.MessageState;
import de.melletor.eiframe.common.message.MessageStatus;
import de.melletor.eiframe.layer.transaction.Transaction;
import de.melletor.eiframe.layer.transaction.TransactionHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An abstract implementation of a virtual communication Layer. Can be
 * configured using specific configuration options (configuration, translator).
 * Provides Interface functionality, by modifying the send/onData logic.
 */
public abstract class AbstractLayer<R extends IMessage<?>, S extends IMessage<?>, C extends AbstractEIConfiguration>
		implements IConnector, IConnectionStateListener<S>, ITransactionObserver<IMessage<?>, Object>,
		ICommunicationDevice<R, S, C>, IConfigurable<C>, Runnable {

	/**
	 * flag, if to use a queue within this layer or not
	 */
	protected boolean isQueueing = false;

	/**
	 * message queue for this layer, this could be null
	 */
	private BlockingQueue<R> messageQueue = null;

	/**
	 * flag, if to use a transaction (based communication) within this layer or
	 * not
	 */
	protected boolean isTransactionOriented = false;

	/**
	 * holder for the outgoing transactions
	 */
	protected TransactionHolder<S, Object> outGoingTransactions = null;

	/**
	 * worker thread controller
	 */
	private boolean isRunning = false;

	/**
	 * worker thread
	 */
	private Thread workerThread = null;

	/**
	 * Connector for this layer
	 */
	protected IInternalConnector<S, C> connector = new BasicConnector<S, C>();

	/**
	 * Translator for this layer
	 */
	protected ITranslator<R, S, C> translator = new BasicTranslator<R, S, C>();

	/**
	 * Protocol for this layer
	 */
	protected AbstractProtocol<R, S, C> protocol = null;

	/**
	 * The upper layer of this layer
	 */
	protected ILayer<IMessage<?>, R> upperLayer = null;

	/**
	 * The lower layer of this layer
	 */
	protected ILayer<S, IMessage<?>> lowerLayer = null;

	/**
	 * Log4j logging facility
	 */
	protected Logger log = Logger.getLogger(this.getClass());

	/**
	 * how long to wait till Thread termination
	 */
	private long MAX_WAIT_TIME = 1000;

	/**
	 * configuration of the synapse
	 */
	protected C configuration = null;

	/**
	 * Contains the workflow listeners
	 */
	protected Map<String, Set<IEIListener<R>>> dataListeners = null;

	/**
	 * used internally to count how many messages this layer has transmitted
	 * (provides also QoS functionality)
	 */
	private long sentMessages = 0;

	/**
	 * used internally to count how many messages this layer has received messages (provides
	 * also QoS functionality)
	 */
	private long receivedMessages = 0;

	/**
	 * flag denoting if this layer is connected or not.
	 */
	protected boolean isConnected = false;

	/**
	 * Set by disconnect() until the next connect(): a disconnect that was asked for is no loss of
	 * the connection, and a layer that reconnects of itself does not.
	 */
	protected volatile boolean disconnectRequested = false;

	/**
	 * property for storing the stack name this layer is part of.
	 */
	protected String stackName = "";

	/**
	 * primary constructor
	 */
	public AbstractLayer(boolean useQueueing, boolean useTransactions) {
		// The flags are fixed here; messageQueue and outGoingTransactions are only created when
		// they are set, and the rest of the class checks the flag before touching either field.
		isQueueing = useQueueing;
		isTransactionOriented = useTransactions;

		dataListeners = new HashMap<String, Set<IEIListener<R>>>();

		if (isTransactionOriented) {
			outGoingTransactions = new TransactionHolder<S, Object>((ITransactionObserver) this);
			log.debug("Created transaction holder for layer");
		}

		// The worker thread starts inside the constructor, so it is already taking from the queue
		// before a subclass constructor has run.
		if (isQueueing) {
			/* Create the queue and start the worker thread consuming it */
			messageQueue = new LinkedBlockingQueue<R>();
			isRunning = true;
			workerThread = new Thread(this);
			// getReceiverName uses the runtime class, so the thread name already shows the
			// concrete subclass at this point.
			workerThread.setName("Message Queue Worker " + getReceiverName());
			workerThread.start();
			log.debug("Created message queue worker for layer");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void connect() throws InterruptedException {
		// Any exception from the connector is logged here and then passed on to the caller; an
		// interruption is rethrown as it is.
		disconnectRequested = false;
		try {
			if (connector != null) {
				log.debug("Incoming connect call in layer: " + this.getReceiverName());
				connector.connect();
			} else {
				log.fatal("Missing connector in layer! connectcall could not be transported further. layer: "
						+ this.getReceiverName());
			}
			
		} catch(Exception e) {
			log.error("unhandled exception", e);
			if (e instanceof InterruptedException) {
				throw (InterruptedException) e;
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new IllegalStateException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void disconnect() throws InterruptedException {
		disconnectRequested = true;
		if (connector != null) {
			log.debug("Incoming disConnect request: " + this.getReceiverName());
			connector.disconnect();
		} else {
			log.fatal("Missing Connector in Layer" + this.getReceiverName());
		}
	}

	/**
	 * internal function to return the receiver name of this layer
	 * 
	 */

	@Override
	public String getReceiverName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Returns the size of the internal (incoming) message queue if message
	 * queueing is enabled, returns 0 otherwise
	 * 
	 * @return current queue size
	 */
	public int getCurrentQueueSize() {
		// The flag is checked first because messageQueue is null when queueing is off.
		if (isQueueing) {
			return messageQueue.size();
		}
		return 0;
	}

	/**
	 * This method implements the Upstream processing for the incoming
	 * (received) S type message.
	 * 
	 * @param fromDevice
	 *            : Reference to the "previous" communication device
	 * @param subject
	 *            : The subject of the received data, in general the classname
	 *            of the received S object
	 * 
	 * @param data
	 *            : received S type message
	 */
	@Override
	public void onData(ILayer fromDevice, String subject, S data) {
		// One received chunk may yield zero or more messages; they are handled in the order the
		// translator produced them.
		try {

			data.getStatus().addEventEntry("Received message in layer: " + this.getReceiverName());
			if (translator != null) {

				// Parse received data to create message(s)
				translator.unMarshal(data);
				R newMessage = null;

				R currentMessage = null;

				// The translator may produce several messages from the
				// received data; each of them goes through the custom handle
				// method and the currentMessage/queuing procedure individually
				do {
					// A null result means the translator has nothing left, and it ends the loop
					// after the current pass.
					newMessage = translator.getNextParsedMessage();
					if (newMessage != null) {
						log.debug("newMessage -- MessageName" + newMessage.getMessageName());
						// Reset so that the final null poll cannot forward the previous message a
						// second time.
						currentMessage = null;
						currentMessage = customHandleMessage(newMessage);
					} else {
						log.debug("newMessage is null");
					}
					if (currentMessage != null) {
						// newMessage is non-null here, because currentMessage is only set from a
						// non-null newMessage in the same pass.
						log.debug("currentMessage -- MessageName" + newMessage.getMessageName());
						// Set message name to received data title
						currentMessage.setMessageName(data.getMessageName());
						
						// The counter goes back to 0 at Long.MAX_VALUE instead of overflowing to a
						// negative value.
						receivedMessages++;
						if (receivedMessages >= Long.MAX_VALUE) {
							receivedMessages = 0;
						}

						// With queueing on, the subject is not kept; run() later uses the message
						// name as the subject instead.
						if (isQueueing) {
							log.debug("isQueueing is true");
							/*
							 * the received (old) message's status is set to the
							 * new message's status QoS information's have to be
							 * cloned
							 */
							MessageStatus clonedStatus = (MessageStatus) data.getStatus().clone();
							currentMessage.setStatus(clonedStatus);
							currentMessage.getStatus()
									.addEventEntry("Enqueue Message at Layer " + this.getReceiverName());

							// This is logged before the put, so the size shown does not yet
							// include this message.
							logQueueSize();
							// The queue is unbounded, so put does not wait for space; it only
							// throws when this thread is interrupted.
							messageQueue.put(currentMessage);

						} else {
							log.debug("isQueueing is false");
							currentMessage.setStatus((MessageStatus) data.getStatus().clone());
							currentMessage.getStatus().addEventEntry("Direct Forward of Message UpStream");

							EMessageType msgType = currentMessage.getMessageType();

							// "Directly" call receive method, do not use
							// Queueing

							if (msgType.equals(EMessageType.DATA)) {
								// Without a queue, handling runs on the caller's thread and holds
								// this layer's lock while the upper layers run.
								this.onMessageData(currentMessage, subject);
							} else {
								this.onControlData(currentMessage);
							}
						}
						currentMessage = null;

					} else {
						log.debug("currentMessage is null");
					}
				} while (newMessage != null);
			} else {
				log.fatal("No translator set for layer: " + getReceiverName() + data);
			}
		} catch (TranslatorException e) {
			log.error("Exception during Translation of newly received Data chunk", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			log.error("Exception during insertion of Message into Queue!!", e);
		} catch (CloneNotSupportedException e) {
			log.error("Exception during Clone of StatusEvents of a Message Status object!", e);
		}
	}

	/**
	 * Thresholds: below 10 nothing is logged, 10 to 50 gives WARN, and above 50 gives ERROR,
	 * raised to FATAL at every multiple of ten. For example, 55 gives ERROR and 60 gives FATAL.
	 */
	private void logQueueSize() {
		if (messageQueue.size() < 10) {
			return;
		} else {
			Level level = Level.WARN;

			if (messageQueue.size() > 50) {
				if (messageQueue.size() % 10 == 0) {
					level = Level.FATAL;
				} else {
					level = Level.ERROR;
				}
			}

			log.log(level, "EIFramework receiving message queue contains " + messageQueue.size() + " messages.");
		}
	};

	/**
	 * This function is invoked from onData() method to potentially manipulate
	 * the received message in a special way. By default it does nothing, but
	 * custom handling may be implemented in the derived layer classes if
	 * necessary
	 */
	protected R customHandleMessage(R message) {
		// A subclass that returns null drops the message: it is neither counted nor forwarded.
		return message;
	};

	/**
	 * basic implementation of the send logic of a layer which provides the
	 * DownStream processing of the message to be sent. S message object is
	 * built (by marshaling accordingly) and this message is passed to a lower
	 * layer
	 */
	@Override
	public int send(R messageToSend) {

		try {

			messageToSend.getStatus().addEventEntry("Received message in layer: " + this.getReceiverName());

			messageToSend.getStatus().addEventEntry("Marshal Message in Layer: " + this.getReceiverName()
					+ "using Translator: " + translator.getClass().getSimpleName());
			// If marshal returns null, nothing is counted or forwarded and the method still
			// returns 0.
			S convertedMessage = translator.marshal(messageToSend);

			if (convertedMessage != null) {
				sentMessages++;
				if (sentMessages >= Long.MAX_VALUE) {
					sentMessages = 0;
				}

				// The lower message gets its own copy of the status, so the events added after
				// this point appear only in that copy.
				MessageStatus clonedStatus = (MessageStatus) messageToSend.getStatus().clone();
				convertedMessage.setStatus(clonedStatus);

			}

			// A converted message is counted as sent even when there is no lower layer to pass it
			// to.
			if ((lowerLayer != null) && (convertedMessage != null)) {
				convertedMessage.getStatus().addEventEntry("Forward Message to Layer: " + lowerLayer.getReceiverName());
				lowerLayer.send(convertedMessage);
			}

		} catch (TranslatorException e) {
			log.error("Exception during Translation of Message for Sending", e);
		} catch (CloneNotSupportedException e) {
			log.error("Exception during Clone of StatusEvents of a Message Status object!", e);
		}

		// The result is 0 on every path, including translation and clone failures.
		return 0;
	}

	/**
	 * basic implementation of send logic of layer, functionality same as send
	 * (DownStream) , but a transaction is generated when the flag
	 * isTransactionOriented is set to true
	 */
	@Override
	public void send(R messageToSend, Object transactionID, long timeOut, String transactionName) {
		try {
			messageToSend.getStatus().addEventEntry("Received message in layer: " + this.getReceiverName());

			messageToSend.getStatus().addEventEntry("Marshal message in layer: " + this.getReceiverName()
					+ "using translator: " + translator.getClass().getSimpleName());
			S convertedMessage = translator.marshal(messageToSend);
			if (convertedMessage == null) {
				return;
			}
			// Only in this mode is the status copied; otherwise the converted message keeps the
			// status the translator gave it.
			if (isTransactionOriented) {
				convertedMessage.setStatus((MessageStatus) messageToSend.getStatus().clone());
				convertedMessage.getStatus()
						.addEventEntry("Add Message to Transaction List having TransactionID = " + transactionID);
				ITransaction<S, Object> transactionToObserve = new Transaction<S, Object>(convertedMessage,
						transactionID, timeOut);
				// The transaction is registered before forwarding, so it exists even when no lower
				// layer is available.
				outGoingTransactions.addTransaction(transactionToObserve);

				if (log.isDebugEnabled()) {
					log.debug("started transaction " + transactionToObserve.getTransactionID());
				}
			}

			if (lowerLayer != null) {
				convertedMessage.getStatus().addEventEntry("Forward Message to layer: " + lowerLayer.getReceiverName());
				if (log.isDebugEnabled()) {
					log.debug("about to forward message to lower layer " + lowerLayer.getReceiverName());
				}
				lowerLayer.send(convertedMessage);
			} else {
				log.error("could not send message, no lower layer available. check configuration.");
			}

		} catch (TranslatorException e) {
			log.error("Exception during Translation of Message for Sending", e);
		} catch (CloneNotSupportedException e) {
			log.error("Exception during Clone of StatusEvents of a Message Status object!", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean terminate() throws InterruptedException {
		// result is never changed, so this method returns false.
		boolean result = false;
		log.debug("--> terminate");
		if (isQueueing) {
			if (workerThread != null) {
				// Clearing the flag alone would not stop a worker that is blocked in take(); the
				// interrupt wakes it so the loop can test the flag again.
				isRunning = false;
				log.debug("isRunning is set to false.");
				try {
					workerThread.interrupt();
					// This waits at most MAX_WAIT_TIME milliseconds, so the worker may still be
					// running when terminate returns.
					workerThread.join(MAX_WAIT_TIME);
				} catch (InterruptedException e) {
					log.debug(workerThread.getName() + " got stopped!");
				}
			}
		}
		log.debug("<-- terminate");
		return result;

	}

	/**
	 * Thread method of the internal Queue Worker
	 */
	@Override
	public final void run() {
		// The loop only ends through isRunning; an interrupt while the flag is still true is
		// logged and the worker keeps taking messages.
		while (isRunning) {
			try {
				R message = messageQueue.take();
				// This holds the message's monitor and then, inside onMessageData or
				// onControlData, the layer's monitor.
				synchronized (message) {

					EMessageType currentType = message.getMessageType();

					log.debug("Run: currentType=  " + currentType.toString());

					if (currentType.equals(EMessageType.DATA)) {

						onMessageData(message, message.getMessageName());

					} else {
						onControlData(message);
					}
				}
			} catch (InterruptedException e) {
				log.fatal("Worker Thread got interrupted! No more handling of Messages done!", e);

			} catch (Exception e) {
				// Exceptions from handlers are logged and the worker moves on to the next message.
				log.fatal("Serious Exception in Thread for " + getReceiverName() + "! Please analyze!", e);
			}
		}
		log.warn("Message Worker Thread was finished. No Message handling possible anymore.");

	}

	/**
	 * Method to be called whenever a ControlMessage was received. This method
	 * is responsible to forward the received message to the FiniteState
	 * machines
	 * 
	 * @param message
	 */
	public final synchronized void onControlData(IMessage<?> message) {
		// Synchronized on the layer, so control and data handling never overlap within this layer.
		// A message is dropped when there is no protocol.
		log.debug("--> onControlData:");
		if (protocol != null) {
			message.getStatus().addEventEntry("Publish Message to FSM in Layer: " + getReceiverName() + " Protocol :"
					+ protocol.getClass().getSimpleName());
			protocol.handleMessage(message);
		}
		log.debug("<-- onControlData:");
	}

	/**
	 * Method to be called when a Data Message was received. This method
	 * forwards the Message to the Upper layer (if Desired) and publishes it to
	 * the listeners
	 * 
	 * @param message
	 * @param subject
	 */
	public synchronized void onMessageData(R message, String subject) {
		log.debug("--> onMessageData:");
		// The upper layer receives the message before any listener on this layer does.
		if (upperLayer != null) {
			log.debug("upperLayer: " + upperLayer.toString());
			message.getStatus().addEventEntry("Publish Message to Layer: " + upperLayer.getReceiverName());
			upperLayer.onData(this, message.getMessageName(), message);
		} else {
			log.debug("upperLayer is null");
		}

		if (dataListeners != null) {

			int isSent = 0;
			Set<IEIListener<R>> alreadyPublished = new HashSet<IEIListener<R>>();

			// The subject is set in such way, that all listeners listening to
			// any subject get normal message content and one type listener the
			// name of the message
			if (subject.isEmpty()) {
				subject = message.getMessageName();
			} else {
				subject = subject + ";" + message.getMessageName();
			}

			// Listeners under the empty subject get every data message, ahead of the listeners
			// registered for the message name.
			Set<IEIListener<R>> toPublish = dataListeners.get("");
			if (toPublish != null) {
				message.getStatus().setMessageState(MessageState.FINISHED);

				for (IEIListener<R> workflow : toPublish) {
					log.debug("workflow started: " + workflow.getReceiverName());
					// Inform listeners that the message was received
					workflow.onData(this, subject, message);

					alreadyPublished.add(workflow);

					isSent++;
					log.debug("workflow finished: " + workflow.getReceiverName());
				}
			}

			String messageSubject = message.getMessageName();
			Set<IEIListener<R>> listeners = dataListeners.get(messageSubject);
			if (listeners != null) {
				for (IEIListener<R> listener : listeners) {
					// A listener registered both under "" and under the message name is called
					// only once.
					if (!alreadyPublished.contains(listener)) {
						message.getStatus().setMessageState(MessageState.FINISHED);
						log.debug("listener started: " + listener.getReceiverName());
						listener.onData(this, subject, message);
						alreadyPublished.add(listener);
						isSent++;
						log.debug("listener finished: " + listener.getReceiverName());
					}
				}
			}
		}

		log.debug("<-- onMessageData:");
	}

	/**
	 * This function is used to couple one layer to another. The parameter is
	 * the upper layer i.e. this layer calls the receive function of that
	 * provided reference. So the output of this layer here is then the input
	 * for the next (greater) layer.
	 * 
	 * @param upperLayer
	 *            Layer of the next higher abstraction
	 */
	@Override
	public final ILayer<R, IMessage<?>> register(ILayer<IMessage<?>, R> upperLayer) {
		// The upper layer is linked to this one before this layer stores its reference to it.
		upperLayer.registerLowerLayer((ILayer<R, IMessage<?>>) this);
		this.upperLayer = upperLayer;
		return (ILayer<R, IMessage<?>>) this;
	}

	@Override
	public final ILayer<R, IMessage<?>> unregister(ILayer<IMessage<?>, R> upperLayer) {
		// The argument is not compared; whatever upper layer is set gets cleared.
		this.upperLayer = null;
		return (ILayer<R, IMessage<?>>) this;
	}

	/**
	 * 
	 * This function is used to couple one layer to another. Variable layer is
	 * lower by one abstraction level layer than this layer
	 * 
	 * @param lowerLayer
	 *            layer to couple this layer with
	 */
	@Override
	public final void registerLowerLayer(ILayer<S, IMessage<?>> lowerLayer) {
		this.lowerLayer = lowerLayer;
		// the translator reports messages it cannot handle to the lower layer
		translator.setLowerLayer(lowerLayer);
		// Let Connector also register for lower layer
		connector.registerLowerLayer(lowerLayer);
	}

	/**
	 * Configures the layer and all elements inside.
	 * 
	 * @param synapseConfig
	 *            : the configuration for the layer
	 * @throws InvalidConfigurationException
	 * 
	 */
	@Override
	public void configure(C synapseConfig) throws InvalidConfigurationException {
		// The configuration is stored first, so it stays set even when a later configure step
		// throws.
		configuration = synapseConfig;

		// Configure Connector
		connector.configure(synapseConfig);

		// Configure Translator
		translator.configure(synapseConfig);

		// Configure Protocol functionality, if available
		if (protocol != null) {
			protocol.configure(synapseConfig);
		}

		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}

	/**
	 * Returns the configuration object of this layer
	 * 
	 * @return configuration
	 */
	public C getConfiguration() {
		return configuration;
	}

	/**
	 * this method is called by the connector on the underlying layer when it is
	 * layer reports on-line
	 */
	@Override
	public void onConnected(ILayer<S, IMessage<?>> layer) {
		log.debug("Received onConnected Event from lower Layer, in layer:" + this.getReceiverName());
		isConnected = true;
		// If connected, pass the status to higher connector
		if (upperLayer != null) {
			// The upper layer is told first, then this layer's listeners.
			upperLayer.onConnected((ILayer<R, IMessage<?>>) this);
		}
		// Inform interested (client) devices, that connect status has changed
		Set<String> listenerKeys = dataListeners.keySet();
		// A listener registered under several subjects is notified once per subject.
		for (String key : listenerKeys) {
			Set<IEIListener<R>> listeners = dataListeners.get(key);
			for (IEIListener<R> listener : listeners) {
				listener.onConnected((ILayer<R, IMessage<?>>) this);
			}
		}
	}

	/**
	 * this method is called by the connector on the underlying layer when it is
	 * layer reports off-line
	 */
	@Override
	public void onDisconnected(ILayer<S, IMessage<?>> layer) {
		log.debug("Received onDisConnected Event from lower Layer, in layer:" + this.getReceiverName());
		isConnected = false;
		// If disconnected, pass the status to higher connector
		if (upperLayer != null) {
			upperLayer.onDisconnected((ILayer<R, IMessage<?>>) this);
		}
		// Inform interested (client) devices, that disconnect status has changed
		Set<String> listenerKeys = dataListeners.keySet();
		for (String key : listenerKeys) {
			Set<IEIListener<R>> listeners = dataListeners.get(key);
			for (IEIListener<R> listener : listeners) {
				listener.onDisconnected((ILayer<R, IMessage<?>>) this);
			}
		}
	}

	/**
	 * Registers the given listener to the real message types (e.g. S
	 * implementations in case of lower layers
	 * 
	 */
	@Override
	public final synchronized ILayer<?, ?> addWorkflowListener(IEIListener<R> listener, String subject) {
		log.debug("Register listener: " + listener.getReceiverName() + " for subject "
				+ subject + " at layer: " + this.getReceiverName());

		// The empty subject registers for all data messages; the sets are HashSets, so a repeated
		// registration has no effect.
		Set<IEIListener<R>> listenersForSubject = dataListeners.get(subject);

		if (listenersForSubject == null) {

			listenersForSubject = new HashSet<IEIListener<R>>();
			dataListeners.put(subject, listenersForSubject);
		}
		listenersForSubject.add(listener);

		return (ILayer<?, ?>) this;
	}

	@Override
	public final synchronized ILayer<?, ?> removeWorkflowListener(IEIListener<R> listener, String subject) {
		log.debug("UnRegister listener: " + listener.getReceiverName() + " for subject "
				+ subject + " at layer: " + this.getReceiverName());

		Set<IEIListener<R>> listenersForSubject = dataListeners.get(subject);

		if (listenersForSubject != null) {

			// The per-subject set stays in the map even when it becomes empty.
			listenersForSubject.remove(listener);
		}

		return (ILayer<?, ?>) this;
	}

	@Override
	public String toString() {
		String result = "layer: " + this.getReceiverName() + "\n";

		if (configuration != null) {
			result += "\t configuration type= " + configuration.getLayerType().toString() + "\n";
		} else {
			result += "\t configuration type= configuration NOT set!\n";
		}

		if (translator != null) {
			result += "\t Translator= " + translator.getClass().getSimpleName() + "\n";
		}

		if (protocol != null) {
			result += "\t Protocol=" + protocol.getClass().getSimpleName() + "\n";
		}

		if (connector != null) {
			result += "\t Connector=" + connector.getClass().getSimpleName() + "\n";
		}

		result += "\t Sent Messages=" + sentMessages + "\n";
		result += "\t Received Messages=" + receivedMessages + "\n";

		return result;
	}

	@Override
	public boolean isConnected() {
		return this.isConnected;
	}

	@Override
	public boolean isRunning() {
		// This reflects only configuration and the required internal structures, not whether the
		// worker thread is alive.
		boolean result = true;

		if (configuration == null) {
			result = false;
		}

		if (isQueueing && (messageQueue == null)) {
			result = false;
		}

		if (isTransactionOriented && (outGoingTransactions == null)) {
			result = false;
		}

		return result;
	}

	/**
	 * This method is from the Transaction Observer interface; it is called from
	 * a transaction when it finishes
	 * 
	 */
	@Override
	public void onTransactionCompleted(ITransaction<IMessage<?>, Object> completedTransaction) {
		if (completedTransaction != null) {
			log.debug("Completed transaction " + completedTransaction.getTransactionName() + " for transactionID="
					+ completedTransaction.getTransactionID());
		}
	}

	/**
	 * This method is from the Transaction Observer interface; it is called from
	 * a transaction when it times out
	 * 
	 */
	@Override
	public void onTransactionTimedOut(ITransaction<IMessage<?>, Object> timedOutTransaction) {
		if (timedOutTransaction != null) {
			log.warn("TimedOUT transaction " + timedOutTransaction.getTransactionName() + " for transactionID="
					+ timedOutTransaction.getTransactionID());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() throws IllegalThreadStateException {
		// Not used in this implementation
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This method stores the provided stackname in the "stackName" property (so
	 * it can be retrieved locally using getStackname), but it also sets the
	 * name of the worker (queue) thread in this layer, if the worker thread
	 * exists.
	 */
	@Override
	public void setStackName(String stackName) {
		this.stackName = stackName;

		if (this.workerThread != null) {
			// The worker keeps its constructor name unless this is called.
			this.workerThread.setName("Message queue worker " + getReceiverName() + " (" + stackName + ")");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStackName() {
		return stackName;
	}

	@Override
	public void notifyHandlingFailed(R messageToHandle) {
		log.warn("Method notifyHandlingFailed not implemented yet. Implement in case of need.");
	}

}
