package de.melletor.eiframe.plc.channel.system.configuration.control;

import javax.xml.bind.annotation.XmlElement;

public class Configuration {

    /**
     * Null when the upload element is absent.
     */
    private Upload upload = null;

    /**
     * @return the upload element.
     */
    @XmlElement
    public Upload getUpload() {
        return upload;
    }

    /**
     * @param upload the upload element to set.
     */
    public void setUpload(Upload upload) {
        this.upload = upload;
    }
}
