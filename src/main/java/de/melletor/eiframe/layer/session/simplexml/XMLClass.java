/*
 * JAXB-mapped configuration entry pairing a class name with an XSD resource name, both written as
 * XML attributes and defaulting to empty. The translators load the class name and, when validation
 * is on, the XSD.
 */
package de.melletor.eiframe.layer.session.simplexml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class XMLClass {

	private String className = "";
	private String xsdName = "";

	/**
	 * Constructor
	 */
	public XMLClass() {
	}
	//-----------------------------------------------------
	//SETTER AND GETTER
	//-----------------------------------------------------
	public void setClassName(String className){
		this.className = className;				
	}
	
	@XmlAttribute
	public String getClassName() {
		return this.className;
	}
	
	public void setXsdName(String xsdName){
		this.xsdName = xsdName;				
	}
	
	@XmlAttribute
	public String getXsdName() {
		return this.xsdName;
	}
	
	
}
