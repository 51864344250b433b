package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.plc.channel.MTBDLogger;
import de.melletor.eiframe.plc.channel.handler.AbstractHandler;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MTBDHandler is the Mean Time Between Disruption logger. If any connection to the
 * PLC or MES is lost or available at least once its saves a log statement. Those
 * log statements can later be used to calculate how long a PLC or MES wasn't
 * available.
 */
public class MTBDHandler extends AbstractHandler {

    private MTBDLogger mtbdLogger = MTBDLogger.getInstance();

    @Override
    public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
        // This runs first because the code below reads toPlcLayers and toMesLayer.
        super.setContext(channelContext);

        // collect the stack names
        List<String> stackNames = new ArrayList<>();
        // The map keys are the PLC stack names, one per PLC layer.
        for (Map.Entry<String, ILayer<DCPMessage, IMessage<?>>> e : toPlcLayers.entrySet()) {
            String stackName = e.getKey();
            stackNames.add(stackName);
        }
        // The MES stack is appended last, so init gets every PLC stack plus the MES one. A name
        // shared by both would appear twice.
        stackNames.add(toMesLayer.getStackName());

        // initialize logger for all stacks
        mtbdLogger.init(stackNames);
    }

    @Override
    public void onConnectedToPLC(String stackName, String plcSoftwareVersion) {
        // Events are keyed by stack name, so names must match those given to init.
        mtbdLogger.onConnect(stackName);
    }

    @Override
    public void onDCPDisconnected(String stackName) {
        mtbdLogger.onDisconnect(stackName);
    }

    @Override
    public void onMESConnected() {
        // This uses the MES layer's stack name, the same one registered in setContext.
        mtbdLogger.onConnect(toMesLayer.getStackName());
    }

    @Override
    public void onMESDisconnected() {
        mtbdLogger.onDisconnect(toMesLayer.getStackName());
    }
}
