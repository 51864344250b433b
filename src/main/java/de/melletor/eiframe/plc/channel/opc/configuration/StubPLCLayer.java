/*
 * Stands in for a PLC-side layer in tests and opens no real connection. It remembers only the last
 * DCPMessage handed to the single-argument send, so a test can read that message back and clear
 * it. The connected flag is whatever the test last set through setConnected. Every other method
 * does nothing or returns null, including getStackName, so code that keys a map on the stack name
 * gets null from this layer.
 */
package de.melletor.eiframe.plc.channel.opc.configuration;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

public class StubPLCLayer implements ILayer<DCPMessage, IMessage<?>>
{
   /**
    * Overwritten by each single-argument send and reset to null by clearLastSendDCPMessage, so
    * only the latest message is kept.
    */
   private DCPMessage lastSendDCPMessage = null;
   private boolean connected = false;
   
   @Override
   public ILayer<?, ?> addWorkflowListener(IEIListener<DCPMessage> listener, String subject){
      
      return null;
   }

   @Override
   public boolean isConnected()
   {
      return connected;
   }
   
   public void setConnected(boolean connected) {
      this.connected = connected;
   }

   @Override
   public ILayer<DCPMessage, IMessage<?>> register(ILayer<IMessage<?>, DCPMessage> upperLayer){
      
      return null;
   }

   @Override
   public void registerLowerLayer(ILayer<IMessage<?>, IMessage<?>> lowerLayer){
      
   }

   @Override
   public ILayer<?, ?> removeWorkflowListener(IEIListener<DCPMessage> listener, String subject){
      
      return null;
   }

   @Override
   public int send(DCPMessage messageToSend){
      // Always returns 0 and never fails, whatever the message.
      lastSendDCPMessage  = messageToSend; 
      return 0;
   }

   @Override
   public void send(DCPMessage messageToSend, Object transactionID, long timeOut, String transactionName){
      
      
   }

   @Override
   public ILayer<DCPMessage, IMessage<?>> unregister(ILayer<IMessage<?>, DCPMessage> upperLayer){
      
      return null;
   }

   @Override
   public String getReceiverName(){
      
      return null;
   }

   @Override
   public void onData(ILayer fromDevice, String subject, IMessage<?> receivedMessage){
      
      
   }

   @Override
   public void onConnected(ILayer<IMessage<?>, IMessage<?>> layer){
      
      
   }

   @Override
   public void onDisconnected(ILayer<IMessage<?>, IMessage<?>> layer){
      
      
   }

   @Override
   public void connect() throws InterruptedException{
      
      
   }

   @Override
   public void disconnect() throws InterruptedException{
      
      
   }
   
   public DCPMessage getLastSendDCPMessage(){
      return lastSendDCPMessage;
   }
   
   public void clearLastSendDCPMessage(){
      this.lastSendDCPMessage = null;
   }

   @Override
   public String getStackName()
   {
      return null;
   }

   @Override
   public void setStackName(String stackName)
   {
      
   }

   @Override
   public void notifyHandlingFailed(DCPMessage messageToHandle)
   {
      
   }

   @Override
   public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol()
   {
      return null;
   }

   
   
   
}
