package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedEventNames;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Passes terminal messages from the PLC side to MES as S10F1 and logs the host acknowledgement;
 * terminal messages from the host (S10F3, S10F5) go to the PLCs.
 */
public class TerminalServiceHandler extends AbstractSECSHandler implements TerminalServiceHandlerMBean {

	private Logger log = Logger.getLogger(getClass());

	private long maxTerminalMsgLength;

	@SECSSFHandler(stream = 10, function = 2)
	public void handleSECSMessageS10F2(SECS2Message s) 
	// MES signalisiert, dass es die Terminal-Nachricht angenommen hat
	{
		// The acknowledgement is only logged. Nothing is forwarded to the PLC.
		log.info("received S10F2 for transaction=" + s.getTransactionId());
	}

	@SECSSFHandler(stream = 10, function = 3)
	public void handleSECSMessageS10F3(SECS2Message s)
	// MES sendet eine Terminal-Nachricht (eine Zeile) zur Anzeige
	{
		displayTerminalText(s);
	}

	@SECSSFHandler(stream = 10, function = 5)
	public void handleSECSMessageS10F5(SECS2Message s)
	// MES sendet eine mehrzeilige Terminal-Nachricht zur Anzeige
	{
		displayTerminalText(s);
	}

	/**
	 * Passes the host's text to the PLCs and answers with ACKC10: 0 accepted for display, 1 will
	 * not be displayed (longer than MaxTerminalMsgLength).
	 */
	private void displayTerminalText(SECS2Message s)
	{
		String text = buildText(s);
		byte ackc10 = 0;
		if (text.length() > maxTerminalMsgLength) {
			log.warn("S" + s.getStream() + "F" + s.getFunction() + ": terminal message with " + text.length()
					+ " characters exceeds MaxTerminalMsgLength " + maxTerminalMsgLength + " and will not be displayed");
			ackc10 = 1;
		} else {
			sendP3M3(s, text);
			sendNotification(TerminalServiceHandlerNotifications.onTerminalServiceMessageReceived, text);
		}
		sendReply(new E5Binary(new byte[]{ackc10}), s);
	}

	private void sendP3M3(SECS2Message s, String text)
	{
		E5List content = (E5List) s.getDataItem();		
		byte bTID = extractTID(content);

		List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();      		
		variables.add(new DCPByteVariable(DCPParameterID.DCP_TERMINAL_ID.getParameterID(), (short)bTID));
		variables.add(new DCPStringVariable(DCPParameterID.DCP_TERMINAL_MSG.getParameterID(), text));
		DCPDataMessage terminalMsgDCP = new DCPDataMessage(
				protocolAndApplicationVersion, 
				DCPPackageID.Internal, 
				4L, 
				variables);
		sendToAllPLCs(terminalMsgDCP);
	}

	private byte extractTID(E5List content) 
	{
		// extrahiere ITEM 0 -> Terminal-ID bTID
		E5Binary tid = (E5Binary) content.getDataItems().get(0);
		byte bTID = tid.getItemBody().getByte(0);
		return bTID;
	}

	private String buildText(SECS2Message s)
	{
		String text;
		E5List content = (E5List) s.getDataItem();
		List<DataItem> messages= new ArrayList<DataItem>();
		//Terminal-Text ist in dataItems ab Index 1
		int i=0;

		if (s.getFunction()==3){ 
			//Datanachricht -> content enhält direkt den einen String
			messages.add(content.getDataItems().get(1));			
		}else{
			//Datennachricht in S10F1 -> Liste der Strings
			E5List messageList = (E5List)content.getDataItems().get(1);
			messages = messageList.getDataItems();
		}

		text = "";
		for (DataItem mm: messages){
			if ((mm instanceof E5Ascii)){
				//Füge einen Zeilenumbruch nach jeder Zeile ein (außer hinter der letzten)
				if (i!=0){
					text = text + "\n";
				}
				E5Ascii messageText = (E5Ascii)mm;
				text = text + messageText.getRawString();				
				i++;
			} 
		}	
		return text;
	}


	@DCPPMHandler(packageID = DCPPackageID.Internal, messageID = DCPMessageID.TerminalService)
	public void handleDCPMessageP3M4(DCPMessage receivedDCPMessage) {
		// A missing or wrongly typed variable falls back to terminal 0 and an empty text, so an
		// S10F1 is still sent.
		byte terminalID = 0;
		String terminalMessage = "";		
		DCPVariable<?> varTerminalID = receivedDCPMessage.getVariable(DCPParameterID.DCP_TERMINAL_ID.getParameterID());
		if ((varTerminalID!=null) && (varTerminalID.getValue() instanceof Number)){
			// byteValue keeps only the low 8 bits, e.g. 300 becomes 44.
			terminalID = ((Number)varTerminalID.getValue()).byteValue();
		}

		DCPVariable<?> varTerminalMessage = receivedDCPMessage.getVariable(DCPParameterID.DCP_TERMINAL_MSG.getParameterID());
		if ((varTerminalMessage!=null) && (varTerminalMessage.getValue() instanceof String)){
			terminalMessage = (String)varTerminalMessage.getValue();
		}
		sendTerminalServiceMessage(terminalID, terminalMessage);
	}

	@Override
	public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {		
		super.setContext(channelContext);
		Parameter p = variableCache.getParameter(SECSReservedVariableNames.MaxTerminalMsgLength.toString()); 
		// MaxTerminalMsgLength must exist in the cache as a Long. Any other value type throws
		// ClassCastException here.
		maxTerminalMsgLength = (Long) p.getParameterValue();
	}

	/**
	 * The operator has recognized the host's terminal message: raises the collection event
	 * MessageRecognition.
	 */
	@Override
	public void messageRecognized(int terminalID) {
		log.info("terminal message recognized on terminal " + terminalID);
		secsChannel.createUpcomingEvent(SECSReservedEventNames.MessageRecognition);
	}

	@Override
	public void sendTerminalServiceMessage(int terminalID, String message) {
		//S10F1-Nachricht bauen:
		E5List content = new E5List(
				new E5Binary(new byte[]{(byte) terminalID}),
				new E5Ascii(message, Charset.forName("US-ASCII")));	

		
		// send MTS Terminal-Nachricht	as primary S10F1W ("w" -> wait on reply)					
		sendPrimary(10, 1, content, true);				
	}
	
}
