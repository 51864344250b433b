/*
 * Message wrapping an unmarshalled object, usually a JAXBElement, plus the name of the lower-layer
 * message it came from.
 */
package de.melletor.eiframe.layer.session.simplexml;

import de.melletor.eiframe.layer.AbstractMessage;

import javax.xml.bind.JAXBElement;

public class XMLMessage extends AbstractMessage<Object> {

	private static final long serialVersionUID = 1L;
	private String fileName = "";

	/**
	 * Constructor
	 */
	public XMLMessage() {
		// Used for the placeholder the translator returns when no unmarshaller accepts the data.
		super(null);
	}
	
	/**
	 * Constructor
	 * @param data message
	 */
	public XMLMessage(Object data) {
		super(data);
	}		
	
	@Override
	public String toString() {
		String result = "";
		if(data instanceof JAXBElement){
			//convert JAXBElement to String
			@SuppressWarnings("unchecked")
			JAXBElement<?> element = (JAXBElement)data;					
			if(element != null){
				// Reports the wrapped value's class name, such as a.b.Order, rather than the
				// element's contents.
				result = element.getValue().getClass().getName();
			}
		}else{
			result = super.toString();
		}
		return result.toString() ;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
