package de.melletor.eiframe.layer.session.csv;

import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.layer.AbstractTranslator;
import de.melletor.eiframe.layer.communication.ByteMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

public class CSVTranslator extends AbstractTranslator<CSVMessage, ByteMessage, CSVConfiguration>{
	
	/**
	 * Maps each file name to the index of its last line already read. It lives across calls, and each
	 * load merges into it without clearing it.
	 */
	private Properties properties = new Properties();
	private Map<Integer, String> columnNameMap = new HashMap<Integer, String>();	

	@Override
	public ByteMessage marshal(CSVMessage fromUpperLayer)
			throws TranslatorException {
		return null;
	}

	@Override
	public void unMarshal(ByteMessage fromLowerLayer) throws TranslatorException {
		// Loaded before the lookup, so counts written by earlier runs are honored.
		readSectionalFile(); // Load the stored line numbers
				
		String fileName = fromLowerLayer.getMessageName();
		// -1 means no count is stored, so every line from index 0 on is handled.
		long lastLineForFile = getLastLineForFile(fileName); // Find out how many lines are already parsed
		
		long tStart = System.currentTimeMillis();
		ByteArrayInputStream bais = new ByteArrayInputStream(fromLowerLayer.getMessage());
		Scanner scanner = new Scanner(bais);
		long currentLine = 0L;
		List<String[]> lines = new ArrayList<String[]>();
		while(scanner.hasNextLine()){
			String nextLine = scanner.nextLine();
			
			// Only lines whose zero-based index is above the stored value are handled; with a
			// stored 3, handling resumes at index 4.
			if(currentLine > lastLineForFile){
				String[] splitData = nextLine.split(this.configuration.getSeparator());
				
				// Header names are keyed from 1, so "a;b" gives {1=a, 2=b}. This happens only when
				// line 0 is handled, which means no count is stored.
				if(currentLine == 0L && this.configuration.isFirstLineHeader()){
					int index = 1;
					for(String columName : splitData){						
						columnNameMap.put(index++, columName);						
					}
				}else if(currentLine == 0L){
					// Without a header, names come from the configured parameters, keyed by their
					// columnIndex.
					List<CSVParameter> csvParameterList = this.configuration.getCsvParameterList();
					for(CSVParameter csvParameter : csvParameterList){
						columnNameMap.put(csvParameter.getColumnIndex(), csvParameter.getName());
					}
				}
				// every handled line but the header is a data line of the message
				if(currentLine != 0L || !this.configuration.isFirstLineHeader()){
					lines.add(splitData);
				}
			}
			
			// After the loop this equals the number of lines in the message.
			currentLine += 1;
		}
		
		// Store the index of the last line of this message; 5 lines store 4.
		updateLastLineForFile(fileName, currentLine - 1);
		long deltaT = System.currentTimeMillis() - tStart;
				
		CSVMessage newMessage = new CSVMessage();
		newMessage.setMessageName(fromLowerLayer.getMessageName());
		newMessage.setMessage(lines);
		newMessage.setNameMap(new HashMap<Integer, String>(columnNameMap));
		addParsedMessage(newMessage);
	}
	
	/**
	 * Returning the last parsed line of the given file, -1 if none is stored
	 * @param fileName
	 * @return
	 */
	private long getLastLineForFile(String fileName){
		// Returns -1 unless tracking is on (non-empty status file and neverEndingFile) and the
		// file has an entry.
		long result = -1L;
		if(this.configuration.getStatusFile().length() > 0 && this.configuration.isNeverEndingFile()){
			Object object = properties.get(fileName);
			if(object != null)
				result = Long.parseLong(object.toString());
		}
		return result;		
	}
	
	/**
	 * Stores the new line number of the given file and writes it to the status file
	 * @param fileName
	 * @param newLineNumber
	 */
	private void updateLastLineForFile(String fileName, long newLineNumber){
		// Kept in memory even when tracking is off, but getLastLineForFile then ignores it.
		properties.put(fileName, String.valueOf(newLineNumber));
		
		if(this.configuration.getStatusFile().length() > 0 && this.configuration.isNeverEndingFile()){
			
			try {
				File statusFile = null;
				statusFile = new File(this.configuration.getStatusFile());
				if(!statusFile.exists())
					statusFile.createNewFile();
				
				// Rewrites the whole status file with the entries of all tracked files.
				FileOutputStream fos = new FileOutputStream(statusFile);
				try {
					properties.store(fos, "No Comment");
				} finally {
					fos.close();
				}
				
			} catch (FileNotFoundException e) {
				log.error(e);
			} catch (IOException e) {
				log.error(e);
			}
		}
		
	}
	
	/**
	 * Reading sectional file which keeps track of the current line
	 */
	private void readSectionalFile() {
		if(this.configuration.getStatusFile().length() > 0 && this.configuration.isNeverEndingFile()){
			try {
				File statusFile = null;
				statusFile = new File(this.configuration.getStatusFile());
				// Created empty on first use, so the load reads nothing instead of failing.
				if(!statusFile.exists())
					statusFile.createNewFile();
				
				FileInputStream fis = new FileInputStream(statusFile);
				try {
					properties.load(fis);
				} finally {
					fis.close();
				}
				
			} catch (FileNotFoundException e) {
				// Errors are only logged; parsing goes on with the entries already in memory.
				log.error(e);
			} catch (IOException e) {
				log.error(e);
			}

		}
	}

}
