package de.melletor.eiframe.plc.channel.system.configuration.control;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ConfigFiles {
    /**
     * Each repeated configFile element becomes one entry. The list stays null, not empty, when
     * there are none.
     */
    private List<ConfigFile> configFile = null;

    /**
     * @return the config files.
     */
    @XmlElement
    public List<ConfigFile> getConfigFile() {
        return configFile;
    }

    /**
     * @param file the config files to set.
     */
    public void setConfigFile(List<ConfigFile> file) {
        this.configFile = file;
    }
}
