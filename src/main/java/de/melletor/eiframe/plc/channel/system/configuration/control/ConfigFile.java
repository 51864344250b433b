package de.melletor.eiframe.plc.channel.system.configuration.control;

import javax.xml.bind.annotation.XmlAttribute;

public class ConfigFile {

    private String name = null;

    /**
     * @return the name of the config file.
     */
    @XmlAttribute
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the config file to set.
     */
    public void setName(String name) {
        this.name = name;
    }
}
