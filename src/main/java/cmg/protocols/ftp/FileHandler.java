/*
 * Base for Ftp transfers of one local file: it holds the local file, the remote name, a restart
 * flag, a RandomAccessFile and a byte count for subclasses. restart() sets the flag and reruns
 * start() only when isRestartable() returns true, which it does not here.
 */
package cmg.protocols.ftp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *	Base class for Ftp transfers of a local file
 */
public abstract class FileHandler extends Ftp
{
  public FileHandler( Client clnt, File file, String remoteName, String command )
  {
    super( clnt, command );
    localFile = file;
    this.remoteName = remoteName;
  }
  
  public boolean isRestartable()
  { 
    return false; 
  }

  public void restart()
      throws IOException, FtpException
  { 
    if( isRestartable() )
    { 
      restart = true; 
      start(); 
    } 
  }

  public File localFile;
  public String remoteName;
  public boolean restart = false;
  public RandomAccessFile ra;
  public long nrBytes;
}
