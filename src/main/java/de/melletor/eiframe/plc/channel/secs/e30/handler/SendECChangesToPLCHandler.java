/*
 * Forwards each equipment-constant change reported by the variable cache to the PLCs, as a DCP
 * Parameter message holding a single variable. It does so only while every PLC is connected. The
 * protocol version, the connection check and the sending all come from the base handler.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.cache.IVariableCacheECChangedListener;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * send changes of the equipment constants from MES side to the PLC side
 *
 */
public class SendECChangesToPLCHandler extends AbstractSECSHandler implements IVariableCacheECChangedListener{

	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * Only delegates to the base class; this handler reads no context parameters of its own.
	 */
	@Override
	public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
		super.setContext(channelContext);
	}
	
	/**
	 * Wraps one converted parameter, and the parameter's own ID becomes the DCP message ID, so the
	 * receiving PLC can tell which constant changed.
	 */
	private DCPDataMessage buildUpdateVariableDCPMsg(Parameter parameter) {
		List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
		DCPVariable<?> dcpVar = ParameterConverter.convertToDCPVariable(parameter);
		variables.add(dcpVar);
		DCPDataMessage dataMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.Parameter,
				parameter.getParameterID(), variables);
		return dataMessage;
	}
	
	@Override
	public void onEcChanged(VariableCache variableCache, Parameter parameter) {
		// All or nothing: if any PLC is disconnected, no PLC receives the change, and this method
		// keeps no copy of it beyond the warning.
		if(isConnectedToAllPLCs()){
			DCPDataMessage dataMessage = buildUpdateVariableDCPMsg(parameter);
			sendToAllPLCs(dataMessage);
		}else{
			log.warn("PLC not connected: Cannot send EC changes to PLC");
		}
	}
}
