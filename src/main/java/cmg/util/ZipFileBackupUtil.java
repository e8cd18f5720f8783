/*
 * Zips a file or directory tree into a rotated backup: backupOldConfiguration first shifts earlier
 * path_N.zip backups up so the new archive is path_0.zip, then walks the target recursively,
 * writing each filter-accepted file as an entry that keeps its modification time.
 */
package cmg.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Creates one zipfile per zip request.
 */
public class ZipFileBackupUtil {

	public static void backupOldConfiguration(File target, int maxBackups, FileFilter filter) throws IOException {
		//Do nothing if file is an empty directory
		if(target.isDirectory() && target.listFiles().length<=0)return;

		File backupFile = getNextBackupAndMoveOld(target.getPath(),0 , maxBackups);

		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backupFile));
		try{
			putFileInZip(target, zip, "",filter);
		}finally{
			zip.close();
		}
	}

	private static int putFileInZip(File dirOrFile, ZipOutputStream zip, String prefix, FileFilter filter) throws IOException, FileNotFoundException {
		int filesAdded = 0;
		if (dirOrFile.isDirectory()) {
			File[] listFiles = dirOrFile.listFiles(filter);
			for (File file : listFiles) {
				// The prefix gains one directory name per level, including the target's own, so
				// target conf holding sub/a.xml yields entry conf/sub/a.xml.
				filesAdded += putFileInZip(file,zip,prefix+dirOrFile.getName()+"/",filter);
			}
		} else {
			filesAdded += addSingelFileToZip(dirOrFile,zip,prefix,filter);
		}

		return filesAdded;
	}

	private static int addSingelFileToZip(File file, ZipOutputStream zip, String prefix, FileFilter filter) throws IOException, FileNotFoundException {
		int filesAdded = 0;
		ZipEntry entry = new ZipEntry(prefix+file.getName());
		entry.setTime(file.lastModified());
		zip.putNextEntry(entry);
		try {
			FileInputStream input = new FileInputStream(file);
			try{
				byte[] buff = new byte[1024];
				int count=0;
				while((count = input.read(buff)) != -1){
					zip.write(buff,0,count);
				}
			}finally{
				input.close();
			}
		} finally {
			zip.closeEntry();
		}

		return filesAdded;
	}


	// Shifts existing backups path_N.zip one number up (deleting the one at maxBackups) and returns the file for the new backup
	private static  File getNextBackupAndMoveOld(String path, int currentBackup, int maxBackups){
		File currentFile = new File(path+"_"+currentBackup+".zip");

		if(currentFile.exists()){
			if(currentBackup >= maxBackups){

				currentFile.delete();

			}else{
				// With maxBackups 2 and path_0, path_1, path_2 present, the call at 2 deletes
				// path_2, then path_1 becomes path_2 and path_0 becomes path_1, freeing path_0.zip
				// for the new backup.
				File next = getNextBackupAndMoveOld(path,currentBackup+1,maxBackups);
				currentFile.renameTo(next);
			}
		}
		return currentFile;

	}
}
