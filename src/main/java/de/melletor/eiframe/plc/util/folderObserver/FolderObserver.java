/*
 * Polls a folder on a timer and reports added, changed and deleted files to registered notifiers.
 * Each poll in run() lists the files that pass the filter and compares them with a snapshot
 * holding last-modified time and length from earlier polls. A new or changed file is reported only
 * after isFileBeeingModified has seen it twice and could rename it, so a file still being written
 * is held back until a later poll. Snapshot entries whose file no longer appears are reported as
 * deleted and dropped. Calls go configure (via the constructor), register, then start; stop
 * cancels the timer so that start can schedule again.
 */
package de.melletor.eiframe.plc.util.folderObserver;

import de.melletor.eiframe.layer.communication.file.FileFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class FolderObserver extends TimerTask implements IFolderObserver {
   private List<IFolderObserverNotifier> iFolderObserverNotifierList;

   private Logger log = null;

   private Timer pathObserver = null;

   private boolean isRunning = false;

   /**
    * Keyed by File.getName(); each value is the FileProperties taken when the file was last
    * reported.
    */
   private Map<String, FileProperties> snapShot = null;

   /**
    * Files seen at least once whose add or change is still unreported; an entry leaves once a
    * rename check succeeds.
    */
   private List<FileProperties> listOfFilesBeeingModifedATM = null;

   private FolderObserverConfiguration configuration = null;

   private FileFilter fileFilter;
   private File directoryToMonitor;

   public FolderObserver(FolderObserverConfiguration folderObserverConfiguration) {
      super();

      configure(folderObserverConfiguration);
   }

   /**
    * A null configuration is ignored. Otherwise the snapshot and pending list are replaced with
    * empty ones, so every file already in the folder is reported as added again on later polls.
    */
   public synchronized void configure(FolderObserverConfiguration folderObserverConfiguration) {
      if (folderObserverConfiguration != null) {
         configuration = folderObserverConfiguration;

         log = Logger.getLogger(getClass().getSimpleName());

         snapShot = new HashMap<String, FileProperties>();

         listOfFilesBeeingModifedATM = new ArrayList<FileProperties>();

         directoryToMonitor = new File(configuration.getFolder());
         fileFilter = new FileFilter(configuration.getFileFilter());
      }
   }

   /**
    * The list is created lazily and duplicates are kept, so a notifier registered twice gets each
    * event twice.
    */
   public synchronized void register(IFolderObserverNotifier iFolderObserverNotifier) {
      if (iFolderObserverNotifierList == null)
         iFolderObserverNotifierList = new ArrayList<IFolderObserverNotifier>();

      iFolderObserverNotifierList.add(iFolderObserverNotifier);
   }

   /**
    * Returns true while the file must be held back. Example: on the first poll a new file is not
    * in the list, so it is queued and true is returned; on the next poll it is found, and if the
    * rename away and back succeeds, false is returned and the entry is removed, otherwise true
    * again.
    */
   private boolean isFileBeeingModified(File file) {
      FileProperties currentFile = new FileProperties(file);

      boolean result = true;
      boolean fileDoesNotExist = true;
      for (FileProperties fileProperties : listOfFilesBeeingModifedATM) {
         if (fileProperties.getFile().equals(file)) {
            fileDoesNotExist = false;
            String filePath = file.getAbsolutePath();
            // Renaming to a temporary name and straight back is the check; renameTo returning
            // false is taken as the file still being busy.
            File newFile = new File(file.getAbsolutePath() + "dasd");
            if (file.renameTo(newFile)) {
               if (!newFile.renameTo(new File(filePath))) {
                  log.error("Cannot rename file \"" + newFile.getName()
                        + " to it's original name to it's original name.");
               }
               result = false;
               listOfFilesBeeingModifedATM.remove(fileProperties);
            } else {
               log.debug("File " + filePath + " is beeing modified.");
            }
            break;
         }

      }
      if (fileDoesNotExist) {
         log.debug("First change check of this file, adding to list");
         listOfFilesBeeingModifedATM.add(currentFile);
      }
      return result;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.util.TimerTask#run()
    */
   public void run() {
      // fill currently existent files in observed folder
      ArrayList<File> newFiles = new ArrayList<File>();
      // listFiles returns null when the folder is missing or unreadable; then newFiles stays empty
      // and every snapshot entry is reported as deleted below.
      File[] files = directoryToMonitor.listFiles(fileFilter);

      if (files != null) {
         for (File file : files) {
            newFiles.add(file);
            FileProperties fileFromSnapshot = snapShot.get(file.getName());

            // new file
            if (fileFromSnapshot == null) {
               if (isFileBeeingModified(file)) {
                  log.debug("File \"" + file.getName() + "\" is beeing modified. Trying again later");
               } else {
                  snapShot.put(file.getName(), new FileProperties(file));
                  for (IFolderObserverNotifier iFolderObserverNotifier : iFolderObserverNotifierList) {
                     try {
                        iFolderObserverNotifier.onFileAdded(file.getName(), file);
                     } catch (Exception e) {
                        log.error("Unhandled exception", e);
                     }
                  }
               }
            }
            // already existent file
            else {
               // Read-only files are never reported as changed, whatever their time or length.
               if (file.canWrite()) {
                  if ((fileFromSnapshot.getLastModified() == file.lastModified())
                        && (fileFromSnapshot.getLength() == file.length())) {
                     // no file changed
                  } else {
                     if (isFileBeeingModified(file)) {
                        // still being modified, checked again on the next run
                     } else {
                        // mark that file was newly modified now
                        // so subscribed observer can then decide what
                        // to do with it
                        snapShot.put(file.getName(), new FileProperties(file));

                        for (IFolderObserverNotifier iFolderObserverNotifier : iFolderObserverNotifierList) {
                           try {
                              iFolderObserverNotifier.onFileChanged(file.getName(), file);
                           } catch (Exception e) {
                              log.error("Unhandled exception", e);
                           }
                        }
                     }

                  }

               }
            }
         }
      }

      if (snapShot.size() > 0) { // any files known from previous runs?
         Iterator<Map.Entry<String, FileProperties>> i = snapShot.entrySet().iterator();
         while (i.hasNext()) {
            Map.Entry<String, FileProperties> entry = i.next();
            // snapshot filled with previously found files, but NOT existent in
            // the new fileset
            if (!newFiles.contains(entry.getValue().getFile())) {
               for (IFolderObserverNotifier iFolderObserverNotifier : iFolderObserverNotifierList) {
                  try {
                     iFolderObserverNotifier.onFileDeleted(entry.getKey());
                  } catch (Exception e) {
                     log.error("Unhandled exception", e);
                  }
               }
               i.remove();
            }
         }
      }
   }

   public synchronized void start() throws IOException {
      // configure() must have received a non-null configuration, since configuration and
      // directoryToMonitor are dereferenced here.
      long interval = configuration.getPollingInterval();

      // if not opened/registered
      if (iFolderObserverNotifierList == null) {
         log.error("No class registered. Folder observer will not be started");
         return;
      }
      if (pathObserver == null) {
         // A TimerTask can be scheduled only once, so each start() after stop() schedules a new
         // task that polls through run(). The first poll comes after one interval, then one every
         // interval.
         pathObserver = new Timer("FolderObserver");
         pathObserver.scheduleAtFixedRate(new TimerTask() {
            public void run() {
               FolderObserver.this.run();
            }
         }, interval, interval);
      }

      // The timer is scheduled before this check; if the folder is missing, the timer is cancelled
      // and cleared, so a later start() schedules afresh.
      if (directoryToMonitor.exists() == true) {
         log.info("Start listening Interval(" + interval + " ms) at folder : " + directoryToMonitor.getAbsolutePath());
         isRunning = true;
      } else {
         pathObserver.cancel();
         pathObserver = null;
         throw new IOException("The observered folder '" + directoryToMonitor
               + "' does not exist or is not accessible. Please check folder and or configuration!");
      }
   }

   public boolean isRunning() {
      return isRunning;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.melletor.eiframe.plc.util.folderObserver.IFolderObserver#stop()
    */
   public boolean stop() throws InterruptedException {
      // Clearing pathObserver lets the next start() create a new Timer; stop reports true even
      // when nothing was running.
      if (pathObserver != null) {
         pathObserver.cancel();
         pathObserver.purge();
         pathObserver = null;
      }
      isRunning = false;
      return true;
   }

   public String getFolder() {
      return directoryToMonitor.getAbsolutePath();
   }
}
