package cmg.protocols.ftp;

import java.util.Calendar;

/**
 * Built from a Unix style listing line. Ordering, equality and hash use only the timestamp, so two
 * files with the same time are equal.
 */
public class FileInfo implements Comparable<FileInfo>
{
  public FileInfo( String fileinfo )
  {
    parse( fileinfo );
  }

  public FileInfo( String fileinfo, String path )
  {
    this.path = path;
    parse( fileinfo );
  }

  /**
   * Manually constructs a FileInfo, splitting the given name at the last separator into path and filename:
   * /right/path/filename => Path=/right/path & file=filename
   * 
   * @param filename full name of the file
   * @param isDirectory whether it is a directory
   */
  public FileInfo( String filename, boolean isDirectory )
  {
    // "/right/path/name" gives path "/right/path" and name "name". Without a separator the path
    // stays null.
    int index = filename.lastIndexOf( SEPARATOR );
    if( index > -1 )
    {
      path = filename.substring( 0, index );
      this.filename = filename.substring( index + 1 );
    }
    else
    {
      this.filename = filename;
    }
    timestamp = 0;
    this.isDirectory = isDirectory;
  }

  @Override
  public int compareTo( FileInfo other )
  {
    if( timestamp < other.getTimestamp() )
      return -1;
    else if( timestamp > other.getTimestamp() )
      return 1;
    else
      return 0;
  }

  @Override
  public boolean equals( Object obj )
  {
    if( null != obj && obj instanceof FileInfo )
    {
      FileInfo fileInfo = (FileInfo) obj;
      if( 0 == compareTo( fileInfo ) )
        return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return (int) ( timestamp ^ ( timestamp >>> 32 ) );
  }

  public String getFullPath()
  {
    if( path != null )
      return path + SEPARATOR + filename;
    return filename;
  }

  public String getName()
  {
    return filename;
  }

  public String getPath()
  {
    return path;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public boolean isDirectory()
  {
    return isDirectory;
  }

  public boolean isFile()
  {
    return !isDirectory();
  }

  public boolean isHidden()
  {
    // An empty name throws here.
    return ( filename.charAt( 0 ) == '.' );
  }

  private void parse( String fileinfo )
  {
    // splitting, using any whitespace as the delimiter
    String[] parts = fileinfo.split( "\\s+", 9 );
    filename = parts[ 8 ];
    timestamp = parseTimestamp( parts[ 5 ], parts[ 6 ], parts[ 7 ] );
    isDirectory = ( parts[ 0 ].charAt( 0 ) == 'd' );
  }

  private long parseTimestamp( String month, String day, String timeOrYear )
  {
    String[] months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
        "Dec" };

    Calendar cal = Calendar.getInstance();
    int year = cal.get( Calendar.YEAR );
    int currentYear = year;
    int currentMonth = cal.get( Calendar.MONTH );

    int monthInt = 0;
    int dayInt = Integer.parseInt( day );

    int hours = 0;
    int minutes = 0;

    for( int i = 0; i < months.length; i++ )
    {
      if( month.equals( months[ i ] ) )
        monthInt = i;

      // "HH:MM" means the current year, or the previous one for a month later than the current
      // month; anything else is read as the year. An unknown month stays
      // January. Seconds and milliseconds keep the values of the current time.
      if( timeOrYear.indexOf( ':' ) < 0 )
      {
        // Is year
        year = Integer.parseInt( timeOrYear );
      }
      else
      {
        // Is time
        hours = Integer.parseInt( timeOrYear.substring( 0, 2 ) );
        minutes = Integer.parseInt( timeOrYear.substring( 3, 5 ) );
        year = ( monthInt > currentMonth ) ? currentYear - 1 : currentYear;
      }
      cal.set( year, monthInt, dayInt, hours, minutes );
    }
    return cal.getTimeInMillis();
  }

  private static final String SEPARATOR = "/";

  private String path;
  private String filename;
  private long timestamp;
  private boolean isDirectory;
}
