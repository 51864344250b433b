package de.melletor.eiframe.util.jar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class VersionLogger {
	
	/** standard log4j logger */
	protected static Logger log = Logger.getLogger(VersionLogger.class);
	
	/** I return a list containing all the jar files, their versions and their checking dates */
	public static List<String> getJarVersions() throws IOException {
		String classpath = System.getProperty("java.class.path");
		  
		String pathsep = System.getProperty("path.separator");
		  
		List<String> result = new ArrayList<String>();
		  
		try {
			  
			  StringTokenizer t = new StringTokenizer(classpath, pathsep, false);
			  
			  while (t.hasMoreTokens()) {
			    
			    String path = t.nextToken();
			    
			    // Only classpath entries ending in ".jar" are read. Directories and other entries
			    // are skipped.
			    if (!path.endsWith(".jar")) continue;
			    
			    JarFile jf = new JarFile(path);
			    try {
			    
			    Manifest m = jf.getManifest();
			    
			    try {
			    	//	don't ask me why: there seem to be Manifests without a Build-Date
			    	if(m.getMainAttributes().getValue("build-date") != null) {
			    		result.add(
			    				path + ": " +
					      			"V" + m.getMainAttributes().getValue("Specification-Version") + "." + 
					      			m.getMainAttributes().getValue("Implementation-Version") + "." + 
					      			m.getMainAttributes().getValue("Build-Svn-Revision") + " Build-Date:"+
					      			m.getMainAttributes().getValue("Build-Date") + " Tag-Date:" + 
					      			m.getMainAttributes().getValue("Tag-Date"));	
				    }
			    } catch(Exception ex) {
			    	log.error("could not determine jar version", ex);
			    }
			    } finally {
			    	jf.close();
			    }
				  }
			  } catch (IOException e) {
				  // An unreadable jar aborts the whole listing instead of being skipped.
				  throw new IOException("could not determine jar versions", e);
			  }
			  return result;
		}
	
	/** I extract all the jar versions found and write them into the logfile entry */
	public static void logJarVersions() throws IOException {
		List<String> versions = getJarVersions();
		for(String version : versions) {
			log.info(version);
		}		
	}
}
