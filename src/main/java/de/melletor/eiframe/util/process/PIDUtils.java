/*
 * Extracts the process ID from the runtime name and writes it to a file that is deleted when the
 * JVM exits.
 */
package de.melletor.eiframe.util.process;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;

public class PIDUtils {
    /**
     * Ermittelt die Process ID
     * @return Process ID
     */
    public static int getPID(){
        String name   = ManagementFactory.getRuntimeMXBean().getName();
        int    seperatorPos = name.indexOf('@');
        try {
            // For a name such as 12345@host this yields 12345. A missing or leading @, or a
            // non-numeric prefix, gives -1.
            if(seperatorPos <= 0) {
                return -1;
            } else {
                return (Integer.parseInt(name.substring(0, seperatorPos)));
            }
        } catch(NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Speichere die Processnummer in eine Datei
     * @param file
     */
    public static void dumpPID(File file){
        // Registered before writing, so the file is also scheduled for deletion when writing
        // fails.
        file.deleteOnExit();
        try{
            FileWriter fw = new FileWriter(file);
            try{
                fw.write(""+PIDUtils.getPID());
            }finally{
                fw.close();
            }
        }catch(IOException e){
            // A failed write is only reported on stderr and is not passed on to the caller.
            System.err.println("could not write PID to file '"+file.getAbsolutePath()+"'");
        }
    }
    
    /**
     * Speichere die Processnummer in einer Default Datei
     */
    public static void dumpPID(){
        // The path is relative, so the file lands in the current working directory.
        dumpPID(new File("pid.log"));
    }
}
