/*
 * Test double for IFolderObserver that watches nothing: tests fire onFileAdded by hand through
 * callOnFileAdded, and the lifecycle methods do nothing.
 */
package de.melletor.eiframe.plc.util.folderObserver;

import java.io.File;

public class SpyFolderObserver implements IFolderObserver {

   IFolderObserverNotifier iFolderObserverNotifier;

   /**
    * Forwards to the last registered notifier only, so register() must have been called first.
    */
   public void callOnFileAdded(String fileName, File file) {
      iFolderObserverNotifier.onFileAdded(fileName, file);
   }

   public SpyFolderObserver(FolderObserverConfiguration config) {

   }

   @Override
   public void register(IFolderObserverNotifier iFolderObserverNotifier) {
      this.iFolderObserverNotifier = iFolderObserverNotifier;
   }

   @Override
   public void start() {

   }

   @Override
   public void configure(FolderObserverConfiguration folderObserverConfiguration) {

   }

   /**
    * isRunning and stop always return false here, and getFolder returns an empty string.
    */
   @Override
   public boolean isRunning() {
      return false;
   }

   @Override
   public boolean stop() throws InterruptedException {
      return false;
   }

   public IFolderObserverNotifier getIFolderObserverNotifier() {
      return iFolderObserverNotifier;
   }

   @Override
   public String getFolder() {
      return "";
   }

}
