/*
 * Keeps process program bodies as files in one folder, each file named by its PPID. Every access
 * resolves the PPID through getPPFile, which refuses names whose canonical path falls outside the
 * folder. addPP overwrites the file, getProcessProgramAsByteArray reads it whole, deletePP removes
 * one file or, for an empty PPID, every entry in the folder, and getFreeDiskSpace reports the free
 * bytes of the folder's partition.
 */
package de.melletor.eiframe.plc.channel.secs.e30.processProgram;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * File system based storage of process programs. Each process program is stored as a file named by its PPID inside
 * the configured folder.
 */
public class EPPD implements IEPPD {

    /**
     * Log4J instance
     */
    private Logger log = Logger.getLogger(this.getClass());

    private String folder = null;

    /**
     * Instance must sure, that the folder exists
     */
    public EPPD(String folder) {
        this.folder = folder;
    }

    /** {@inheritDoc} */
    @Override
    public void deletePP(String PPID) throws IOException {
        // An empty PPID deletes every entry of the folder. Deletion stops at the first entry
        // File.delete refuses, such as a nonempty subdirectory, and entries deleted before it stay
        // deleted.
        if (PPID.equals("")) {
            // Delete all
            File[] eppdFolder = new File(folder).listFiles();
            for (int i = 0; i < eppdFolder.length; i++) {
                boolean result = eppdFolder[i].delete();
                if (!result) {
                    throw new IOException("Could not delete file " + eppdFolder[i].getAbsolutePath());
                }
            }
        } else {
            File f = getPPFile(PPID);
            boolean result = f.delete();
            if (!result) {
                throw new IOException("Could not delete file " + f.getAbsolutePath());
            }
        }
    }

    @Override
    public byte[] getProcessProgramAsByteArray(String PPID) throws IOException {
        File file = getPPFile(PPID);
        if (file == null) {
            throw new IOException();
        }
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            long length = file.length();
            // The array size is an int, so files longer than Integer.MAX_VALUE bytes are refused.
            if (length > Integer.MAX_VALUE) {
                throw new IOException("File is to large");
            }
            byte[] PP = new byte[(int) length];
            fileInputStream.read(PP);
            return PP;
        } finally {
            fileInputStream.close();
        }
    }

    @Override
    public void addPP(String PPID, byte[] PPBody) throws IOException {
        File file = getPPFile(PPID);
        // FileOutputStream truncates an existing file, so adding a PPID that is already present
        // replaces its body.
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            fileOutputStream.write(PPBody);
        } finally {
            fileOutputStream.close();
        }
    }

    private File getPPFile(String PPID) throws IOException {
        // The trailing separator keeps a sibling folder from passing the prefix test: with folder
        // /data/pp, PPID ../pp2/x resolves to /data/pp2/x, which does not start with /data/pp/ and
        // is refused.
        String basePath = new File(folder, "").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        File file = new File(folder, PPID);
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid PPID " + PPID);
        }
        return file;
    }

    @Override
    public long getFreeDiskSpace() {
        File file = new File(folder);
        return file.getFreeSpace();
    }
}
