package de.melletor.eiframe.session.dcp;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.fsm.StateMachine;
import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.plc.channel.secs.e30.handler.LinkTest;
import de.melletor.eiframe.session.dcp.fsm.LinkTestState;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

/**
 * <pre>
 *
 * Title:        DCPSessionProtocol
 * Description:  Protocol implementation for the DCP-Session-Layer protocol.
 *
 * </pre>
 */
public class DCPSessionProtocol
                extends AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> {

    protected StateMachine stateMachine = null;
    protected LinkTest linkTest = null;

    public LinkTest getLinkTest() {
        return linkTest;
    }

    /**
     * Instantiates a new dCP session protocol.
     * 
     * @param layer the layer
     */
    public DCPSessionProtocol(AbstractLayer<DCPMessage, ByteMessage, DCPSessionConfiguration> layer) {
        super(layer);
    }

    @Override
    public void configure(DCPSessionConfiguration synapseConfig) throws InvalidConfigurationException {
        // stateMachines is cleared so that configuring again does not stack duplicate machines.
        // The old machines are stopped first, which ends the previous linktest thread.
        super.configure(synapseConfig);
        for (StateMachine stateMachine : stateMachines) {
            stateMachine.stop();
        }
        stateMachines.clear();
        // Constructing LinkTestState starts its linktest thread at once. The linktest FSM is added
        // before the handler machine from configureLinkTest.
        LinkTestState initialState = new LinkTestState(layer);
        StateMachine linkTestFSM = new StateMachine("DCPLinktestFSM", initialState);
        stateMachines.add(linkTestFSM);
        //This is used to control the reply message
        configureLinkTest();
    }

    /**
     * Creates a new link test handler and registers a state machine for it.
     */
    public void configureLinkTest() {
        // A fresh handler replaces the one returned by getLinkTest.
        linkTest = new LinkTest();
        StateMachine linkTestSM = new StateMachine("DCPLinkTestSM", linkTest);
        stateMachines.add(linkTestSM);
    }

    /**
     * Registers a state machine for the given link test handler.
     * 
     * @param linkTest the link test handler
     */
    public void configureLinkTest(LinkTest linkTest) {
        // This overload leaves the field returned by getLinkTest unchanged. It adds another
        // machine with the same name each time it is called.
        StateMachine linkTestSM = new StateMachine("DCPLinkTestSM", linkTest);
        stateMachines.add(linkTestSM);
    }

}
