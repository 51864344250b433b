/*
 * Configures log4j from a classpath properties resource, with fallbacks. The no-argument init
 * picks the resource by whether ACPIT_INTEGRATION_HOST is present in the environment, then calls
 * the one-argument init. That method resets the configuration first; with the variable set it
 * configures from the resource's URL, falls back to the integration-host default, then to
 * basicLogConfiguration, and finally limits console appenders to WARN. Without the variable it
 * goes straight to basicLogConfiguration.
 */
package de.melletor.inframe.copiedFromCore;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class Log4jUtils {

    /**
     * Konfiguriert log4j nach den in der Datei conf/log4j.properties gesetzten Werten. Ist ACPIT_INTEGRATION_HOST gesetzt, wird conf/log4j_default_for_tests_on_integration_host.properties verwendet
     */
    public static void init() {
        // Only the presence of the variable is checked, not its value.
        if (System.getenv().containsKey("ACPIT_INTEGRATION_HOST")) {
            System.out.println("ACPIT_INTEGRATION_HOST is set.");
            init("conf/log4j_default_for_tests_on_integration_host.properties");
        } else {
            init("conf/log4j.properties");
        }
    }

    /**
     * Konfiguriert log4j nach den in der gegebenen Datei gesetzten Werten. Ist ACPIT_INTEGRATION_HOST gesetzt, wird der Schwellwert der ConsoleAppender auf WARN gesetzt
     * 
     * @param log4jPropertiefileName
     *            Name der log4j-Konfigurationsressource
     */
    public static void init(String log4jPropertiefileName) {
        // Clears earlier appenders so repeated calls do not stack them.
        LogManager.resetConfiguration();
        if (System.getenv().containsKey("ACPIT_INTEGRATION_HOST")) {
            System.out.println("ACPIT_INTEGRATION_HOST is set.");

            try {
                // getResourceAsURL throws IllegalArgumentException for a missing resource; a null
                // level stops it logging that failure through log4j, which was just reset.
                URL url = ResourceUtils.getResourceAsURL(null, log4jPropertiefileName);
                System.out.println(new Date() + " configuring log4j from " + url);
                PropertyConfigurator.configure(url);
            } catch (IllegalArgumentException e) {

                try {
                    URL url = ResourceUtils.getResourceAsURL(null, "conf/log4j_default_for_tests_on_integration_host.properties");
                    System.out.println("configuring log4j with default values from " + url);
                    PropertyConfigurator.configure(url);
                } catch (IllegalArgumentException e1) {

                    System.out.println("configuring log4j with BasicConfigurator due to no config file found");

                    // Both lookups failed, so basicLogConfiguration's own lookup of this name
                    // fails too and it uses a console appender with a fixed pattern.
                    basicLogConfiguration(log4jPropertiefileName);
                }
            }
            // Runs after every one of the three paths, so console output is cut to warnings and
            // errors.
            setThresholdToWarningForConsoleAppender();
        } else {
            basicLogConfiguration(log4jPropertiefileName);
        }
        System.out.flush();
    }

    private static void setThresholdToWarningForConsoleAppender() {
        Logger root = Logger.getRootLogger();
        // Only appenders attached directly to the root logger are inspected.
        Enumeration<Appender> appendersEnum = root.getAllAppenders();
        while (appendersEnum.hasMoreElements()) {
            Appender ap = appendersEnum.nextElement();
            if (ap instanceof ConsoleAppender) {
                ConsoleAppender consoleAppender = (ConsoleAppender) ap;
                System.out.println("Setting threshold of ConsoleAppender to WARN");
                System.out.flush();
                consoleAppender.setThreshold(Level.WARN);

            }
        }
    }

    private static void basicLogConfiguration(String log4jPropertiefileName) {
        // configure a console logger, then apply the properties from the resource;
        // if that fails, fall back to a console appender with a fixed pattern
        try {
            BasicConfigurator.configure();
            Properties p = new Properties();
            // try-with-resources closes the stream even when load fails; a missing resource throws
            // IllegalArgumentException, caught below.
            try (InputStream in = ResourceUtils.getResourceAsStream(log4jPropertiefileName)) {
                p.load(in);
            }
            PropertyConfigurator.configure(p);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("could not load log4j properties from resource '" + log4jPropertiefileName + "'");
            Logger root = Logger.getRootLogger();
            // Drops every root appender, including BasicConfigurator's, leaving one console
            // appender.
            root.removeAllAppenders();
            root.addAppender(new ConsoleAppender(new PatternLayout("%d{dd-HH:mm:ss,SSS} [%t] %p %c:%L %x - %m%n")));
        }
    }

}
