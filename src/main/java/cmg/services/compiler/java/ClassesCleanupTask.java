package cmg.services.compiler.java;

import cmg.util.SchedulableTask;

import java.io.File;

public class ClassesCleanupTask extends SchedulableTask {

  /** Source folder */
  private final File directory;

  /**
   * 86,400,000 ms is 24 hours between runs.
   */
  private static final long TIMEINTERVAL = 86400000;

  private final long maxTime;

  private long execTime;

  /**
   * Constructor
   *
   * @param dir The folder to monitor
   * @param maxTime The maximum time that a class in the folder should remain valid.
   *        Any other older class will be removed
   */
  public ClassesCleanupTask(File dir, long maxTime) {
    this.directory = dir;
    this.maxTime = maxTime;
    // The first planned run is the moment of construction.
    this.execTime = System.currentTimeMillis();
  }

  public void execute() {
    final File[] files = directory.listFiles();
    final long currentTime = System.currentTimeMillis();
    // listFiles gives null when the folder is missing or cannot be read, and then nothing is
    // deleted.
    if (files != null) {
      for (File file : files) {
        // Only regular .class files directly in the folder are checked; subfolders are not
        // searched.
        if (file.isFile() && file.getAbsolutePath().endsWith(".class"))
          deleteFileIfOld(file, currentTime);
      }
    }
    // The next run is 24 hours after this run ends, not after it started.
    this.execTime = System.currentTimeMillis() + TIMEINTERVAL;
  }

  private void deleteFileIfOld(File file, long currentTime) {
    // With maxTime of 30 days, a file modified at time t is removed by the first run at or after t
    // + 2,592,000,000 ms.
    if( file.lastModified() + maxTime <= currentTime )
      file.delete();
  }

  public long getNextPlannedExecTime() {
    return execTime;
  }

}
