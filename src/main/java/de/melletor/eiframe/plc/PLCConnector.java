/*
 * Runs the PLC connector process. main reads the command-line options, writes a PID file, sets up
 * log4j from the log4j.xml beside the config file, optionally swaps in new config files, logs
 * version and system data, and then calls startupBean. startupBean builds the single PLCConnector,
 * whose constructor turns the config file into a list of channels; it then exposes that instance
 * as a JMX MBean over an RMI registry on the chosen port and starts the channels. Through the
 * MBean interface a client can start and stop the channels, download the config folder, upload
 * replacement files and rebuild the channels. The static configFileName is state shared by all of
 * these steps: the folder holding it is the config folder that logging, backup, copy, download and
 * restart all work on.
 */
package de.melletor.eiframe.plc;

import de.melletor.eiframe.plc.channel.AbstractChannel;
import de.melletor.eiframe.plc.channel.IChannel;
import de.melletor.eiframe.plc.configuration.ConfigurationBuilder;
import de.melletor.eiframe.plc.util.logging.LoggerPrintStream;
import de.melletor.eiframe.util.argumentParser.SimpleArgumentParser;
import de.melletor.eiframe.util.exception.LogUncaughtExceptionsInLog4jAndConsole;
import de.melletor.eiframe.util.file.FileTools;
import de.melletor.eiframe.util.jar.VersionLogger;
import de.melletor.eiframe.util.jvm.ResourceLogger;
import de.melletor.eiframe.util.jvm.SystemPropertyUtils;
import de.melletor.eiframe.util.process.PIDUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * One instance exists per process. It is created in startupBean and reached through getInstance,
 * and it is both the registered MBean and the source of its JMX notifications, which it delegates
 * to broadCaster.
 */
public class PLCConnector implements PLCConnectorMBean, NotificationBroadcaster {

	private static Logger log = Logger.getLogger(PLCConnector.class);

    /**
     * These option names are understood by SimpleArgumentParser in main and printed by
     * printCommandLineUsage; restart writes the config and rmi options back out as -config=... and
     * -rmi=....
     */
    public static String ARG_CONFIG = "config";
    public static String ARG_RMI = "rmi";
    public static String ARG_NEW_CONFIG = "newConfigs";
    public static String ARG_REDIRECT_CONSOLE = "redirectConsole";

    /**
     * This path is relative to the working directory; each backup becomes a subfolder of it named
     * by a timestamp with one-second resolution.
     */
    private static String BACKUP_ROOT_FOLDER = "backup";

	/**
	 * Path of the config file; its parent folder is the config folder. The default holds until
	 * main reads the config option, and the constructor overwrites it again with the path it was
	 * given.
	 */
	private static String configFileName = "configFile";
	/**
	 * Port for both the RMI registry and the JMX service URL. The rmi option replaces it, and a
	 * non-numeric value makes Integer.parseInt throw, so main prints the usage and exits with -1.
	 */
	private static Integer rmiRegistryPort = 1234;
	/**
	 * Set in startupBean before the RMI registry is created, so getInstance returns null until
	 * then; it stays set even if a later startup step fails.
	 */
	private static PLCConnector connector = null;


	
	
	private static boolean redirectConsole = false;

	private NotificationBroadcasterSupport broadCaster = new NotificationBroadcasterSupport();
	
	/**
	 * Built by ConfigurationBuilder in the constructor and rebuilt on upload-and-restart; start
	 * and stop walk it in list order.
	 */
	private List<IChannel> channels = null;

	/**
	 * Set only after every channel's start has returned, and cleared only after every stop has
	 * returned.
	 */
	private boolean running = false;


	/**
	 * Any exception while building the channels ends the JVM with status -1, so construction never
	 * returns after a failed build.
	 */
	private PLCConnector(String configFileName) {

		PLCConnector.configFileName = configFileName;
		try {
			ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
			this.channels = configurationBuilder.buildProductiveConfiguration(configFileName, this);
		} catch (Exception e) {
			log.error("Invalid configuration file " + new File(configFileName).getAbsolutePath() + ". Can not start", e);
			System.exit(-1);
		}
	}
	
	public static PLCConnector getInstance(){
		return connector;
	}
	
	/**
	 * A channel whose start throws leaves running false and the channels after it unstarted.
	 */
	public void start(){
		for (IChannel channel : channels) {
			channel.start();
		}
		running = true;
	}

	/**
	 * The order matters here. Logging is configured before new configs are copied, so the backup
	 * and copy steps are logged. startupBean comes last, so the config file it reads is the
	 * freshly copied one.
	 */
	public static void main(String[] args) throws Exception {

        String[] newConfigFiles = null;

		String validArgs[] = { "help", ARG_CONFIG, ARG_RMI, ARG_NEW_CONFIG, ARG_REDIRECT_CONSOLE };
		SimpleArgumentParser parser = new SimpleArgumentParser(validArgs);
		if (parser.parse(args) == false) {
			printCommandLineUsage();
			System.exit(-1);
		}
		if (parser.isBoolArgument("help")) {
			printCommandLineUsage();
			System.exit(0);
		}
		try {
			// getArgument returns null when the option is absent; only the first value is used for
			// config and rmi.
			String[] argument = parser.getArgument(ARG_CONFIG);
			if (argument != null) {
				configFileName = argument[0];
				System.out.println("Found parameter " + ARG_CONFIG + "=" + configFileName);
			} else {
				System.out.println("No config folder given. Using default " + configFileName);
			}
			argument = parser.getArgument(ARG_RMI);
			if (argument != null) {
				rmiRegistryPort = Integer.parseInt(argument[0]);
				System.out.println("Found parameter " + ARG_RMI + "=" + rmiRegistryPort);
			} else {
				System.out.println("No rmi port given. Using default " + rmiRegistryPort);
			}
            // Unlike config and rmi, every value given for newConfigs is kept.
            argument = parser.getArgument(ARG_NEW_CONFIG);
            if (argument != null) {
                newConfigFiles = argument;
                System.out.println("Found parameter " + ARG_NEW_CONFIG + "=" + Arrays.toString(newConfigFiles));
            }

            if(parser.isBoolArgument(ARG_REDIRECT_CONSOLE)) {
				redirectConsole = true;
			}

		} catch (Exception e) {
			System.out.println("Invalid parameter(s)");
			printCommandLineUsage();
			System.exit(-1);
		}

		// The PID file goes into the working directory. The shutdown hook removes it on any normal
		// JVM exit, including the System.exit calls that follow.
		final File pidFile = new File("PLCConnector.pid");
		PIDUtils.dumpPID(pidFile);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			Logger log = Logger.getLogger(this.getClass());
			public void run() {
				this.log.info("PLC-Connector shutting down, shutdown hook called");
				pidFile.delete();
			}
		});

		// make sure all uncaught exceptions will be shown:
		Thread.setDefaultUncaughtExceptionHandler(new LogUncaughtExceptionsInLog4jAndConsole());

		// This must run before handleNewConfigurations and startupBean so that their log output
		// reaches the configured appenders.
		configureLogging();
        
        if(newConfigFiles != null) {
            handleNewConfigurations(newConfigFiles);
        }

		log.info("Starting PLC-Connector...");
		logVersions();
		logSystemInformation();
		SystemPropertyUtils.logSystemProperties();

		// The variable is read in minutes and converted to milliseconds; for example, 5 becomes 5
		// * 60 * 1000 = 300000. When it is unset, the interval stays at 3600000 ms, which is one
		// hour. A non-numeric value throws NumberFormatException out of main.
		String resourceLoggingInterval = System.getenv("RESOURCE_LOGGING_INTERVAL");
		long intervall = 3600000L;
		if (resourceLoggingInterval != null) {
			intervall = Long.valueOf(resourceLoggingInterval);
			intervall = intervall * 60 * 1000;
		}
		ResourceLogger.startResourceLogging(intervall);
		startupBean(rmiRegistryPort, configFileName);
	}

	/**
	 * log4j.xml is looked up in the config folder. A missing file is only reported on stderr; the
	 * watchdog is still started.
	 */
	private static void configureLogging() {
		File configFile = new File(configFileName);
		File log4jConfigFile = new File(configFile.getParent(), "log4j.xml");
		if(!log4jConfigFile.exists()) {
			System.err.println("file '" + log4jConfigFile.getAbsolutePath() + "' does not exist or cannot be read");
		}
		System.out.println("initializing log4j from '" + log4jConfigFile.getAbsolutePath() + "'");
		// log4j's FileWatchdog applies the file once when constructed. After that, on its own
		// daemon thread, it reruns doOnChange whenever the file's modification time changes, so
		// edits take effect without a restart.
		FileWatchdog fileWatchdog = new FileWatchdog(log4jConfigFile.getAbsolutePath()) {
			protected void doOnChange() {
				new DOMConfigurator().doConfigure(filename, LogManager.getLoggerRepository());
				// wenn es ein service ist, das logging für die Console ausschalten.
				if (isRunningAsService()) {
					switchOffConsoleLogging();
					log.info("Log4j successfull (re)configured");
					log.info("Running as serivce. Console output stopped");
				} else {
					log.info("Log4j successfull (re)configured");
				}
			}
		};
		// Sets the interval between checks of the file before the polling thread starts.
		fileWatchdog.setDelay(FileWatchdog.DEFAULT_DELAY);
		fileWatchdog.start();

		if (redirectConsole) { // System.out and System.err to log4j Warning: this can cause a
													 // java heap space exception, if the log4j.xml is changed during runtime
			log.info("Redirecting console output to log4j. This can cause a java heap space exception, if the log4j.xml is changed during runtime");
			redirectConsoleOutputToLog4j();
		}
	}

    /**
     * All paths are checked before anything is touched, so one missing file returns false and
     * leaves the current config as it is. A failed backup also keeps the current config but
     * returns true. Only a failed copy, which may leave the folder partly replaced, ends the
     * process with -1.
     */
    private static boolean handleNewConfigurations(String[] newConfigFiles) {
        List<File> configFiles = new ArrayList<File>();
        for (String string : newConfigFiles) {
            File file = new File(string);
            if (!file.exists()) {
                log.error("File " + file.getAbsolutePath() + " does not exist");
                return false;
            } else {
                configFiles.add(file);
            }
        }

        if (!backupOldConfigurations()) {
            log.error("Creating of a backup of the old configuration failed. PLC-Connector will start with old configuration");
        } else {

            if(!copyNewConfigurations(configFiles)) {
                log.error("The copy of the new configuration files failed. PLC-Connector will be stopped");
                System.exit(-1);
            }
        }
        return true;

    }



	private static void printCommandLineUsage() {
		System.out.println("Usage: java [OPTION]...");
		System.out.println("Arguments:");
		System.out.println("-" + ARG_CONFIG + "=[FILE]       path to config file (log4j.xml is read from its folder)");
		System.out.println("-" + ARG_RMI + "=[PORT]          port for rmi communication");
		System.out.println("Optional arguments:");
        System.out.println("-" + ARG_NEW_CONFIG + " [FILES]  new configuration files. Will be copied to the config folder before start");
		System.out.println("-" + ARG_REDIRECT_CONSOLE
				+ "    redirecting console output to log4j. Use with caution. This can causes a java heap space exception, if the log4j.xml is changed during runtime");
	}

	private static void redirectConsoleOutputToLog4j() {
		System.setErr(new LoggerPrintStream(true));
		System.setOut(new LoggerPrintStream(false));
	}

	/**
	 * Logs each version string, then writes the same list to logs/PLC-Connector-versions.txt under
	 * the working directory, overwriting that file. If the file cannot be opened, for example
	 * because the logs folder is missing, only a warning is logged.
	 */
	private static void logVersions() throws IOException {
		List<String> jarVersions = VersionLogger.getJarVersions();
		for (String version : jarVersions) {
			log.info(version);
		}
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new File("logs/PLC-Connector-versions.txt"));
			for (String version : jarVersions) {
				pw.println(version);
			}
			// The second close in finally has no effect, because PrintWriter.close does nothing on
			// a closed writer.
			pw.close();
		} catch (Exception e) {
			log.warn("could not lot versions due to " + e.getClass().getName() + ": " + e.getMessage());
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * Writes one "key = value" line; an unset property prints as null.
	 */
	private static void logPropertyToFile(PrintWriter pw, String property) {
		pw.println(property + " = " + System.getProperty(property));
	}

	/**
	 * Overwrites logs/System.txt under the working directory; any failure to open or write it is
	 * logged only as a warning.
	 */
	private static void logSystemInformation() {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new File("logs/System.txt"));
			pw.println("Available processors (cores) = " + Runtime.getRuntime().availableProcessors());

			pw.println("Free memory (bytes) = " + Runtime.getRuntime().freeMemory());
			pw.println("Total memory (bytes) = " + Runtime.getRuntime().totalMemory());
			// This will return Long.MAX_VALUE if there is no preset limit
			long maxMemory = Runtime.getRuntime().maxMemory();
			// Maximum amount of memory the JVM will attempt to use
			pw.println("Maximum memory (bytes) = " + (maxMemory == Long.MAX_VALUE ? "no limit" : maxMemory));

			TimeZone tz = Calendar.getInstance().getTimeZone();
			// getRawOffset is in milliseconds, so dividing by 60 * 1000 gives minutes; for
			// example, 3600000 becomes 60min. The DST savings below are converted the same way.
			pw.println("Timezone = " + tz.getDisplayName() + " (" + tz.getID() + "), " + (tz.getRawOffset() / (60 * 1000)) + "min");
			pw.println("Daylight saving time = " + (tz.getDSTSavings() / (60 * 1000)) + "min,  time zone uses daylight savings = " + tz.useDaylightTime());

			logPropertyToFile(pw, "java.version");
			logPropertyToFile(pw, "java.vendor");
			logPropertyToFile(pw, "java.vendor.url");
			logPropertyToFile(pw, "java.home");
			logPropertyToFile(pw, "java.vm.specification.version");
			logPropertyToFile(pw, "java.vm.specification.vendor");
			logPropertyToFile(pw, "java.vm.specification.name");
			logPropertyToFile(pw, "java.vm.version");
			logPropertyToFile(pw, "java.vm.vendor");
			logPropertyToFile(pw, "java.vm.name");
			logPropertyToFile(pw, "java.specification.version");
			logPropertyToFile(pw, "java.specification.vendor");
			logPropertyToFile(pw, "java.specification.name");
			logPropertyToFile(pw, "java.class.version");
			logPropertyToFile(pw, "java.class.path");
			logPropertyToFile(pw, "java.library.path");
			logPropertyToFile(pw, "java.io.tmpdir");
			logPropertyToFile(pw, "java.compiler");
			logPropertyToFile(pw, "java.ext.dirs");
			logPropertyToFile(pw, "os.name");
			logPropertyToFile(pw, "os.arch");
			logPropertyToFile(pw, "os.version");
			logPropertyToFile(pw, "file.separator");
			logPropertyToFile(pw, "path.separator");
			logPropertyToFile(pw, "line.separator");
			pw.close();
		} catch (Exception e) {
			log.warn("Could not log system information due to " + e.getClass().getName() + ": " + e.getMessage());
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * The instance is built first, and its constructor exits on a bad config. The registry, MBean
	 * registration and JMX connector server follow, and only then do the channels start. So a
	 * failure in any JMX step is logged and leaves the channels stopped. The connector is bound
	 * under jmxrmi in the new registry, at the local host address and the same port.
	 */
	private static void startupBean(Integer rmiRegistryPort, String configFolderName) {
		try {
			connector = new PLCConnector(configFolderName);
			LocateRegistry.createRegistry(rmiRegistryPort);
			String registerObjectName = "de.melletor:service=PLCConnector";
			HashMap<String, Object> env = new HashMap<String, Object>();
			MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
			ObjectName jmxName;
			jmxName = new ObjectName(registerObjectName);
			mBeanServer.registerMBean(PLCConnector.connector, jmxName);
			InetAddress localHost = InetAddress.getLocalHost();
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + localHost.getHostAddress() + ":" + rmiRegistryPort + "/jmxrmi");
			JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mBeanServer);
			cs.start();
			PLCConnector.connector.start();
		} catch (InstanceAlreadyExistsException e) {
			log.error("unhandled exception", e);
		} catch (ExportException e) {
			log.error("There is already a PLC-Connector (or other Application) running which blocks TCP Port=" + rmiRegistryPort);
			log.error("Please change configuration of this PLC-Connector instance or for the other application.");
			log.error("PLC-Connector will be stopped");
		} catch (Exception e) {
			log.fatal("undhandled exception. Cannot start", e);
		}
	}

	/**
	 * Only ConsoleAppenders attached directly to the root logger are silenced, by setting their
	 * threshold to OFF; appenders of other loggers keep writing.
	 */
	private static void switchOffConsoleLogging() {
		Logger rootLogger = Logger.getRootLogger();
		@SuppressWarnings("unchecked")
		Enumeration<Appender> appenders = rootLogger.getAllAppenders();
		while (appenders.hasMoreElements()) {
			Appender app = appenders.nextElement();
			if (app instanceof ConsoleAppender) {
				ConsoleAppender ca = (ConsoleAppender) app;
				ca.setThreshold(Level.OFF);
			}
		}
	}

	/**
	 * The process counts as running as a service when asking standard input for its available
	 * bytes throws IOException.
	 */
	private static boolean isRunningAsService() {
		try {
			System.in.available();
		} catch (IOException ex) {
			return true;
		}
		return false;
	}

	/**
	 * broadCaster holds each listener together with its filter and handback object.
	 */
	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalArgumentException {
		broadCaster.addNotificationListener(listener, filter, handback);
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		return null;
	}

	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
		broadCaster.removeNotificationListener(listener);
	}

	/**
	 * Reads every regular file directly inside the config folder into a map keyed by file name.
	 * Subfolders are skipped. A file that cannot be read still appears, with whatever buffer
	 * getFileContent returns.
	 */
	public Map<String, byte[]> getConfigurations() {
		Map<String, byte[]> result = new HashMap<String, byte[]>();
		File configFile = new File(configFileName);
		File configFolder = new File(configFile.getParent());
		File[] listFiles = configFolder.listFiles();
		for (File file : listFiles) {
			if (file.isFile()) {
				byte[] fileContent = getFileContent(file);
				String fileName = file.getName();
				result.put(fileName, fileContent);
			}
		}
		return result;
	}

	/**
	 * The buffer is sized from file.length() cast to int and filled by a single read. On
	 * IOException the error is logged and the buffer is returned as it is, which is all zeros for
	 * a file that could not be opened.
	 */
	private byte[] getFileContent(File file) {
		int size = (int) file.length();
		byte[] result = new byte[size];
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			fileInputStream.read(result);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void stop() {
		// A channel whose stop throws leaves running true and the channels after it still running.
		for (IChannel channel : channels) {
			channel.stop();
		}
		running = false;
	}

	/**
	 * backs the config folder up and writes the files (file name -> content) into it
	 */
	@Override
	public void uploadNewConfigurations(Map<String, byte[]> configurations) throws PLCConnectorException {
		// Each map key becomes a file name inside a fresh temp folder, so the uploaded files are
		// complete on disk before the config folder is touched. A write failure throws before the
		// backup and copy, leaving the config folder unchanged.
		List<File> configFiles = new ArrayList<File>();
		try {
			File uploadFolder = Files.createTempDirectory("uploadedConfigurations").toFile();
			for (Map.Entry<String, byte[]> configuration : configurations.entrySet()) {
				File file = new File(uploadFolder, configuration.getKey());
				Files.write(file.toPath(), configuration.getValue());
				configFiles.add(file);
			}
		} catch (IOException e) {
			throw new PLCConnectorException("Storing the uploaded configurations failed: " + e.getMessage());
		}
		// The backup is taken before any file in the config folder is replaced. If it fails, the
		// upload is aborted with the folder untouched. If the copy later fails, the folder may be
		// partly replaced, and the backup holds its previous state.
		if (!backupOldConfigurations()) {
			throw new PLCConnectorException("Creating of a backup of the old configuration failed");
		}
		if (!copyNewConfigurations(configFiles)) {
			throw new PLCConnectorException("The copy of the new configuration files failed");
		}
	}

	/**
	 * uploads the files, then stops the channels and PLC links and builds them again from the
	 * config file; the JMX connector server stays up
	 */
	@Override
	public void uploadNewConfigurationsAndRestartPLCConnector(Map<String, byte[]> configurations) throws PLCConnectorException {
		// The new files are in place before the rebuild below reads them. If stop, disconnect or
		// the rebuild fails, the method ends before start and the channels stay stopped.
		uploadNewConfigurations(configurations);
		stop();
		try {
			// Every channel is cast to AbstractChannel to disconnect it; a channel of another type
			// throws ClassCastException, which the catch turns into PLCConnectorException.
			for (IChannel channel : channels) {
				((AbstractChannel) channel).disconnect();
			}
			// If the build throws, channels keeps the old, now disconnected, list.
			this.channels = new ConfigurationBuilder().buildProductiveConfiguration(configFileName, this);
		} catch (Exception e) {
			log.error("Restart with the new configuration failed", e);
			throw new PLCConnectorException("Restart with the new configuration failed: " + e.getMessage());
		}
		start();
	}

	/**
	 * The target is backup/<yyyyMMddHHmmss>; for example, a call at 14:05:09 gives a folder name
	 * ending in 140509. Two backups within the same second reuse the same folder.
	 */
	private static boolean backupOldConfigurations() {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		File backupDir = new File(BACKUP_ROOT_FOLDER, timeStamp);
		if(!backupDir.exists() && !backupDir.mkdirs()) {
			System.err.println("Backup failed. Cannot creating directory " + backupDir.getAbsolutePath());
			return false;
		}
		File configFile = new File(configFileName);
		if(!FileTools.copyFolder(log, new File(configFile.getParent()), backupDir)) {
			System.err.println("Copying config files to backup folder failed");
			return false;
		}
		return true;
	}

	/**
	 * Each file lands in the config folder under its own name, and an existing file of that name
	 * is deleted first. The loop stops at the first failure, so files earlier in the list stay
	 * replaced.
	 */
	private static boolean copyNewConfigurations(List<File> configFiles) {
		for (File file : configFiles) {
			File configFile = new File(configFileName);
			File destinationFile = new File(configFile.getParent(),  file.getName());
			if(destinationFile.exists()) {
				log.info("Replacing " + destinationFile.getAbsolutePath() + " with " + file.getAbsolutePath());
				if(!destinationFile.delete()) {
					System.err.println("Failed to delete the old configuration " + destinationFile);
					return false;
				}
			} else {
				log.info("Copy new configuration " + file.getAbsolutePath() + " to " + destinationFile.getAbsolutePath());
			}
			if(!FileTools.fileCopy(log, file, destinationFile)) {
				System.err.println("Failed copying new configuraton from " + file.getAbsolutePath() + " to " + destinationFile.getAbsolutePath());
				return false;
			}
		}
		return true;
	}

	/**
	 * Rebuilds the command line of the current JVM: the java binary under java.home, the JVM input
	 * arguments and the classpath. It then adds -config and -rmi with the current values plus any
	 * extra arguments. The new process is started with Runtime.exec, and this process exits with
	 * status 0 only if exec did not throw. With the default values the command ends in
	 * -config=configFile -rmi=1234.
	 */
	public void restart(String[] additionallArgs) {

		StringBuilder cmd = new StringBuilder();
		cmd.append(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java ");
		for (String jvmArg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			cmd.append(jvmArg + " ");
		}
		cmd.append("-cp ").append(ManagementFactory.getRuntimeMXBean().getClassPath());
		// When the class checked by isEncrypted is loadable, that class is launched as the main
		// class in place of PLCConnector.
		if (isEncrypted()) {
			cmd.append(" ").append("com.wibu.xpm.Wrapper");
		} else {
			cmd.append(" ").append(PLCConnector.class.getName());
		}

		String[] args = { "-config=" + configFileName, "-rmi=" + rmiRegistryPort };

		for (String arg : args) {
			cmd.append(" ").append(arg);
		}

		if(additionallArgs != null) {
			for (String arg : additionallArgs) {
				cmd.append(" ").append(arg);
			}
		}

		// Runtime.exec(String) splits this single string at whitespace to form the argument list.
		String command = cmd.toString();
		command = command.replaceAll("exit", "");
		log.info("CMD: " + command);

		try {
			Runtime.getRuntime().exec(command);
			System.exit(0);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns true only if Class.forName finds the named wrapper class on the classpath.
	 */
	public static boolean isEncrypted(){
		try {
			Class.forName("com.wibu.xpm.Wrapper");
			return true;
		} catch (ClassNotFoundException e) {
		}
		return false;
	}

}
