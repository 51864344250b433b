package de.melletor.eiframe.plc.channel.system.configuration.channel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FTP - the ftp element: the port to listen on and the users allowed to log in.
 */
@XmlType
public class FTP {

    private int port = 0;

    private List<FtpUser> users = null;

    /**
     * @return the port.
     */
    @XmlAttribute
    public int getPort() {
        return port;
    }

    /**
     * @param port the port to set.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Each repeated user element becomes one entry. Never returns null.
     *
     * @return the ftp users.
     */
    @XmlElement
    public List<FtpUser> getUser() {
        if (users == null) {
            users = new ArrayList<FtpUser>();
        }
        return users;
    }

    /**
     * @param users the ftp users to set.
     */
    public void setUser(List<FtpUser> users) {
        this.users = users;
    }
}
