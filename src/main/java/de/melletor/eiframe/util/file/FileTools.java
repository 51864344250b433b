package de.melletor.eiframe.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

public class FileTools {

	/** I am the standard file move method
	 * @param pLog non-null logger instance from the calling method 
	 * @param pSourceFile absolute path and file name of the source file
	 * @param pDestinationFile absolute path and file name of the destination file
	 * @return true if moving the file was ok
	 */
	public static boolean fileMove(Logger pLog, String pSourceFile, String pDestinationFile) {
		boolean result = false;
		
		if (fileCopy(pLog, pSourceFile, pDestinationFile)) {

			File delFile = new File(pSourceFile);
			// The source is deleted only after a successful copy. If deletion fails, the result is
			// false, but the copy remains at the destination.
			result = delFile.delete();
		}
		return result;
	}

	public static boolean copyFolder(Logger pLog, String pSourceFolder, String pDestinationFolder) {
		return copyFolder(pLog, new File(pSourceFolder), new File(pDestinationFolder));
	}
	
	public static boolean copyFolder(Logger pLog, File pSourceFolder, File pDestinationFolder) {

		if (pSourceFolder.isDirectory()) {
			//if directory not exists, create it
			if (!pDestinationFolder.exists()) {
				// mkdir creates only the last path level, so the parent must already exist.
				// Failure is logged, and copying continues.
				if (pDestinationFolder.mkdir()) {
					if(pLog != null) { pLog.info("Directory copied from " + pSourceFolder  + "  to " + pDestinationFolder); }
				}
				else { if(pLog != null) { pLog.error("Failed creating directory "+pDestinationFolder.getAbsolutePath()); } }
			}
	
			//list all the directory contents
			String files[] = pSourceFolder.list();
			boolean allCopied = true;
	
			for (String file : files) {
				//construct the src and dest file structure
				File srcFile = new File(pSourceFolder, file);
				File destFile = new File(pDestinationFolder, file);
				//recursive copy
				if (!copyFolder(pLog, srcFile, destFile)) {
					allCopied = false;
				}
			}
			return allCopied;
		} else {
			// copy single file
			if (fileCopy(pLog, pSourceFolder.getAbsolutePath(), pDestinationFolder.getAbsolutePath())) {
				if(pLog != null) { pLog.info("File copied from " + pSourceFolder + " to " + pDestinationFolder); }
			} else {
				return false;
			}			
		}
		return true;
	}
	
	public static boolean fileCopy(Logger pLog, String pSourceFile, String pDestinationFile) {
		
		File lSrcFile = new File(pSourceFile);
		File lDestFile = new File(pDestinationFile);

		return fileCopy(pLog, lSrcFile, lDestFile);
	}

	public static boolean fileCopy(Logger pLog, File pSourceFile, File pDestinationFile) {
		boolean result = false;
		
		// A missing source returns false and is logged only at info level.
		if(pSourceFile.exists()) {
			FileChannel in = null, out = null;
	
			try {
				in = new FileInputStream(pSourceFile).getChannel();
				// Creates the destination, or truncates it if it exists.
				out = new FileOutputStream(pDestinationFile).getChannel();
				
				// bytes per transferTo() call: 64 MB minus 32 KB
				int maxCount = 64 * 1024 * 1024 - 32 * 1024;
				
				// The size is read once, so bytes added to the source during the copy are not
				// copied.
				long size = in.size();
				long position = 0;	
				while (position < size) {
					// transferTo may move fewer bytes than requested, so the loop repeats until
					// the whole size is done. A 100 MB file needs at least two calls.
					position += in.transferTo(position, maxCount, out);
				}
				
				result = true;
			} catch (IOException io) {
				if(pLog != null) { pLog.error("Error copy file", io);}
			}
			finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					if(pLog != null) { pLog.debug("unexpected error (file probably closed). " + e); }
				}
			}
		}
		else {
			if(pLog != null) { pLog.info("Source file " + pSourceFile.getAbsolutePath() + " does not exist as file!"); } 
		}
		return result;
	}
}
