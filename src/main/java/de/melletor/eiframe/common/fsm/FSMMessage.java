package de.melletor.eiframe.common.fsm;

import de.melletor.eiframe.common.message.EMessageType;
import de.melletor.eiframe.layer.AbstractMessage;

/**
 * this control message is used to transmit a control commands to the interfaces FSM
 * 
 * 
 */
public class FSMMessage extends AbstractMessage<Object>
{
    private static final long serialVersionUID = 1L;
    
    /**
     * commandName becomes the message name, which StateMachine.handle logs on dispatch.
     */
    public FSMMessage(String commandName,Object id)
    {
        super(id);
        this.messageName = commandName; 
    }

    /**
     * Always CONTROL, so receivers can tell FSM commands apart from data messages.
     */
    @Override
    public EMessageType getMessageType()
    {
        return EMessageType.CONTROL;
    }
}
