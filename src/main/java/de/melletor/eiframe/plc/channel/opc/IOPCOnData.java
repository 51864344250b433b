package de.melletor.eiframe.plc.channel.opc;

/**
 * Receiver of the OPC link registered at an {@link OPCHandler}.
 */
public interface IOPCOnData {

   /**
    * A complete message of getOpcMessageSize() bytes arrived from the OPC server.
    */
   public void onDataFromOPCServer(byte[] message);

   /**
    * The OPC server has connected.
    */
   public void onOPCConnect();

   /**
    * The OPC server has disconnected.
    */
   public void onOPCDisconnect();
}
