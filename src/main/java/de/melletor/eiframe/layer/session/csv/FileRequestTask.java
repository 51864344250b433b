/*
 * Polls a configured folder for files with a given extension, one round per poll interval, until
 * stopped or interrupted. Each round reads every matching file into a ByteMessage named after the
 * file, passes it to the CSVLayer's onData, logs the time taken and, if an archive path is set,
 * moves the file there. isRunning and pollThread are volatile because stop runs on a different
 * thread than call. An interrupt ends the loop.
 */
package de.melletor.eiframe.layer.session.csv;

import de.melletor.eiframe.common.ITranslator;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.communication.file.FileFilter;
import de.melletor.eiframe.util.file.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class FileRequestTask implements Callable<Boolean> {
	
	/**
	 * Set true in the constructor, so the first call starts polling at once; stop clears it.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Set by call; while it is still null, stop only clears the flag.
	 */
	private volatile Thread pollThread = null;
	private final CSVLayer csvLayer;
	private final CSVConfiguration csvConfiguration;
	private final ITranslator<CSVMessage, ByteMessage, CSVConfiguration> translator;
	private Logger log = null;
	
	public FileRequestTask(CSVLayer csvLayer, CSVConfiguration csvConfiguration, ITranslator<CSVMessage, ByteMessage, CSVConfiguration> translator){
		this.csvLayer = csvLayer;
		this.csvConfiguration = csvConfiguration;
		this.translator = translator;
		isRunning = true;
		
		log = Logger.getLogger(getClass());
	}
	
	public void stop(){
		isRunning = false;
		
		// Read once into a local so the null check and the interrupt act on the same thread.
		Thread worker = pollThread;
		if(worker != null){
			worker.interrupt();
		}
	}
	
	@Override
	public Boolean call() throws Exception {
		pollThread = Thread.currentThread();
		while(isRunning){
			try{
				
				File checkFolder = new File(csvConfiguration.getFilePath());
				if(checkFolder.exists()){
					File[] listFiles = checkFolder.listFiles(new FileFilter(csvConfiguration.getFileExtension()));
					for(File file : listFiles){
						long tStart = System.currentTimeMillis();
						FileInputStream fis = new FileInputStream(file);
						byte[] buffer = new byte[(int) file.length()];
						try{
							fis.read(buffer);
						}finally{
							fis.close();
						}
						
						ByteMessage byteMessage = new ByteMessage(buffer);
						// The file name becomes the message name, which CSVTranslator uses as the
						// key for its stored line counts.
						byteMessage.setMessageName(file.getName());
						// the layer translates it and passes the CSVMessage to its listeners
						this.csvLayer.onData(null, file.getName(), byteMessage);
						
						long deltaT = System.currentTimeMillis() - tStart;						
						String readMessage = String.format("Read File='%s'. Reading took '%d' [ms] ", file.getAbsoluteFile(), deltaT);
						log.info(readMessage);
						
						// archivePath is joined to the name with no separator added, so "arch/"
						// and "a.csv" give "arch/a.csv", while "arch" gives "archa.csv".
						if(csvConfiguration.getArchivePath().length() > 0){
							String sourceFile = file.getAbsolutePath();
							String destFile = csvConfiguration.getArchivePath() + file.getName();
							
							FileTools.fileMove(log, sourceFile, destFile);
							
							String moveMessage = String.format("Moved File from '%s' TO '%s'", sourceFile, destFile);
							log.info(moveMessage);
						}						
					}
				}else{
					String warnMessage = String.format("Folder='%s' does not exist. No Files to poll. Please check Configuration", csvConfiguration.getFilePath());
					log.warn(warnMessage);
				}
				
				
				// The sleep is inside the try, so an interrupt during the wait reaches the
				// InterruptedException branch.
				Thread.sleep(csvConfiguration.getPollInterval());
			}catch(InterruptedException e){
				// Restores the interrupt flag that the catch cleared, so the pool thread still
				// shows the interrupt.
				Thread.currentThread().interrupt();
				break;
			}catch(Exception e){
				// Any other failure is logged and the next round starts at once, with this round's
				// sleep skipped.
				log.error("Polling files failed", e);
			}
			
		}
		
		// The result goes to the Future from submit, which CSVLayer does not keep.
		return true;
	}
	
}
