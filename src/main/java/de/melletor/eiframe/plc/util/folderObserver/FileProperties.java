package de.melletor.eiframe.plc.util.folderObserver;

import java.io.File;

/**
 * Snapshot of a file: its last-modified time and length are taken when the object is made, so they
 * can later be compared with the live file.
 */
public class FileProperties {
   private final File file;

   private final long lastModified;

   private final long length;

   public FileProperties(File file) {
      this.file = file;
      this.lastModified = file.lastModified();
      this.length = file.length();
   }

   public File getFile() {
      return file;
   }

   public long getLastModified() {
      return lastModified;
   }

   public long getLength() {
      return length;
   }
}
