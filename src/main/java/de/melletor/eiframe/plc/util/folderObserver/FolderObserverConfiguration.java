/*
 * JAXB-bound settings for FolderObserver: the folder path, the filter string handed to FileFilter
 * and the polling interval in milliseconds used as the Timer's delay and period.
 */
package de.melletor.eiframe.plc.util.folderObserver;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "vendor.example")
@XmlRootElement
public class FolderObserverConfiguration extends AbstractEIConfiguration {
   
   private static final long serialVersionUID = 1L;
   private String folder;
   private String fileFilter;
   private long pollingInterval;

   {
      // Defaults apply when the XML omits an element: an empty folder and filter, and a poll every
      // 10000 ms (10 s).
      folder = "";
      fileFilter = "";
      pollingInterval = 10000;
   }

   /**
    * @param folder
    *           the folder to set
    */
   public void setFolder(String folder) {
      // Surrounding whitespace from the XML text is trimmed; a null argument throws
      // NullPointerException.
      this.folder = folder.trim();
   }

   /**
    * @return the folder
    */
   @XmlElement
   public String getFolder() {
      return folder;
   }

   /**
    * @param fileFilter
    *           the fileFilter to set
    */
   public void setFileFilter(String fileFilter) {
      this.fileFilter = fileFilter.trim();
   }

   /**
    * @return the fileFilter
    */
   @XmlElement
   public String getFileFilter() {
      return fileFilter;
   }

   /**
    * @param pollingInterval
    *           the pollingInterval to set
    */
   public void setPollingInterval(long pollingInterval) {
      this.pollingInterval = pollingInterval;
   }

   /**
    * @return the pollingInterval
    */
   @XmlElement
   public long getPollingInterval() {
      return pollingInterval;
   }

}
