package de.melletor.eiframe.emulation;

import java.util.Date;

/**
 * Simple implementation for material transfer.
 * Contains a materialID. Can be extended or replaced with own classes.
 */
public class TransferObject {

    private String materialID = "";

    /**
     * The constructor always sets this; it is null only if setTimeStamp(null) is called.
     */
    private Date timeStamp = null;


    /**
     * Stamps the creation time; setMaterialID later leaves this stamp untouched.
     */
    public TransferObject(String materialID) {
        this.materialID = materialID;
        this.setTimeStamp(new Date());
    }

    /**
     * Using this setter requires renewal of the timestamp
     *
     * @param materialID
     */
    public void setMaterialID(String materialID) {
        this.materialID = materialID;
    }

    public String getMaterialID() {
        return this.materialID;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Date getTimeStamp() {
        return this.timeStamp;
    }

}
