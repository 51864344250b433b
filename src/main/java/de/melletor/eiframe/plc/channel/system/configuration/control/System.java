package de.melletor.eiframe.plc.channel.system.configuration.control;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * System - root element of the system control configuration.
 *
 */
@XmlType
@XmlRootElement
public class System {

    /**
     * This class shadows java.lang.System inside its package, so code in this package must qualify
     * java.lang.System explicitly.
     */
    private Configuration configuration = null;

    /**
     * @return the configuration element.
     */
    @XmlElement
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * @param configuration the configuration element to set.
     */
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

}
