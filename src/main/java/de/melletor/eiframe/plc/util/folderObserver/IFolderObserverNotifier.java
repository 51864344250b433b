/*
 * Callbacks for folder events; a deletion passes only the name, since no file remains.
 */
package de.melletor.eiframe.plc.util.folderObserver;

import java.io.File;

public interface IFolderObserverNotifier {
   public void onFileDeleted(String fileName);

   public void onFileAdded(String fileName,
                           File file);

   public void onFileChanged(String fileName,
                             File file);
}
