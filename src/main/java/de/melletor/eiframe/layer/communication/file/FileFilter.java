package de.melletor.eiframe.layer.communication.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Tests {@link File}s for acceptance using some filter as configured in {@link FileMgrConfiguration}
 */
public class FileFilter implements FilenameFilter {

	/**
	 * The configured filter strings (separated by ';').
	 * 
	 * @see FileMgrConfiguration#getFileFilter()
	 */
	private String[] filters = null;

	/**
	 * Create a new filter using some string of file extensions to possibly accept.
	 * 
	 * @param filterString
	 *            The String containing the wanted file extensions separated by ';'.
	 */
	public FileFilter(String filterString) {
		// split drops trailing empty entries, so "xml;txt;" gives two filters. An empty entry in
		// the middle, as in "xml;;txt", matches every name, because endsWith("") is always true.
		filters = filterString.split(";"); //$NON-NLS-1$
	}

	/**
	 * Checks if a file ends with one of the configured filter strings.
	 * 
	 * @param dir
	 *            the directory where we search for the file.
	 * @param name
	 *            the name of the file.
	 * @return if the name accepted by the filter.
	 * 
	 */
	@Override
	public boolean accept(File dir, String name) {
		boolean result = false;

		// This is a case-sensitive suffix test on the name alone; dir is ignored. ".xml" does not
		// accept "A.XML".
		for (String filter : filters)
			result = result || name.endsWith(filter);

		return result;
	}
}
