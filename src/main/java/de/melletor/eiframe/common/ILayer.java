package de.melletor.eiframe.common;

import de.melletor.eiframe.common.connection.IConnectionStateListener;
import de.melletor.eiframe.common.connection.IConnector;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.message.IReceiver;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

/**
 * A generic Layer Service in a {@link SessionStack}.
 * 
 * @param <R>
 *            the {@link IMessage} the Services produces
 * @param <S>
 *            the {@link IMessage} the Services can handle
 */
public interface ILayer<R extends IMessage<?>, S extends IMessage<?>> extends IReceiver<S>,
		IConnectionStateListener<S>, IConnector {

	/**
	 * Registers a layer that accepts R, the type this layer sends.
	 */
	public ILayer<R, IMessage<?>> register(ILayer<IMessage<?>, R> lowerLayer);

	public ILayer<R, IMessage<?>> unregister(ILayer<IMessage<?>, R> lowerLayer);

	/**
	 * registers this layer as the lower Layer in the {@link ILayer} from
	 * another Session Stack.
	 * 
	 * @param heigherLayer
	 *            the other {@link ILayer}
	 */
	public void registerLowerLayer(ILayer<S, IMessage<?>> heigherLayer);

	/**
	 * Sends an {@link IMessage} to all higher Layers, that are registered by
	 * this Layer.
	 * 
	 * @param message
	 *            the {@link IMessage} to be sent
	 */
	public int send(R message);

	/**
	 * Unlike send(R), this overload returns no count; the timeout unit is not fixed by this
	 * interface.
	 */
	public void send(final R message, final Object sender, final long timeout,
			final String layerName);

	/**
	 * adds an special listener to the {@link ILayer}.
	 * 
	 * @param iPluginListener
	 * @param nameOfWorkflow
	 */
	public ILayer<?, ?> addWorkflowListener(IEIListener<R> iPluginListener, final String nameOfWorkflow);

	/**
	 * removes an special listener from the {@link ILayer}.
	 * 
	 * @param iPluginListener
	 * @param nameOfWorkflow
	 */
	public ILayer<?, ?> removeWorkflowListener(IEIListener<R> iPluginListener, final String nameOfWorkflow);

	public boolean isConnected();

	@Override
	public String getReceiverName();

	public String getStackName();

	public void setStackName(final String queueName);

	/**
	 * Takes an R, the type this layer produces, not S.
	 */
	public void notifyHandlingFailed(final R message);

	/**
	 * The protocol type is fixed to DCP messages over byte messages, whatever R and S are.
	 */
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol();

}
