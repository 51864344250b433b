/*
 * Runs external commands and turns their exit code into a boolean, logging each stdout line at
 * info level and each stderr line, prefixed with PROBLEM, from a helper thread. The public string
 * variant types the command into a cmd shell followed by exit; the private array variant starts
 * the program directly with its stdin closed. connect builds a net use argument list and retries
 * it until one run succeeds. IOException and InterruptedException are logged and yield false.
 */
package de.melletor.eiframe.util.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CommandLineProcess {
    private static Logger log = Logger.getLogger(CommandLineProcess.class);


    /**
     * The command is typed into the shell's standard input, so the returned result is the exit
     * code of the shell process.
     */
    public static boolean executeCommand(String command){
        boolean result = false;
        try{
            log.debug("Create command line process");
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("cmd");
            BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            BufferedReader info = new BufferedReader(new InputStreamReader(process.getInputStream()));
            PrintWriter toCommandLine = new PrintWriter(process.getOutputStream());
            toCommandLine.println(command);
            // Ending the shell closes its stdout, which lets the read loop below reach end of
            // stream and finish.
            toCommandLine.println("exit");
            // PrintWriter buffers, so without the flush the shell would never receive the command.
            toCommandLine.flush();
            String line;
            // Stderr is read on its own thread while stdout is read here, so neither pipe fills.
            Thread errorReader = logProblems(error);
            while((line=info.readLine())!=null) {
                log.info(line);
            }
            info.close();
            // Joining makes sure every stderr line has been logged before the result is decided.
            errorReader.join();
            // waitFor blocks until the shell has ended; only exit code 0 counts as success.
            if(process.waitFor()==0){
                result = true;
            }
            log.debug("Command line process finished");
        } catch(IOException e){
            log.error("Error creating or handling Process!", e);
        } catch(InterruptedException e){
            log.error("Interrupted while waiting for Process!", e);
        }
        return result;
    }

    /**
     * The started thread reads until end of stream, and callers join it after draining stdout.
     */
    private static Thread logProblems(final BufferedReader error) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    String line;
                    while((line=error.readLine())!=null) {
                        log.info("PROBLEM " + line);
                    }
                    error.close();
                } catch(IOException e){
                    log.error("Error creating or handling Process!", e);
                }
            }
        };
        thread.start();
        return thread;
    }

    private static boolean executeCommand(String[] command){
        boolean result = false;
        try{
            log.debug("Create process");
            Process process = Runtime.getRuntime().exec(command);
            // With stdin closed, a program that reads input gets end of stream instead of waiting
            // forever.
            process.getOutputStream().close();
            BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            BufferedReader info = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Thread errorReader = logProblems(error);
            while((line=info.readLine())!=null) {
                log.info(line);
            }
            info.close();
            errorReader.join();
            if(process.waitFor()==0){
                result = true;
            }
            log.debug("Process finished");
        } catch(IOException e){
            log.error("Error creating or handling Process!", e);
        } catch(InterruptedException e){
            log.error("Interrupted while waiting for Process!", e);
        }
        return result;
    }

    public static boolean connect(String networkShare, String user, String password, int retries, long retryWaitInMilles){
        boolean result = false;
        // With retries of 0 or less no attempt is made and false is returned.
        for(int retry=0;retry<retries;retry++){
            List<String> command = new ArrayList<String>();
            command.add("net");
            command.add("use");
            command.add(networkShare);
            // An empty user runs just net use with the share; user must not be null.
            if(user.length()>0){
                command.add(password);
                command.add("/user:"+user);
            }
            result = executeCommand(command.toArray(new String[command.size()]));
            if(result){
                break;
            }
            try {
                // The wait also follows the last failed attempt before returning false.
                Thread.sleep(retryWaitInMilles);
            } catch (InterruptedException e) {
                // An interrupted wait is only logged, and the next attempt starts right away.
                log.error("Error during wait for next Network connect retry!", e);
            }
        }
        return result;
    }

}
