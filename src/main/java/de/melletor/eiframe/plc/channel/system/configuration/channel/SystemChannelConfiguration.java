package de.melletor.eiframe.plc.channel.system.configuration.channel;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * SystemChannelConfiguration - contains all configurations of the channel.
 * <p>
 */
@XmlType
@XmlRootElement
public class SystemChannelConfiguration extends AbstractEIConfiguration {

    /**
     * Stays null when the document has no ftp element.
     */
    private FTP ftp = null;

    /**
     * @return the FTP configuration.
     */
    @XmlElement
    public FTP getFtp() {
        return ftp;
    }

    /**
     * @param ftp the FTP configuration to set.
     */
    public void setFtp(FTP ftp) {
        this.ftp = ftp;
    }



}
