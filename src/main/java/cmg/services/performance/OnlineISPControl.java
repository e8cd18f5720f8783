/*
 * Reports a server's uptime and downtime over a date range, using its heartbeat log files.
 * analyseFile finds the matching files, and loadFile and addRowData parse each comma-separated
 * line into a RowInfo held in a TreeMap ordered by timestamp. The requested dates are then clamped
 * to the first and last logged entries. writeStatistics has calculateUptime walk the ordered
 * entries, counting each gap before a heartbeat or shutdown as uptime and each gap before a start
 * as downtime. calculateTotalPeriod formats those totals, and most input errors print a message
 * and end the JVM through System.exit(0).
 */
package cmg.services.performance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class OnlineISPControl {

    /**
     * calculateUptime assigns time for heartbeat, start and shutdown rows. Terminating rows add
     * nothing and leave the previous timestamp in place, so their gap is counted by the next
     * event.
     */
    static final int EVENT_HEARTBEAT=0;
    static final int EVENT_START=1;
    static final int EVENT_SHUTDOWN=2;
    static final int EVENT_TERMINATING=3;
    /**
     * Unit factors used by calculateTotalPeriod to split a millisecond count into days, hours,
     * minutes and seconds.
     */
    static final int HOURS_PER_DAY=24;
    static final int MINUTES_PER_HOUR=60;
    static final int SECONDS_PER_MINUTE=60;
    static final int MILLISECONDS_PER_SECOND=1000;

    /**
     * Matches the date and time fields of a row after addRowData has joined them back with a
     * comma, e.g. "2004-01-01,12:30:00".
     */
    private SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
    /**
     * A date without a time parses to midnight in the default time zone, so an end date of
     * 2004-01-02 stops at the start of that day.
     */
    private SimpleDateFormat preFormatter=new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Ordered by RowInfo.compareTo, which uses only the timestamp. Two rows in the same second
     * collapse into one entry: put keeps the first key but stores the last row as the value.
     */
    private TreeMap<RowInfo, RowInfo> tree=new TreeMap<RowInfo, RowInfo>();

    /**
     * Picks every file whose name contains the server name and "heartbeat" but not ".bak". The
     * order does not matter, since rows are sorted in the map.
     */
    private File[] getDataFiles(String directoryIn, String serverName) {
        File directory=new File(directoryIn);
        if(!directory.isDirectory()) {
           System.out.println(directoryIn + " is not a valid directory. Aborting.");
           System.exit(0);
        }

        File[] files=directory.listFiles();
        String fileName;


        //Search the directory for the files to gather data from. Then merge them at the end
        Vector<File> heartbeatFilesToSearch=new Vector<File>();
        for(int x=0; x<files.length; x++) {
            // Matching is by substring, so a server name contained in another server's name also
            // picks up that server's files.
            if((fileName=files[x].getName()).indexOf(serverName)!=-1
                && fileName.indexOf("heartbeat")!=-1 && fileName.indexOf(".bak")==-1) {
                heartbeatFilesToSearch.add(files[x]);
            }
        }
        try {
            File[] toReturn=new File[heartbeatFilesToSearch.size()];
            for(int y=0; y<heartbeatFilesToSearch.size(); y++) {
                toReturn[y]=heartbeatFilesToSearch.elementAt(y);
                System.out.println("Found hearbeat file: " + toReturn[y].getName());
            }
            return toReturn;
        } catch(Exception e) {
            System.out.println("Failed to parse files: " + e);
            System.exit(0);
        }
       return null;
    }


    /**
     * On failure it prints the expected format and exits, so the trailing null is never returned.
     */
    private Date getDateFromFormat(String format) {
       try {
          return preFormatter.parse(format);
       } catch(Exception not) {
           System.out.println("Failed to parse date: " + format + " * Make sure it is on format yyyy-mm-dd (example: 2004-01-01)");
            System.exit(0);
     }

    return null;
    }

    public void analyseFile(String directory, String serverName, String startDateIn, String endDateIn) {

        if(null==startDateIn || null==endDateIn) {
            System.out.println("No dates given.");
            System.exit(0);
        }

        Date startDate=getDateFromFormat(startDateIn);
        Date endDate=getDateFromFormat(endDateIn);


        File[] fileToInvestigate=getDataFiles(directory, serverName);

        //Load the heartbeat data
        for(int x=0; x<fileToInvestigate.length; x++) {
            try {
                loadFile(fileToInvestigate[x].getAbsolutePath());
            } catch(Exception exc) {
                System.out.println("Failed to load file: " + fileToInvestigate[x].getAbsolutePath()
                        + " * Exception: " + exc);
                System.exit(0);
            }
        }


        // firstKey throws NoSuchElementException on an empty map, so this check must come before
        // the clamping below.
        if(tree.size()<1) {
            System.out.println("Files did not contain any heartbeat data.");
            System.exit(0);
        }
        //Check if date is out of range
        RowInfo firstData=tree.get(tree.firstKey());
        if(startDate.getTime()<firstData.logDate.getTime()) {
            System.out.println("Start date (" + startDate + " occurs before first entry (" + firstData.logDate + "in log files.");
            System.out.println("Using " + firstData.logDate + " as start date instead.");
            startDate=firstData.logDate; 
        }

        RowInfo lastData=tree.get(tree.lastKey());
       if(endDate.getTime()>lastData.logDate.getTime()) {
            System.out.println("End date (" + endDate + " occurs after last entry (" + lastData.logDate + "in log file.");
            System.out.println("Using " + lastData.logDate + " as end date instead.");
            endDate=lastData.logDate;
        }

        // This runs after clamping, so a start date later than the last entry also lands here,
        // because the end has been pulled back to that entry.
        if(endDate.getTime()<startDate.getTime()) {
            System.out.println("End time must be after start time. Aborting.");
            System.exit(0);
        }

        
        writeStatistics(startDate, endDate);

    }

    /**
     *
     * Write the statistics from the analyze
     */
    private void writeStatistics(Date startDate, Date endDate) {

        StringBuilder buf=new StringBuilder();

        Date first=startDate;
        Date last=endDate;


        buf.append("Start date: " + first + "\n");
        buf.append("End   date: " + last + "\n\n");
        buf.append("Total report period: " + calculateTotalPeriod(first, last)+"\n");
        String[] updowntime=calculateUptime(first, last);
        buf.append("Uptime             : " + updowntime[0]+"\n");
        buf.append("Downtime           : " + updowntime[1]+"\n");

        System.out.println("\n"+buf.toString());
    }


    /**
     *
     * Calculate the up-time and downtime on a server between the given dates.
     */
    private String[] calculateUptime(Date startDateIn, Date endDateIn) {

        // Both totals are in milliseconds. previousBeatTimestamp marks the point up to which time
        // has already been assigned.
        long uptime=0, downtime=0;
        long previousBeatTimestamp=0;

        Set<RowInfo> keySet=tree.keySet();
        Iterator<RowInfo> iter=keySet.iterator();

        RowInfo current=null;
        boolean specialCase=false;


        //get start date and adjust start time
        while(iter.hasNext()) {
            RowInfo temp=iter.next();
            if(temp.logDate.getTime()==startDateIn.getTime()) {
                current=temp;
                previousBeatTimestamp=current.logDate.getTime();
                break;
            } else if(temp.logDate.getTime()>startDateIn.getTime()) {
                previousBeatTimestamp=startDateIn.getTime();
                specialCase=true;
                current=temp;
                break;
            }
           }
        

        //start with first object
        //if the iterator is empty, but we have a special case it means
        //we should spend some time on this object still.
        while(iter.hasNext() || specialCase) {
            if(specialCase)
                specialCase=false;
            else
                current=iter.next();

            // A row past the end closes the window, and the time since the last counted event is
            // booked as downtime, whatever that row's type.
            if(current.logDate.getTime()>endDateIn.getTime()) {
                System.out.println("Breaking since endDate: " + endDateIn 
                  + " occurs before timeenddate: " + current.logDate);
                //Add up the time  between endDateIn and previousBeat
                downtime+=endDateIn.getTime()-previousBeatTimestamp;
                break;
            } else {
              // A start row means the server was not running before it, so the gap leading up to
              // it is downtime.
              if(current.EVENT_TYPE== EVENT_START) {
                  downtime+=current.logDate.getTime()-previousBeatTimestamp;
                  previousBeatTimestamp=current.logDate.getTime();
              }

                // A heartbeat shows the server was up until then, so the preceding gap is uptime;
                // a shutdown row is treated the same way below.
                if(current.EVENT_TYPE== EVENT_HEARTBEAT) {
                    uptime+=current.logDate.getTime()-previousBeatTimestamp;
                    previousBeatTimestamp=current.logDate.getTime();
                }


                if(current.EVENT_TYPE== EVENT_SHUTDOWN) {
                    uptime+=current.logDate.getTime()-previousBeatTimestamp;
                    previousBeatTimestamp=current.logDate.getTime();
                }



                // An entry exactly at the end date stops the walk. Any time not yet assigned, such
                // as the gap before a trailing terminating row, goes to downtime.
                if(current.logDate.getTime()==endDateIn.getTime()) {
                    downtime+=endDateIn.getTime()-previousBeatTimestamp;
                    break;
                }
            }
       }



        // Index 0 is uptime and index 1 is downtime. Their raw sums add up to the window length,
        // because each gap between start and end goes to exactly one of them.
        String[] toret=new String[2];
        toret[0]=calculateTotalPeriod(uptime);
        toret[1]=calculateTotalPeriod(downtime);


        return toret;

    }

    private String calculateTotalPeriod(Date firstDate, Date lastDate) {
        return calculateTotalPeriod(lastDate.getTime()-firstDate.getTime());
    }
    

    /**
     * Calculate total period converted from milliseconds
     */
    private String calculateTotalPeriod(long interval) {
        // Works by repeated division with remainders and drops leftover milliseconds. For example,
        // 90061000 ms gives 90061 s (1 second left), 1501 minutes (1 minute left), 25 hours (1
        // hour left) and 1 day.
        long timeDiff=interval;
        int days, hours, minutes, seconds;
        long togo=timeDiff;

        //Calculate days, hours, minutes and seconds from time diff
        togo/=MILLISECONDS_PER_SECOND;
        seconds=(int)(togo%SECONDS_PER_MINUTE);

        togo/=SECONDS_PER_MINUTE;
        minutes=(int)(togo%MINUTES_PER_HOUR);

        togo/=MINUTES_PER_HOUR;
        hours=(int)(togo%HOURS_PER_DAY);

        days=(int)(togo/HOURS_PER_DAY);

     return days + " days " + hours + " hours " + minutes + " minutes " + seconds + " seconds ";
    }


    /**
     * Parse a string in the standard on loggingfile to a date 
     */
    private Date getDateFromString(String dateStr) {
        // On a bad timestamp this returns null instead of exiting. The caller then stores a row
        // with a null date, and comparing it in the map throws, which analyseFile reports as a
        // failed load.
        try {
          return formatter.parse(dateStr);
       } catch(Exception parseExc) {
           System.out.println("Failed to parse Date from : " + dateStr + ". Format should be yyyy-MM-dd,HH:mm:ss");
           return null;
       }
    }


    /**
     *
     * Get the valid event from string
     */
    private int getEventFromString(String event) {

      // Matching ignores case but needs the whole token, so a word with surrounding spaces falls
      // through to the default.
      if(event.equalsIgnoreCase("heartbeat"))
         return EVENT_HEARTBEAT;
      if(event.equalsIgnoreCase("started"))
          return EVENT_START;

     if(event.equalsIgnoreCase("terminating"))
          return EVENT_TERMINATING;

      if(event.equalsIgnoreCase("shutdown"))
          return EVENT_SHUTDOWN;

      // Unknown words are logged and counted as heartbeats, so they add uptime rather than
      // stopping the load.
      System.out.println("No match for: " +event);
      return EVENT_HEARTBEAT;
    }


    /**
     * Add the row data from string and create RowInfo object
     * and put it in to the TreeMap
     */
    private void addRowData(String data) {
        // Each row needs at least four fields: server name, date, time and event. A shorter row
        // makes nextToken throw, which ends the run through analyseFile, and extra fields are
        // ignored.
        StringTokenizer tokenizer=new StringTokenizer(data, ",");
        //Skip the server name
        tokenizer.nextToken();

        // The tokenizer split the timestamp at its comma, so the date and time fields are joined
        // again to fit formatter.
        Date date=getDateFromString(tokenizer.nextToken()+","+tokenizer.nextToken());
        int event=getEventFromString(tokenizer.nextToken());
        RowInfo toPut=new RowInfo(date, event ); 
        // Storing the row as both key and value lets analyseFile read the earliest and latest rows
        // with get on firstKey and lastKey.
        tree.put(toPut, toPut);

    }


    /**
     * Load the logfile
     */
    private void loadFile(String file) {


            BufferedReader reader = null;
            FileReader fr = null;
            String temp;
            System.gc();
            try {
                    fr = new FileReader(file);
                    reader = new BufferedReader(fr);
                    while ((temp = reader.readLine()) != null) {
                            addRowData(temp);
                    }
                    reader.close();
                    fr.close();
                    reader = null;
                    fr = null;
            } catch (IOException e) {
            } catch (OutOfMemoryError me) {
                    System.err.println("Memory problem...\n"+me);
                    me.printStackTrace(  );
                    throw me;
            } finally {
                    // Closing the BufferedReader also closes the FileReader it wraps, so fr is
                    // closed directly only when the wrapper was never created.
                    try {
                            if (reader != null)
                                    reader.close();
                            else if (fr != null)
                                    fr.close();
                    } catch (IOException ce) {
                    }
            }

      }


    /**
     *
     *Start dir, serverName, startdate, enddate
     */
    public static void main(String[] args) {

      // Expects exactly four arguments, in the order directory, server name, start date and end
      // date.
      if(null==args || args.length!=4) {
          System.out.println("Usage: java OnlineISPControl.jar <directory> <servername> <startdate> <enddate> [date MUST follow format yyyy-mm-dd]");
          System.exit(0);
      }

      OnlineISPControl isp=new OnlineISPControl();
      isp.analyseFile(args[0], args[1], args[2], args[3]); 


    }

    //Tree class
    class RowInfo implements Comparable<RowInfo> {

        public Date logDate;
        public int EVENT_TYPE;

        public RowInfo(Date dateIn, int type) {
            logDate=dateIn;
            this.EVENT_TYPE=type;
        }

        @Override
        public int compareTo(RowInfo other) {
          // Equal times return 0, which TreeMap treats as the same key.
          if(logDate.getTime()<other.logDate.getTime())
              return -1;
          if(logDate.getTime()>other.logDate.getTime())
              return 1;

          return 0;

        }


    }
}
