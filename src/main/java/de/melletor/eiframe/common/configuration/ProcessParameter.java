/*
 * Holds the description of one process variable (name, alias, default value, unit, data type, two
 * sink settings, format and context membership) plus a runtime value. JAXB marshals it as a root
 * element, writing each annotated getter as an XML attribute, while @XmlTransient keeps the
 * runtime value out so it only appears in toString. Instances come from the no-argument
 * constructor plus setters, which is what JAXB uses, from the field-setting constructors, or from
 * the copy constructor. Every field except value starts non-null, and the enum fields start at
 * NONE, PROCESS_VALUE or STRING.
 */
package de.melletor.eiframe.common.configuration;

import de.melletor.eiframe.common.type.ContextType;
import de.melletor.eiframe.common.type.DataSinkType;
import de.melletor.eiframe.common.type.DataType;
import de.melletor.eiframe.common.type.VariableFormatType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A serializable process variable. ProcessParameter may contain a VariableAlias
 * to be used by external systems.
 */
@XmlRootElement
@XmlType
public class ProcessParameter implements Serializable
{
    private static final long   serialVersionUID = 1L;

    // the default value of the variable
    private String              defaultValue     = "";

    // the resource which contains this variable
    // is optional
    private String              subResourceName  = "";

    private String              variableName     = "";

    // the alias for the variable
    private String              variableAlias    = "";

    private DataType            dataType         = DataType.PROCESS_VALUE;

    /**
     * The two sinks default to NONE until a constructor or setter replaces them.
     */
    private DataSinkType        dataSink1        = DataSinkType.NONE;

    private DataSinkType        dataSink2        = DataSinkType.NONE;
    private String              uom              = "";
    /**
     * Runtime value of the variable; JAXB skips it and the copy constructor does not carry it
     * over, so it is null after unmarshalling or copying.
     */
    private Object              value            = null;

    // if set the variable is part of a context
    private String              contextAlias     = "";
    /**
     * Set together with contextAlias and contextType by setContextInfo, or on its own by
     * setContext.
     */
    private boolean             isContext        = false;

    // if set this specifies the context type
    private ContextType         contextType      = ContextType.NONE;

    // the format of the variable value
    private VariableFormatType  variableFormat   = VariableFormatType.STRING;

    /**
     * Default constructor.
     */
    public ProcessParameter()
    {
    }

    /**
     * Construct the object by init attributes.
     * 
     * @param variableName
     * @param variableAlias
     * @param dataSink1
     * @param dataSink2
     * @param dataType
     * @param uom
     */
    public ProcessParameter(String variableName, String variableAlias, DataSinkType dataSink1, DataSinkType dataSink2,
            DataType dataType, String uom)
    {
        // Arguments are stored as given, nulls included; defaultValue, subResourceName and the
        // context fields keep their initial values, and variableFormat stays STRING.
        this.variableName = variableName;
        this.variableAlias = variableAlias;
        this.dataSink1 = dataSink1;
        this.dataSink2 = dataSink2;
        this.dataType = dataType;
        this.uom = uom;
    }

    /**
     * Construct the object by init attributes.
     * 
     * @param variableName
     * @param variableAlias
     * @param dataSink1
     * @param dataSink2
     * @param dataType
     * @param uom
     * @param dataFormat
     */
    public ProcessParameter(String variableName, String variableAlias, DataSinkType dataSink1, DataSinkType dataSink2,
            DataType dataType, String uom, VariableFormatType dataFormat)
    {
        this.variableName = variableName;
        this.variableAlias = variableAlias;
        this.dataSink1 = dataSink1;
        this.dataSink2 = dataSink2;
        this.dataType = dataType;
        this.uom = uom;
        // Differs from the six-argument constructor only in taking the format from dataFormat
        // instead of leaving it at STRING.
        this.variableFormat = dataFormat;
    }

    /**
     * Copy constructor
     * 
     * @param other
     */
    public ProcessParameter(ProcessParameter other)
    {
        // Copies every descriptive field except subResourceName and variableFormat, and leaves out
        // the runtime value, so the copy always has an empty sub-resource name, STRING format and
        // a null value, whatever other holds.
        this.variableName = other.getVariableName();
        this.variableAlias = other.getVariableAlias();
        this.defaultValue = other.defaultValue;
        this.dataSink1 = other.dataSink1;
        this.dataSink2 = other.dataSink2;
        this.dataType = other.dataType;
        this.uom = other.uom;
        this.contextAlias = other.contextAlias;
        this.isContext = other.isContext;
        this.contextType = other.contextType;
    }

    /**
     * Sets the membership flag, alias and type in one call, the same as calling setContext,
     * setContextAlias and setContextType in turn.
     */
    public void setContextInfo(boolean inContext, String contextAlias, ContextType contextType)
    {
        this.contextAlias = contextAlias;
        this.isContext = inContext;
        this.contextType = contextType;
    }

    public void setDefaultValue(String value)
    {
        this.defaultValue = value;
    }

    @XmlAttribute
    public String getDefaultValue()
    {
        return this.defaultValue;
    }

    public void setVariableName(String variableName)
    {
        this.variableName = variableName;
    }

    @XmlAttribute
    public String getVariableName()
    {
        return variableName;
    }

    /**
     * The context-type and sink accessors are synchronized on this instance; the other accessors
     * are not.
     */
    public synchronized void setContextType(ContextType contextType)
    {
        this.contextType = contextType;
    }

    @XmlAttribute
    public synchronized ContextType getContextType()
    {
        return this.contextType;
    }

    public synchronized void setDataSink1(DataSinkType dataSink)
    {
        this.dataSink1 = dataSink;
    }

    @XmlAttribute
    public synchronized DataSinkType getDataSink1()
    {
        return this.dataSink1;
    }

    public synchronized void setDataSink2(DataSinkType dataSink)
    {
        this.dataSink2 = dataSink;
    }

    @XmlAttribute
    public synchronized DataSinkType getDataSink2()
    {
        return this.dataSink2;
    }

    public void setVariableAlias(String variableAlias)
    {
        this.variableAlias = variableAlias;
    }

    @XmlAttribute
    public String getVariableAlias()
    {
        return variableAlias;
    }

    @XmlAttribute
    public DataType getDataType()
    {
        return dataType;
    }

    public void setDataType(DataType dataType)
    {
        this.dataType = dataType;
    }

    @XmlAttribute
    public String getSubResourceName()
    {
        return subResourceName;
    }

    public void setSubResourceName(String subResourceName)
    {
        this.subResourceName = subResourceName;
    }

    public void setContext(boolean isContext)
    {
        this.isContext = isContext;
    }

    /**
     * JAXB treats this as the getter of a boolean property named context.
     */
    @XmlAttribute
    public boolean isContext()
    {
        return isContext;
    }

    public void setContextAlias(String contextAlias)
    {
        this.contextAlias = contextAlias;
    }

    @XmlAttribute
    public String getContextAlias()
    {
        return contextAlias;
    }

    public void setUom(String uom)
    {
        this.uom = uom;
    }

    @XmlAttribute
    public String getUom()
    {
        return uom;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    @XmlTransient
    public Object getValue()
    {
        return this.value;
    }

    public void setVariableFormat(VariableFormatType varFormat)
    {
        this.variableFormat = varFormat;
    }

    @XmlAttribute
    public VariableFormatType getVariableFormat()
    {
        return this.variableFormat;
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        // Example: name T1, alias tmp, value 21.5 and uom C give a string starting VARIABLE: T1
        // (Alias='tmp')='21.5' in [C]; a null value prints as ' NULL'.
        result.append("VARIABLE: " + this.variableName + " (Alias='" + this.variableAlias + "')='");
        result.append(this.value != null ? this.value.toString() : " NULL");
        result.append("' in [" + this.uom + "]");
        result.append(" isContext='" + this.isContext + "' ContextType='" + this.contextType + "' ContextAlias='"
                + this.contextAlias + "'");
        result.append(" FormatType='" + this.variableFormat);
        // A sink is null only when a constructor or setter was given null, and then prints as '
        // NULL ' instead of throwing.
        result.append(" Sink1='" + (this.dataSink1 != null ? this.dataSink1.toString() : " NULL "));
        result.append("' Sink2='" + (this.dataSink2 != null ? this.dataSink2.toString() : " NULL ") + "'");
        return result.toString();
    }

}
