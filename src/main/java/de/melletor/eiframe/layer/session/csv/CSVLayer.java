/*
 * Runs CSV file polling as a layer: connecting starts one background FileRequestTask, which reads
 * files and calls back into this layer's onData. Disconnecting stops that task before the base
 * class disconnects. Without a configuration, start only logs a warning and no polling begins.
 */
package de.melletor.eiframe.layer.session.csv;

import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CSVLayer extends AbstractLayer<CSVMessage, ByteMessage, CSVConfiguration>{
	
	/**
	 * Null until start runs, so stop does nothing when disconnecting before any start.
	 */
	private ExecutorService filePollThreads = null;
	
	public CSVLayer(){
		super(true, false);
		this.translator = new CSVTranslator();
	}
	
	@Override
	public void start() throws IllegalThreadStateException {
		if(this.configuration != null){
			// A pool of one thread, so one poll task runs per start call.
			filePollThreads = Executors.newFixedThreadPool(1);
			// The task gets this layer, its configuration and its CSVTranslator, and hands each
			// file it reads back to this layer.
			Callable newPollThread = new FileRequestTask(this, this.configuration, this.translator);
			filePollThreads.submit(newPollThread);
			
			String logMessage = String.format("Starting up File Poll Thread!");
			log.info(logMessage);
			
		}else{
			String warnMessage = String.format("No Configuration set! There a no File Listeners established");
			log.warn(warnMessage);
		}

	}
	
	@Override
	public void connect() throws InterruptedException {
		// The base class connects first; polling starts only after it.
		super.connect(); 
		start(); 
	}
		
	@Override
	public void disconnect() throws InterruptedException {
		// Polling is stopped before the base class disconnects, the reverse of the order in
		// connect.
		stop();
		super.disconnect();		
	}
	
	private void stop() {
		if(filePollThreads != null){
			// shutdownNow() interrupts the running poll task, which then ends its loop.
			filePollThreads.shutdownNow();
			
			String logMessage = String.format("Shutting down File Poll Thread!");
			log.info(logMessage);
		}
	}

	@Override
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
		return null;
	}


	
}
