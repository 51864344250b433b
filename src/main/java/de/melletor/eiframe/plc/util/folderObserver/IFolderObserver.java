/*
 * Contract for a folder watcher: configure it, register notifiers, then start and stop polling;
 * getFolder names the watched folder.
 */
package de.melletor.eiframe.plc.util.folderObserver;

import java.io.IOException;

public interface IFolderObserver {
   public void configure(FolderObserverConfiguration folderObserverConfiguration);

   public boolean isRunning();

   public void register(IFolderObserverNotifier iFolderObserverNotifier);

   public void start() throws IOException;

   public boolean stop() throws InterruptedException;

   public String getFolder();
}
