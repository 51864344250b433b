/*
 * JAXB-bound description of one FTP account, filled from XML attributes mapped on its getters. It
 * holds a name, a password, a write permission, a home directory and two login limits. When an
 * attribute is absent, the field keeps its initial value: write permission false, both login
 * limits 1, strings null.
 */
package de.melletor.eiframe.plc.channel.system.configuration.channel;

import javax.xml.bind.annotation.XmlAttribute;

public class FtpUser {

    private String name = null;
    private String password = null;
    private boolean writePermission = false;
    private String homeDir = null;

    // number of concurrent logins allowed for the same user
    private int concurrentLoginsUser = 1;

    // number of concurrent logins allowed from the same ip
    private int concurrentLoginsIp = 1;

    /**
     * JAXB needs this no-argument constructor to create the object before it calls the setters.
     */
    public FtpUser() {

    }

    /**
     * Assigns the arguments in field order without any range or null checks.
     */
    public FtpUser(String name, String password, boolean writePermission,
                   String homeDir,
                   int concurrentLoginsUser, int concurrentLoginsIp) {
        this.name = name;
        this.password = password;
        this.writePermission = writePermission;
        this.homeDir = homeDir;
        this.concurrentLoginsUser = concurrentLoginsUser;
        this.concurrentLoginsIp = concurrentLoginsIp;
    }

    /**
     * @return name.
     */
    @XmlAttribute
    public String getName() {
        return name;
    }

    /**
     * @param name name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return password.
     */
    @XmlAttribute
    public String getPassword() {
        return password;
    }

    /**
     * @param password a password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return if write is permitted.
     */
    @XmlAttribute()
    public boolean isWritePermission() {
        // JAXB parses the attribute text "true" or "false" into this field; an absent attribute
        // leaves it false.
        return writePermission;
    }

    /**
     * @param writePermission if write is permitted.
     */
    public void setWritePermission(boolean writePermission) {
        this.writePermission = writePermission;
    }

    @XmlAttribute
    public String getHomeDir() {
        return homeDir;
    }

    public void setHomeDir(String homeDir) {
        this.homeDir = homeDir;
    }

    /**
     * Starts at 1 and changes only through the setter, JAXB or the full constructor.
     */
    @XmlAttribute
    public int getConcurrentLoginsUser() {
        return concurrentLoginsUser;
    }

    public void setConcurrentLoginsUser(int concurrentLoginsUser) {
        this.concurrentLoginsUser = concurrentLoginsUser;
    }

    @XmlAttribute
    public int getConcurrentLoginsIp() {
        return concurrentLoginsIp;
    }

    public void setConcurrentLoginsIp(int concurrentLoginsIp) {
        this.concurrentLoginsIp = concurrentLoginsIp;
    }
}
