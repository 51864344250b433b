package de.melletor.eiframe.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ResourceUtils {
	/**
	 * Gives a list of the file names contained in a resource directory. The
	 * directory may be a plain directory or be located inside a jar file.
	 *
	 * @param resourceDirectory
	 * @return an array of the plain resource names, or <code>null</code> if the
	 *         resource is neither a file nor inside a jar file
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static String[] getResources(final String resourceDirectory) throws IOException, URISyntaxException {
		// Resolved through the calling thread's context class loader, so the result depends on
		// which thread calls.
		final URL url = Thread.currentThread().getContextClassLoader().getResource(resourceDirectory);

		// A missing directory gives an empty array. null is returned only for protocols other than
		// file and jar.
		if (url == null) {
			final String[] l = {};
			return l;
		}

		if (url.getProtocol().equals("file")) {
			final File f = new File(url.toURI().getPath());
			// File.list() returns null if the path is not a directory or cannot be read.
			return f.list();
		} else if (url.getProtocol().equals("jar")) {
			logger.debug("jar file for url " + url + " is " + getJarfilePath(url));
			final JarFile jarFile = new JarFile(getJarfilePath(url));

			final List<String> l = new ArrayList<String>();
			final Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				final String zipEntryName = entries.nextElement().getName();

				// Any entry whose name starts with the prefix counts, including nested ones, and
				// they are reduced to their last path segment. A nested directory entry "dir/sub/"
				// becomes "".
				if (zipEntryName.startsWith(resourceDirectory.endsWith("/") ? resourceDirectory : resourceDirectory + "/")) {
					// The directory's own entry would otherwise become an empty name.
					if (zipEntryName.equals(resourceDirectory + "/")) {
						continue;
					}

					final String resource = getPlainResourceName(zipEntryName);
					l.add(resource);
				}
			}
			jarFile.close();

			final String[] result = new String[l.size()];
			for (int i = 0; i < l.size(); i++) {
				result[i] = l.get(i);
			}

			return result;
		}

		return null;
	}

	/**
	 * get the path of the jar file containing a resource obtained by using a
	 * jar-Url like
	 * <code>jar:file:foo/bar.jar!/data/help.html</code> => returns <code>foo/bar.jar</code>
	 *
	 * @param url
	 *            the jar-Url
	 * @return the path of the jar file
	 */
	public static String getJarfilePath(final URL url) {
		// Example: "jar:file:/C:/x%20y/a.jar!/d". start is 3 and the next colon is at 8, so the
		// text from 9 up to '!' is "/C:/x%20y/a.jar", which is then returned as "C:/x y/a.jar".
		final int start = url.toString().indexOf(":");
		String result = url.toString()
				.substring(url.toString().indexOf(":", start + 1) + 1, url.toString().indexOf("!"));

		// A name starting with "//" is returned unchanged, without %20 decoding.
		if (result.startsWith("//")) {
			return result;
		} else if (result.matches("/[A-Za-z]:.*")) {
			result = result.substring(1, result.length());
		}

		// Only %20 is decoded; other percent escapes stay as they are.
		result = result.replaceAll("%20", " ");
		logger.debug("resource " + url + " lives in jar file " + result);
		return result;
	}

	public static InputStream getResourceAsStream(final String resource) throws IOException {
		// This never returns null. A missing resource throws IllegalArgumentException after
		// logging at ERROR.
		return getResourceAsURL(Level.ERROR, resource).openStream();
	}
	
	public static InputStream getResourceAsStream(final Level level, final String resource) throws IOException {
		return getResourceAsURL(level, resource).openStream();
	}
	
	public static URL getResourceAsURL(final String resource) throws IllegalArgumentException {
		return getResourceAsURL(Level.ERROR, resource);
	}
	
	/**
	 * locate a resource through the context class loader; a missing resource is
	 * logged at the given level (if not <code>null</code>)
	 *
	 * @param level
	 * @param resource
	 * @return the URL of the resource
	 */
	public static URL getResourceAsURL(final Level level, final String resource) throws IllegalArgumentException {
		// A null level suppresses both the error log and the debug line, but a missing resource
		// still throws.
		final URL url = Thread.currentThread().getContextClassLoader().getResource(resource);

		if (url == null) {
			final String msg = "currentThread().getContextClassLoader().getResource() "
					+ "could not load resource '" + resource + "'. Either the "
					+ "resource name is incorrect or the resource is not "
					+ "included in the classpath";
			final IllegalArgumentException exception = new IllegalArgumentException(msg);
			if (level != null) {
				logger.log(level, msg, exception);
			}
			throw exception;
		}
		if (level != null) {
			logger.debug("resource '" + resource + "' is located at URL '" + url + "'");
		}
		return url;
	}

	/**
	 * load the resource as a property list file into the given properties
	 *
	 * @param props
	 *            the {@link Properties} object to fill
	 * @param resource
	 *            the name of the resource file should end with ".xml"
	 * @throws InvalidPropertiesFormatException
	 * @throws IOException
	 */
	public static void loadPropsFromXML(final Properties props, final String resource) throws IOException,
			InvalidPropertiesFormatException {

		final URL url = ResourceUtils.getResourceAsURL(resource);
		logger.info("about to read config from resource '" + resource + "' from URL '" + url + "'");

		final InputStream is = url.openStream();
		try {
			props.loadFromXML(is);
		} finally {
			is.close();
		}
	}

	/**
	 * get the file of a URL
	 *
	 * @param url
	 *            the URL we want to convert into a file
	 * @return the file as a {@link File} object
	 */
	public static File toFile(final URL url) {
		File f = null;
		try {
			// Spaces become %20 so that URI.create accepts them. Other illegal characters, or a
			// URL that is not an absolute file URI, throw IllegalArgumentException.
			f = new File(URI.create(url.toString()
											.replaceAll(" ", "%20")));
		} catch (final IllegalArgumentException e) {
			// not expected; logged and rethrown
			logger.debug("unexpected exception while converting URL '" + url + "' to java.io.File", e);
			throw e;
		}
		return f;
	}

	/**
	 * get a plain resourcename <code>mydir/myfile.xml</code> => <code>myfile.xml</code>
	 *
	 * @param fullResourceName
	 *            the full resource name
	 * @return the plain name
	 */
	public static String getPlainResourceName(final String fullResourceName) {
		// With no slash, lastIndexOf gives -1 and the whole name is returned. A trailing slash
		// gives "".
		final int lastSlash = fullResourceName.lastIndexOf("/");
		return fullResourceName.substring(lastSlash + 1, fullResourceName.length());
	}

	/**
	 * read a resource contained in this project into a String
	 *
	 * @param fullResourceName
	 *            the full resource name
	 * @return the contents of resource as a string
	 * @throws IOException
	 */
	public static String readResourceToString(final String fullResourceName) throws IOException {
		final byte[] bytes = readResourceToByteArray(fullResourceName);

		// This decodes with the platform default charset. Use readResourceToStringWithEncoding for
		// a fixed encoding.
		return new String(bytes);
	}

	/**
	 * read the resource into a String using a given encoding
	 *
	 * @param fullResourceName
	 * @param encoding
	 * @return the contents of resource as a string
	 * @throws IOException
	 */
	public static String readResourceToStringWithEncoding(final String fullResourceName, final String encoding)
			throws IOException {
		final byte[] bytes = readResourceToByteArray(fullResourceName);

		// An unknown encoding name throws UnsupportedEncodingException, which is an IOException.
		return new String(bytes, encoding);
	}

	/**
	 * get the contents of a file as a byte array
	 *
	 * @param f
	 *            the file we want to transform
	 * @return a <code>byte[]</code> that contains the contents
	 * @throws IOException
	 */
	public static byte[] readFileToByteArray(final File f) throws IOException {
		InputStream inputStream = null;

		inputStream = new FileInputStream(f);
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);

		final byte[] bytes = new byte[512];

		// read bytes from the input stream and store them
		int readBytes;

		// read() returns -1 at end of stream and never 0 for a non-empty buffer, so the loop ends
		// only at end of stream.
		while ((readBytes = inputStream.read(bytes)) > 0) {
			outputStream.write(bytes, 0, readBytes);
		}

		final byte[] byteData = outputStream.toByteArray();

		inputStream.close();
		outputStream.close();

		return (byteData);
	}

	static Logger logger = Logger.getLogger(ResourceUtils.class);

	/**
	 * read a resource contained in this project into a byte array
	 *
	 * @param fullResourceName
	 *            the full resource name
	 * @return the contents of resource as a byte[]
	 * @throws IOException
	 */
	public static byte[] readResourceToByteArray(final String fullResourceName) throws IOException {
		InputStream inputStream = null;

		inputStream = getResourceAsStream(fullResourceName);
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);

		final byte[] bytes = new byte[512];

		// read bytes from the input stream and store them
		int readBytes;

		// Same loop as in readFileToByteArray: it ends only when read() returns -1.
		while ((readBytes = inputStream.read(bytes)) > 0) {
			outputStream.write(bytes, 0, readBytes);
		}

		final byte[] byteData = outputStream.toByteArray();

		inputStream.close();
		outputStream.close();

		return (byteData);
	}
}
