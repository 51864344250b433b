package de.melletor.inframe.copiedFromCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Hilfsklasse mit Hilfsmethoden, die informationen aus ressourcen ermitteln
 */
public class ResourceUtils {

    /**
     * like <code>bs/weboffice/config</code>
     *
     * @param resourceDirectory
     *            the resource directory
     * @return the plain names of the resources in the directory
     * @throws IOException
     * @throws URISyntaxException
     */
    public static String[] getResources(String resourceDirectory) throws IOException,
            URISyntaxException {

        // A missing directory yields an empty array.
        URL url = Thread.currentThread().getContextClassLoader().getResource(resourceDirectory);
        if (url == null) {
            String[] l = {};
            return l;
        }
        // File.list gives plain names, and null if the path is not a directory.
        if (url.getProtocol().equals("file")) {
            File f = new File(url.toURI().getPath());
            return f.list();
        }
        if (url.getProtocol().equals("jar")) {
            logger.debug("jar file for url " + url + " is " + getJarfilePath(url));
            // The whole jar is scanned; e.g. for "conf", "conf/a.xml" and "conf/sub/b.xml" give
            // "a.xml" and "b.xml", and "conf/" itself is skipped.
            JarFile jarFile = new JarFile(getJarfilePath(url));
            try {
            List<String> l = new ArrayList<String>();
            Enumeration<?> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String zipEntryName = zipEntry.getName();
                if (zipEntryName.startsWith(resourceDirectory.endsWith("/") ? resourceDirectory : resourceDirectory + "/") && !zipEntryName.equals(resourceDirectory + "/")) {
                    l.add(getPlainResourceName(zipEntryName));
                }
            }
            String[] result = new String[l.size()];
            for (int i = 0; i < l.size(); i++) {
                result[i] = l.get(i);
            }
            return result;
            } finally {
                jarFile.close();
            }
        }
        // Any other protocol gives null, not an empty array.
        return null;
    }

    /**
     * e.g. "jar:file:/C:/lib/my%20app.jar!/conf" gives "C:/lib/my app.jar": text between the
     * second colon and "!", a slash before a drive letter dropped, only %20 decoded. A path starting "//" is
     * returned as is.
     */
    public static String getJarfilePath(URL url) {
        int start = url.toString().indexOf(":");
        String result = url.toString().substring(url.toString().indexOf(":", start + 1) + 1, url.toString().indexOf("!"));
        if (result.startsWith("//")) {
            return result;
        }
        if (result.matches("/[A-Za-z]:.*")) {
            result = result.substring(1, result.length());
        }
        result = result.replaceAll("%20", " ");
        logger.debug("resource " + url + " lives in jar file " + result);
        return result;
    }

    /**
     * Methode um einer Datei mit relativem Pfad adäquat zu greifen zu können.
     *
     * @param resource
     * @return Stream auf die Ressource; wird keine gefunden, wird eine IllegalArgumentException geworfen
     * @throws IOException
     */

    public static InputStream getResourceAsStream(String resource) throws IOException {
        // Logs a missing resource at ERROR before the IllegalArgumentException propagates.
        return getResourceAsURL(Level.ERROR, resource).openStream();
    }

    /**
     * Methode um einer Datei mit relativem Pfad adäquat zu greifen zu können - geworfene Runtimeexception wird geloggt
     *
     * @param level
     * @param resource
     * @throws IOException
     */
    public static InputStream getResourceAsStream(Level level, String resource) throws IOException {
        URL u = getResourceAsURL(level, resource);
        return u.openStream();
    }

    public static URL getResourceAsURL(String resource) {
        return getResourceAsURL(Level.ERROR, resource);
    }

    /**
     * Methode um einer Datei mit relativem Pfad adäquat zu greifen zu können - geworfene Runtimeexception wird geloggt
     *
     * @param level
     * @param resource
     */
    public static URL getResourceAsURL(Level level, String resource) {
        // A null level still prints and throws on a missing resource, but logs nothing.
        URL url = (Thread.currentThread().getContextClassLoader().getResource(resource));
        if (url == null) {
            String msg = "currentThread().getContextClassLoader().getResource() could not load resource '" + resource + "'. Either the resource name is incorrect or the resource is not included in the classpath";
            System.err.println(msg);
            System.out.println(msg);
            // Prints the current stack to stderr whatever the level.
            Thread.dumpStack();
            IllegalArgumentException eaex = new IllegalArgumentException(msg);
            if (level != null) {
                logger.log(level, msg, eaex);
            }
            throw eaex;
        }
        if (level != null) {
            logger.debug("resource '" + resource + "' is located at URL '" + url + "'");
        }
        return url;
    }

    public static void loadPropsFromXML(Properties props, String resource) throws IOException,
            InvalidPropertiesFormatException {
        // A missing resource throws IllegalArgumentException, not IOException.
        URL url = getResourceAsURL(resource);
        logger.info("about to read config from resource '" + resource + "' from URL '" + url + "'");
        InputStream is = url.openStream();
        try {
            props.loadFromXML(is);
        } finally {
            is.close();
        }
    }

    /**
     * Wandelt die URL in eine java.io.File um
     *
     * @param url
     */
    public static File toFile(URL url) {
        File f = null;
        // URI erlaubt keine Leerzeichen wird also durch %20 ersetzt
        try {
            // Spaces are escaped because URI.create rejects them; other illegal characters or a
            // non-file URL still throw IllegalArgumentException.
            f = new File(URI.create(url.toString().replaceAll(" ", "%20")));
        } catch (IllegalArgumentException eaex) {
            logger.debug("unexpected exception while converting URL '" + url + "' to java.io.File", eaex);
            throw eaex;
        }
        return f;
    }

    /**
     * @param fullResourceName
     * @return resource name without full path
     */
    public static String getPlainResourceName(String fullResourceName) {
        // Without a slash lastIndexOf gives -1 and the whole name is returned; e.g. "conf/a/b.xml"
        // gives "b.xml", a trailing slash gives "".
        int lastSlash = fullResourceName.lastIndexOf("/");
        return fullResourceName.substring(lastSlash + 1, fullResourceName.length());
    }

    public static String readResourceToString(String fullResourceName)
            throws IOException, FileNotFoundException {
        // Decoded with the platform default charset.
        return readResourceToStringWithEncoding(fullResourceName, Charset.defaultCharset().name());
    }

    public static String readResourceToStringWithEncoding(
            String fullResourceName, String encoding)
            throws IOException, FileNotFoundException {
        String returnValue = "";
        InputStream inputStream = null;

        inputStream = ResourceUtils.getResourceAsStream(fullResourceName);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int n = inputStream.available();
        while (n != 0) {
            byte[] b = new byte[n];
            int result = inputStream.read(b);
            if (result == -1)
                break;
            buffer.write(b, 0, result);
        }
        // An unknown encoding name throws UnsupportedEncodingException, an IOException.
        returnValue = new String(buffer.toByteArray(), encoding);

        inputStream.close();
        return returnValue;

    }

    public static String dummy() {
        return null;

    }

    /**
     * Static initialisation runs before any method call, so the methods above can use it.
     */
    static Logger logger = Logger.getLogger(ResourceUtils.class);

}
