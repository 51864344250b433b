package de.melletor.eiframe.plc.channel.system.configuration.control;

import javax.xml.bind.annotation.XmlElement;

public class Upload {
    /**
     * Null when the configFiles element is absent. Check it before reading its list.
     */
    private ConfigFiles configFiles = null;

    /**
     * @return the config files element.
     */
    @XmlElement
    public ConfigFiles getConfigFiles() {
        return configFiles;
    }

    /**
     * @param files the config files element to set.
     */
    public void setConfigFiles(ConfigFiles files) {
        this.configFiles = files;
    }

}
