package cmg.stdapp.cdrdistributor.worker.helper;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.cdrdistributor.Compress;

import com.ericsson.cm.common.util.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * File helpers of the CDR distributor: directories, file name patterns, compression in place and
 * moves. The directory and pattern rules are those of the scheduled file distributor.
 */
public class FileUtils {

	public enum CompressionType {
		COMPRESSION_TYPE_NONE("NONE"), COMPRESSION_TYPE_ZIP("ZIP"), COMPRESSION_TYPE_GZIP("GZIP");

		private final String myTypeAsString;

		private CompressionType(String typeAsString) {
			myTypeAsString = typeAsString;
		}

		@Override
		public String toString() {
			return myTypeAsString;
		}
	}

	private FileUtils() {
	}

	public static void checkDirectory(String dirName, boolean chkWriteAccess, boolean createDirIfNotExists, Logger myLogger)
			throws ActivitySetupException {
		cmg.util.distribution.worker.FileUtils.checkDirectory(dirName, chkWriteAccess, createDirIfNotExists, myLogger);
	}

	public static void createDirectory(String dirName, Logger myLogger) throws PermissionException {
		cmg.util.distribution.worker.FileUtils.createDirectory(dirName, myLogger);
	}

	public static String getDirNameFromPattern(String dirName) {
		return cmg.util.distribution.worker.FileUtils.getDirNameFromPattern(dirName);
	}

	public static String getFilePattern(String rawFileName, Logger myLogger) {
		return cmg.util.distribution.worker.FileUtils.getFilePattern(rawFileName, myLogger);
	}

	/**
	 * Compresses the file in place.
	 *
	 * @return the name of the compressed file, or null when no compression is configured
	 */
	public static String compressFile(CompressionType compressionType, String filePath, String fileName, Logger myLogger)
			throws IOException {
		String completeFilePath = filePath + File.separator + fileName;
		switch (compressionType) {
		case COMPRESSION_TYPE_ZIP:
			Compress.zipFile(completeFilePath);
			return fileName;
		case COMPRESSION_TYPE_GZIP:
			Compress.gzipFile(completeFilePath);
			return fileName;
		default:
			return null;
		}
	}

	public static void move(File srcFile, String destinationDirectory, Logger myLogger) throws IOException {
		new cmg.util.distribution.worker.FileUtils(myLogger).move(srcFile, destinationDirectory);
	}
}
