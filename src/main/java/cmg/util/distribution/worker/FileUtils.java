/*
 * Supplies file helpers for the distributor: compressing a file, moving it between directories,
 * checking or creating directories, building directory names and search patterns from
 * semicolon-separated Fixed/Separator/Date structures, and listing files through a wildcard-like
 * filter. The instance methods share a logger and a flag used by move: after one failed rename,
 * that instance copies and deletes for every later move. compressFile and move together prepare a
 * file for distribution. applyFilter understands the '*'-separated form that getFilePattern
 * produces.
 */
package cmg.util.distribution.worker;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.distributor.Compress;

import com.ericsson.cm.common.util.FilePathResolver;
import com.ericsson.cm.common.util.PermissionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtils {
	
	
	/**
	 * The string forms are what checkCompressionType matches against.
	 */
	public enum CompressionType {
		COMPRESSION_TYPE_NONE("NONE"),
		COMPRESSION_TYPE_ZIP("ZIP"),
		COMPRESSION_TYPE_GZIP("GZIP");
		
		private String myTypeAsString;
		
		private CompressionType(String typeAsString) {
			myTypeAsString = typeAsString;
		}
		@Override
		public String toString() {
			return myTypeAsString;
		}
	}
	private static final String SEMICOLON = ";";
	private static final String EQUALS = "=";
	private Logger myLogger;
	
	/**
	 * Starts true; once a rename fails it stays false for this instance.
	 */
	private boolean checkFileSystem = true;	
	
	public FileUtils(Logger myLogger) {
		this.myLogger = myLogger;
	}
	
	/**
	 * Returns the file to move next: the archive produced by Compress for ZIP or GZIP, or, for
	 * NONE, the original file untouched.
	 */
	public File compressFile(CompressionType compressionType, String filePath, String fileName) throws IOException  {
		String completeFilePath =  filePath + File.separator + fileName;		
		switch (compressionType) {
		case COMPRESSION_TYPE_ZIP:
			return Compress.zipFile(completeFilePath);
		case COMPRESSION_TYPE_GZIP:
			return Compress.gzipFile(completeFilePath);
		default:
			return new File(completeFilePath);	
		}
	}
	
	/**
	 * Copies in 4096-byte chunks. The nested finally blocks close the output and then the input,
	 * even when a read or write throws. An existing destination file is overwritten.
	 */
	public static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    try {
	    OutputStream out = new FileOutputStream(dst);
	    try {

	    // Transfer bytes from in to out
	    byte[] buf = new byte[4096];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    } finally {
	        out.close();
	    }
	    } finally {
	        in.close();
	    }
	}

	
	/**
	 * Tries a rename first, which avoids copying when it succeeds. A failed rename switches this
	 * instance to copy-then-delete for this move and all later ones.
	 */
	public void move(File srcFile, String destinationDirectory) throws IOException {
		if (checkFileSystem) {
			// try first with a file system move
	        checkFileSystem = srcFile.renameTo( new File(destinationDirectory + File.separator + srcFile.getName()));
	        if (!checkFileSystem) {
	        	moveFile(srcFile, destinationDirectory);
	        }
		} else {
			moveFile(srcFile, destinationDirectory);
		}
	}
	
	/**
	 * Any IOException from the copy or the delete is replaced by one naming the source and target
	 * directories. If the delete fails after a successful copy, the file exists in both places.
	 */
	private void moveFile(File srcFile, String destDir) throws IOException {
	    try {
	    	copy(srcFile, new File(destDir + File.separator + srcFile.getName()) );
	    	if (!srcFile.delete()) {
	    		throw new IOException("Could not delete file " + srcFile.getName() + " from directory " + srcFile.getParent());
	    	}
	    	if ( myLogger.isLoggable(Level.FINER)) {
		    	myLogger.finer("File Moved from " + srcFile.getParent() + " to location " + destDir + File.separator + srcFile.getName()  );
		    }
	    } catch(IOException io) {
	    	throw new IOException("Failed in moving file " + srcFile.getName() + " from directory " + srcFile.getParent()  + " to " + destDir );
	    }    
	}

	/**
	 * mkdirs also creates missing parent directories; a false result is reported as
	 * PermissionException.
	 */
	public static void createDirectory(String dirName, Logger myLogger) throws PermissionException {
		boolean localDirCreated;
		File dir = new File(dirName);
		if (!dir.isDirectory()) {
			localDirCreated = new File(dirName).mkdirs();
			if (!localDirCreated) {
				throw new PermissionException("Could not create complete directory structure: " + dirName);
			} else {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Directory " + dirName + " was created.");
				}
			}
		} else {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Directory " + dirName + " was already existing.");
			}
		}
	}
	
	/**
	 * Checks run in order: existence first (creating the directory when allowed), then write
	 * access only if requested. An existing non-directory path fails even with creation allowed,
	 * because mkdirs returns false.
	 */
	public static void checkDirectory(String dirName, boolean chkWriteAccess, boolean createDirIfNotExists, Logger myLogger) throws ActivitySetupException {
		File dir = new File(dirName);
		boolean localDirCreated;
		
		if (!dir.isDirectory()) {
			if (createDirIfNotExists) {
				localDirCreated = new File(dirName).mkdirs();
				if (!localDirCreated) {
					throw new ActivitySetupException("Could not create Directory : " + dirName + " on local server.");
				} else {
					if (myLogger.isLoggable(Level.FINER)) {
						myLogger.finer("Local Server Directory :" + dirName + " was not present. File Distributor Activity has now created the directory.");
					}
					
				}
			} else {
				throw new ActivitySetupException(dir.getPath() + "  is not a valid directory");
			}
		}
		
		if (chkWriteAccess && !dir.canWrite()) {
			throw new ActivitySetupException("Can not write to Directory : " + dir.getPath());
      	}

	}
	
	/**
	 * Builds a directory name from Fixed, Separator and Date entries. Fixed and Separator values
	 * are resolved through FilePathResolver.getPath, and Date values are formatted against the
	 * current time rather than a passed-in date.
	 */
	public static String getDirNameFromPattern(String dirName) {
		
		String targetName ="";
		StringTokenizer token = new StringTokenizer(dirName, SEMICOLON, false);
		while ( token.hasMoreTokens() ) {
			String entry = token.nextToken();
			StringTokenizer subToken = new StringTokenizer(entry, EQUALS, false);
			while ( subToken.hasMoreTokens() ) {
				String type = subToken.nextToken() ;
				if ("Fixed".equalsIgnoreCase(type.trim()) || "Separator".equalsIgnoreCase(type.trim())  ) {
					targetName =  targetName + FilePathResolver.getPath(subToken.nextToken()) ;
					break;
				}
				else if ("Date".equalsIgnoreCase(type.trim())){
					targetName =  targetName + getDate(subToken.nextToken()) ;
					break;
				}
			}
		}
		return targetName;
	}
	
	/**
	 * Keeps only Fixed values, each followed by '*', after a leading '*'.
	 * "Fixed=CDR;Date=yyyy;Fixed=.dat" gives "*CDR*.dat*", and a structure with no Fixed entry
	 * gives "*".
	 */
	public static String getFilePattern(String rawFileName, Logger myLogger) {

		StringTokenizer token = new StringTokenizer(rawFileName, SEMICOLON, false);
		String filePattern ="*";
		while ( token.hasMoreTokens() ) {
			String entry = token.nextToken();
			StringTokenizer subToken = new StringTokenizer(entry, EQUALS, false);
			while ( subToken.hasMoreTokens() ) {
				String type = subToken.nextToken() ;
				if ("Fixed".equalsIgnoreCase(type.trim())) {
					filePattern =  filePattern + subToken.nextToken() + "*"; 
				}
			}
		}
		if ( myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("The files in the working directory must be searched with the file pattern [" + filePattern + "]");
		}
		return filePattern;
	}
	
	private static String getDate(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(new Date());
	}
	
	/**
	 * Comparison is exact and case-sensitive, so "gzip" or any unknown text falls back to NONE.
	 */
	public static CompressionType checkCompressionType(String compressionType) {
		
		if (compressionType.equals(CompressionType.COMPRESSION_TYPE_GZIP.toString())){
			return CompressionType.COMPRESSION_TYPE_GZIP;
		}
		if (compressionType.equals(CompressionType.COMPRESSION_TYPE_ZIP.toString())){
			return CompressionType.COMPRESSION_TYPE_ZIP;
		}
		
		return CompressionType.COMPRESSION_TYPE_NONE;
	}

	/**
	 * Scans the directory's entry names linearly for an exact match, stopping at the first hit.
	 */
	public boolean checkIfFileExists(String workingDirectory, String targetName) {
		File localDestinationDir = new File(workingDirectory);
		String[] fileList = localDestinationDir.list();
		boolean nameExist=false;
		for (int i = 0;i < fileList.length;i++) {
			if ( targetName.equals(fileList[i]) ) {
				nameExist = true;
			} 
			if ( nameExist ) {
				break;
			}
		}
		return nameExist;
	}

	/**
	 * Logs on success; a false result from delete becomes an IOException.
	 */
	public void deleteFile(File file) throws IOException {
		boolean statusFileDelete = false;
		statusFileDelete = file.delete();
		if (statusFileDelete) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Deleted File " + file.getParent()+  File.separator + file + " Successfully.");
			}
		} else {
			throw new IOException("FAILED to delete file " + file.getParent() + File.separator + file + "" + ".It would be picked the next time we execute this activity (ERROR STATE).");
		}
	}
	
    /**
     * Returns whatever File.listFiles returns, including null when the path cannot be listed.
     */
    public File[] listFiles(String directoryPath, boolean applyFilter, final String filterPattern) {
		File[] inputFileList;
		if (applyFilter) {
			inputFileList = new File(directoryPath).listFiles(applyFilter(filterPattern));
		} else {
			inputFileList = new File(directoryPath).listFiles();
		}
		return inputFileList;
	}

	/**
	 * The pattern is split on '*', and a name is accepted when it contains every piece, in any
	 * order and at any position. "*CDR*.dat*" accepts "x.datCDR" as well as "CDR1.dat". A pattern
	 * made only of '*' accepts every name.
	 */
	private FilenameFilter applyFilter(final String filterPattern) {
		FilenameFilter filter = new FilenameFilter() {
		    public boolean accept(File inputDir, String name) {
		    	StringTokenizer st = new StringTokenizer(filterPattern,"*",false);
				while (st.hasMoreTokens()) {
					if (name.contains(st.nextToken())) {
						continue;
					} else {
						return false;
					}
				}
				return true;
		    }
		};
		return filter;
	}
}
