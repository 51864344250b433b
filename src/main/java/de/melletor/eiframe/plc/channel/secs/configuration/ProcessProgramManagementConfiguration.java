/*
 * Holds the folder observer settings for process program management as a JAXB-bound configuration
 * object.
 */
package de.melletor.eiframe.plc.channel.secs.configuration;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.plc.util.folderObserver.FolderObserverConfiguration;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "example.vendor")
public class ProcessProgramManagementConfiguration extends AbstractEIConfiguration
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until the setter is called.
     */
    private FolderObserverConfiguration folderObserverConfiguration;

    public void setFolderObserverConfiguration(FolderObserverConfiguration folderObserverConfiguration)
    {
        this.folderObserverConfiguration = folderObserverConfiguration;
    }

    /**
     * The annotation sits on the getter, so JAXB maps this property through the getter and setter
     * pair and writes it as a child element of the root element.
     */
    @XmlElement
    public FolderObserverConfiguration getFolderObserverConfiguration()
    {
        return this.folderObserverConfiguration;
    }


}
