package cmg.stdapp.distributor.worker.helper;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Services;
import cmg.stdapp.distributor.Compress;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;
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

/**
 * Instances carry state across calls: the rename-or-copy switch and the paired alarm flags.
 * Sharing one instance between workers shares that state.
 */
public class FileUtils {

	/**
	 * The string of each constant is the exact, case-sensitive configuration value that
	 * checkCompressionType matches.
	 */
	public enum CompressionType {

		COMPRESSION_TYPE_NONE("NONE"), //
		COMPRESSION_TYPE_ZIP("ZIP"), //
		COMPRESSION_TYPE_GZIP("GZIP"); //

		private String myTypeAsString;

		CompressionType(String typeAsString) {
			myTypeAsString = typeAsString;
		}

		@Override
		public String toString() {
			return myTypeAsString;
		}
	}

	/** 
	 * Flag for indicating if the permission alarm is to be raised on the next failure.  
	 */ 
	private boolean isPermissionAlarmToBeRaised = true; 

	/** 
	 * Flag for indicating if the permission alarm is to be ceased on the next success.  
	 */ 
	private boolean isPermissionAlarmToBeCeised = false;
	private SubComponentLogger subComponentLogger;
	private static final String SEMICOLON = ";";
	private static final String EQUALS = "=";
	private boolean checkFileSystem = true;

	public FileUtils(SubComponentLogger subComponentLogger) {
		this.subComponentLogger = subComponentLogger;
	}


	/**
	 * Compresses the file with the given compression type. Returns the zip/gzip file,
	 * or the plain file if no compression is required.
	 */
	public File compressFile(CompressionType compressionType, String filePath, String fileName) throws IOException {
		String completeFilePath = filePath + File.separator + fileName;
		switch (compressionType) {
		case COMPRESSION_TYPE_ZIP:
			return Compress.zipFile(completeFilePath);
		case COMPRESSION_TYPE_GZIP:
			return Compress.gzipFile(completeFilePath);
		case COMPRESSION_TYPE_NONE:
		// Unknown types fall through to NONE. The path is wrapped as a File without checking that
		// it exists.
		default:
			return new File(completeFilePath);
		}
	}

	/** 
	 * Copies the content of one file to another. 
	 * @param src , File to be copied
	 * @param dst , File the content is written to.
	 * 
	 */
	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
		// Opening the output creates dst or truncates an existing dst before any byte is copied.
		OutputStream out = new FileOutputStream(dst);
		try {

		// Transfer bytes from in to out 
		byte[] buf = new byte[1024*4]; 
		int len; 
		// read returns -1 at end of stream, which ends the loop. A 4 KB buffer bounds memory for
		// any file size.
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
	 * Moves the file to the provided, destination directory. 
	 * @param srcFile , File to be moved
	 * @param destinationDirectory , Path to the directory, the file is going to be moved.
	 * 
	 */
	public void move(File srcFile, String destinationDirectory) throws IOException {

		/*
		 *  This implementation tries to rename the file to the new directory. On the first
		 *  failed rename, the flag is cleared and the file is copied and deleted instead.
		 *  The same flag is used to avoid further rename actions.
		 */

		if (checkFileSystem) {
			// Once a rename fails, the switch stays false for the life of this instance. Every
			// later move then copies and deletes, even if a rename would work again.
			checkFileSystem = srcFile.renameTo( new File(destinationDirectory + File.separator + srcFile.getName()));
			if (checkFileSystem == false) {
				moveFile(srcFile, destinationDirectory);
			} 
		} else {
			moveFile(srcFile, destinationDirectory);
		}
	}

	/** 
	 * Moves the file specified to another existing directory by copying and deleting it. 
	 * If the file can not be copied an IOException is thrown. 
	 *
	 * @param srcFile , File to be moved.
	 * @param destDir , Directory the file is going to be moved.
	 */
	private void moveFile(File srcFile, String destDir)
			throws IOException {
		// Reset the alarm flags if they are in an inconsistent state.
		if (isPermissionAlarmToBeRaised == isPermissionAlarmToBeCeised) {
			// The flags are kept opposite: raised means cease-pending. Equal flags are reset to
			// the not-raised state.
			isPermissionAlarmToBeCeised = false;
			isPermissionAlarmToBeRaised = true; 
		}
		try {
			copy(srcFile, new File(destDir + File.separator + srcFile.getName()));
			if (!srcFile.delete()) {
				throw new IOException("Could not delete file " + srcFile.getName() + " from directory " + srcFile.getParent());
			}
			if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.Workflow).finer("File Moved from "
						+ srcFile.getParent() + " to location " + destDir + File.separator + srcFile.getName());
			}
			// If the Error alarm was previously raised, then we reset the same.
			if (isPermissionAlarmToBeCeised) { 
				// A cease is sent only after a raise, and the flags go back to
				// raise-on-next-failure. Each alarm gets exactly one cease.
				Services.notify(NotificationId.FILE_WRITE_ERROR_CEASE, "Successfully moved the file " + 
						srcFile.getName() + " from directory " + srcFile.getParent() + " to "+ destDir +".");
				isPermissionAlarmToBeCeised = false; 
				isPermissionAlarmToBeRaised = true; 
			}
		} catch (IOException io) {
			subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE,
					"Failed in moving file " + srcFile.getName()
					+ " from directory " + srcFile.getParent() +" to " + destDir + ". Either file doesn't exist or "
					+" you don't have file/directory access permissions." + " Error Details: " + io.getMessage(), io);
			// If the alarm is not raised already, then we raise the error 
			if (isPermissionAlarmToBeRaised) {
				// Only the first failure in a run raises the alarm. Later failures are logged and
				// rethrown without notifying again until a success ceases it.
				Services.notify(NotificationId.FILE_WRITE_ERROR, "Failed in moving file " + srcFile.getName() +
						" from directory " + srcFile.getParent() + " to "+ destDir +". Either file doesn't exist or "
						+ " you don't have file/directory access permissions.");
				isPermissionAlarmToBeRaised = false; 
				isPermissionAlarmToBeCeised = true;
			}
			// The cause was logged above. The thrown exception carries only the message, not the
			// original IOException.
			throw new IOException("Failed in moving file " + srcFile.getName()
					+ " from directory " + srcFile.getParent() +" to " + destDir);
		}
	} 

	/**
	 * @param dirName, Directory to be created
	 * @throws PermissionException, if failed to create directory
	 */
	public static void createDirectory(String dirName, SubComponentLogger subComponentLogger) throws PermissionException {
		File dir = new File(dirName);
		if (!dir.isDirectory()) {
			// mkdirs also returns false when a plain file has this name or the parents cannot be
			// created. Both end in PermissionException.
			if (dir.mkdirs() == false) {
				throw new PermissionException("Could not create complete directory structure: " + dirName);
			} 
			if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.Workflow).finer("Directory " + dirName + " was created.");			
			}
		} else if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
			subComponentLogger.getLogger(SubComponent.Workflow).finer("Directory " + dirName + " was already existing.");			
		}
	}

	/**
	 * @param 1. dirName, Directory checking 
	 * @param 2. chkWriteAccess, flag check for write access 
	 * @param 3. createDirIfNotExists, create the directory with the name provided (dirName)
	 * @throws ActivitySetupException, if the directory doesn't have write access
	 * @throws ActivitySetupException, if directory doesn't exist
	 */
	public static void checkDirectory(String dirName, boolean chkWriteAccess, boolean createDirIfNotExists,
			SubComponentLogger myLogger) throws ActivitySetupException {
		File dir = new File(dirName);
		// check if the directory exists
		if (!dir.isDirectory()) {
			if (!createDirIfNotExists) {
				throw new ActivitySetupException(dir.getPath() + "  is not a valid directory");
			} else {
				// One retry is made before setup fails. A false from both calls aborts with
				// ActivitySetupException.
				boolean localDirCreated = new File(dirName).mkdirs();
				if (localDirCreated == false) {
					// re-trying
					localDirCreated = new File(dirName).mkdirs();
					if (localDirCreated == false) {
						throw new ActivitySetupException("Could not create Directory : " + dir.getPath() + " on local server.");
					}
				} 
				if (myLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
					myLogger.getLogger(SubComponent.Workflow).finer("Local Server Directory :" + dirName
							+ " was not present. File Distributor Activity has now created the directory.");			
				}				
			}
		}
		// If write access is checked, validate whether write access is ok.
		if (chkWriteAccess) {
			// Write access is checked whether the directory already existed or was just created.
			if (!dir.canWrite()) {
				throw new ActivitySetupException("Can not write to Directory : " + dir.getPath());
			}
		}
	}
	/**
	 *  This method will construct the directory name based on the input pattern.
	 */
	public static String getDirNameFromPattern(String dirName) {
		// Example: "Fixed=out;Date=yyyyMMdd" gives FilePathResolver.getPath("out") followed by the
		// current date as eight digits. Empty input returns "". A type with no "=value" makes
		// nextToken throw NoSuchElementException. For other types the inner loop reads on, so
		// their value is tested as a type and ignored.
		String targetName = "";
		StringTokenizer token = new StringTokenizer(dirName, SEMICOLON, false);
		while(token.hasMoreTokens()) {
			String str = token.nextToken();
			StringTokenizer subToken = new StringTokenizer(str, EQUALS, false);
			while (subToken.hasMoreTokens()) {
				String type = subToken.nextToken();
				if ("Fixed".equalsIgnoreCase(type.trim()) || "Separator".equalsIgnoreCase(type.trim())) {
					targetName = targetName +  FilePathResolver.getPath(subToken.nextToken());
					break;
				}
				if ("Date".equalsIgnoreCase(type.trim())) {
					// The value is a SimpleDateFormat pattern. An invalid pattern throws
					// IllegalArgumentException.
					targetName = targetName + getDate(subToken.nextToken());
					break;
				}
			}
		}
		return targetName;
	}


	/**
	 * Discover the file name pattern to be processed from the Source Location
	 * 
	 * @param rawFileName Name pattern made of "Type=Value" parts separated by ';'
	 * @return String of the Fixed values, each surrounded by '*'
	 */
	public static String getFilePattern(String rawFileName, SubComponentLogger myLogger) {
		StringTokenizer token = new StringTokenizer(rawFileName, SEMICOLON, false);
		// Example: "Fixed=CDR;Date=yyyyMMdd;Fixed=.dat" gives "*CDR*.dat*". Empty input gives "*".
		// Fixed values are used as written, neither trimmed nor passed through FilePathResolver.
		String filePattern = "*";
		while(token.hasMoreTokens()) {
			String str = token.nextToken();
			StringTokenizer subToken = new StringTokenizer(str, EQUALS, false);
			while (subToken.hasMoreTokens()) {
				String type = subToken.nextToken();
				if ("Fixed".equalsIgnoreCase(type.trim())) {
					filePattern = filePattern + subToken.nextToken() + "*";
				}	
			}
		}
		if (myLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
			myLogger.getLogger(SubComponent.Workflow).finer("The files in the working directory must " +
					"be searched with the file pattern [" + filePattern + "]");
		}
		return filePattern; 
	}
	/**
	 *  This method will return the current date formatted with the provided date pattern
	 *  
	 * @param str, date pattern
	 */
	private static String getDate(String str) {
		SimpleDateFormat formatter = new SimpleDateFormat(str);
		return ( formatter.format(new Date()));
	}
	/**
	 *  Compression type of the file should be GZIP, ZIP or NONE
	 */
	public static CompressionType checkCompressionType(String compressionType) {
		// Matching is exact and case-sensitive, so "gzip" yields NONE. A null argument throws
		// NullPointerException.
		if (compressionType.equals(CompressionType.COMPRESSION_TYPE_GZIP.toString())) {
			return FileUtils.CompressionType.COMPRESSION_TYPE_GZIP;
		} else if (compressionType.equals(CompressionType.COMPRESSION_TYPE_ZIP.toString())) {
			return FileUtils.CompressionType.COMPRESSION_TYPE_ZIP;
		} else {
			return FileUtils.CompressionType.COMPRESSION_TYPE_NONE;
		}
	}
	/**
	 * check if the output file name exists prior to Write to the file system
	 * This logic is used to make sure we don't overwrite the file in the directory
	 * 
	 * @param workingDirectory
	 * @param targetName
	 * @return true if the file name exists otherwise false
	 */
	public boolean checkIfFileExists(String workingDirectory, String targetName) {
		boolean nameExist = false;
		// A null argument is logged and reported as not existing.
		if (workingDirectory != null && targetName != null) {
			File localDestinationDir = new File(workingDirectory);
			if (localDestinationDir != null) {
				// list returns null when the path is not a readable directory, and that is treated
				// as not existing.
				String[] fileList = localDestinationDir.list();
				if (fileList != null) {
					for (int i = 0; i < fileList.length; i++ ) {
						// Names are compared exactly and case-sensitively against the directory
						// entries only, not recursively.
						if (targetName.equals(fileList[i])) {
							nameExist = true;
						}
						// No need to continue the loop.. it is sufficient to indicate that the name is exist.
						if (nameExist) {
							break;
						}
					}
				}
			}
		} else {
			if ((subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER))) {
				subComponentLogger.getLogger(SubComponent.Workflow).finer("Either Working Directory or target name is null. Working Directory : " +
						workingDirectory + " Target Name : " + targetName);
			}
		}
		return nameExist;
	}
	

	/**
     * This method is just deleting the file without moving to completed directory.
     *
     * @param file which is to be deleted
     * @throws IOException if the file could not be deleted
     */
    public void deleteFile(File file) throws IOException {
        boolean statusFileDelete = false;

            // A false result covers both a missing file and a permission failure. Either one is
            // reported by the IOException.
            statusFileDelete = file.delete();
            if (statusFileDelete) {
                if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
                    subComponentLogger.getLogger(SubComponent.Workflow).finer("Deleted File " + file.getParent() +
                            File.separator + file + " Successfully.");
                }
            } else {
                throw new IOException("FAILED to delete file " + file.getParent() +
                        File.separator + file + "" + 
                        ".It would be picked the next time we execute this activity (ERROR STATE).");
            }
    }
    
    /**
     * This method will list files inside working directory.
     * 
     * @param directoryPath
     * @param applyFilter
     * @param filterPattern
     * @return file list
     */
    public File[] listFiles(String directoryPath, boolean applyFilter, String filterPattern) {

        File[] inputFileList;

        // apply FilenameFilter if requested
        if (applyFilter) {
            // listFiles returns null when directoryPath is not a directory. That null is returned
            // to the caller unchanged.
            inputFileList = new File(directoryPath).listFiles(applyFilter(filterPattern));
        } else {
            inputFileList = new File(directoryPath).listFiles();
        }
        return inputFileList;
    }

    /**
     * This method will filter files in working directory for allowed input files only.
     * A file is accepted if its name contains every part of the pattern between '*'.
     * 
     * And return an instance of FilenameFilter
     * 
     * @param filterPattern
     * @return
     */
    private FilenameFilter applyFilter(final String filterPattern) {
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File inputDir, String name) {
                // Each '*'-separated piece must occur somewhere in the name, in any order and
                // case-sensitively. "*CDR*.dat*" accepts "x.datCDR". A pattern of only '*' or
                // empty accepts every file.
                StringTokenizer st = new StringTokenizer(filterPattern, "*", false);

                while (st.hasMoreTokens()) {
                    if (!name
                            .contains(st.nextToken())) {
                        return false;
                    }
                }
                return true;
            }
        };
        return filter;
    }
}
