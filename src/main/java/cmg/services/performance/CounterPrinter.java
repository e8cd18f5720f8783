/*
 * Command-line tool that prints node counters as table rows. With no arguments or "-h" it prints
 * an example pattern and then the current counters and meters of every ConfigurableNode. Otherwise
 * args[0] names a properties file whose keys nodename, configname, counterpattern, interval and
 * repeats are checked first. analyzePattern turns the counter pattern into DynamicCounter objects,
 * printHeading prints the column titles once, and one Printer thread is started for each
 * configname entry, all sharing the same counter list. getCounters merges the counters and meters
 * of one configuration into a map keyed by name, which calculate and printCalculatedValues turn
 * into formatted rows.
 */
package cmg.services.performance;

import cmg.services.ConfigurableNode;
import cmg.services.Services;
import cmg.services.counter.ConfigCounterId;
import cmg.services.counter.Counter;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;

public class CounterPrinter
{


  /**
   * Any first argument other than "-h" is taken as the path of a properties file; extra arguments
   * are ignored.
   */
  public static void main(String[] args)
  {
    String theExamplePattern = "CALC_PERC | Faults ; ABM B-E.getinfo.response;ABM B-E.getinfo.response[+]ABM B-E.reserve.response[+]ABM B-E.release.response,\n"
                             + "CALC_TIME | Throughput ; transactions.created,\n"
                             + "CALC_TIME | GetInfo ; ABM B-E.getinfo.response.ok[+]ABM B-E.getinfo.response.nok,\n"
                             + "CALC_NONE | GetInfo ; ABM B-E.getinfo.response,\n"
                             + "CALC_NONE | Transactions ; transactions.created,\n"
                             + "CALC_DIFF | T/period ; transactions.created\n";

    Properties p = new Properties();
    // Inside this branch the example pattern is printed first, then the counters of each
    // configurable node; nodes of other kinds are skipped.
    if( ( args.length == 0) || ( args.length > 0 && args[0].equals("-h") ) )
    {
      if( args.length == 0 || args.length > 0 && args[0].equals("-h") )
      {
        System.out.println("Example pattern: \n" +theExamplePattern);
      }
      System.out.println("The following nodes and counters are available:" );
      try
      {
        for( Node node: Services.getNodes() )
        {
          if( node instanceof ConfigurableNode )
          {
            printCounters( ( ConfigurableNode ) node );
          }
        }
      }
      catch( ServiceNotAvailableException se )
      {
        // If the node list cannot be fetched, main ends with an unchecked exception.
        throw new RuntimeException( se );
      }
    }
    else
    {
      if( args.length > 0 )
      {
        int i = 0;
        Node counterNode = null ;
        FileInputStream in = null;

        try
        {
          in = new FileInputStream( new File( args[0] ) );
          // A missing or unreadable file is rethrown as an unchecked exception; the stream is
          // closed in finally, and a failure to close it is ignored.
          p.load( in );
        }
        catch( FileNotFoundException fe )
        {
          throw new RuntimeException( fe );
        }
        catch( IOException io )
        {
          throw new RuntimeException( io );
        }
        finally
        {
          if( in != null )
          {
            try
            {
              in.close();
            }
            catch( IOException ignore )
            {
            }
          }
        }

        // All problems are collected before anything else runs; any message stops the run, every
        // message goes to standard error, and no nodes are listed for an invalid file.
        List< String> errorMsgs = validatePropertyFileContents( p ) ;

        if( errorMsgs.size() == 0 )
        {
          System.out.println( "List of available nodes: \n" );
          try
          {
            // Every node is numbered from 1 and listed; if several nodes share the configured
            // name, the last one listed is used.
            for( Node node: Services.getNodes() )
            {
              System.out.println( ( ++i ) + ") " + node.getIdentifier() );
              if( p.getProperty( "nodename" ).equals( node.getIdentifier() ) )
              {
                counterNode = node; // dont break, so continue in order investigate all nodes
              }
            }
          }
          catch ( ServiceNotAvailableException se )
          {
              // A failed node lookup is only printed; unless the node was matched before the
              // failure, counterNode stays null and the run exits with status 1 below.
              se.printStackTrace();
          }
          if (counterNode == null)
          {
            System.err.println( "ERROR: Node name mentioned : " + p.getProperty( "nodename" ) + " is not found." );
            System.exit(1);
          }
          else
          {
            ConfigId id = null ;
            List< DynamicCounter> definedCounters = null;
            // Validation has already confirmed that interval parses as a long; the same value goes
            // to CALC_TIME entries and to every Printer.
            long theTime = Long.parseLong( p.getProperty( "interval" ) );

            try
            {
              // An unknown operation, or an entry with no operation, makes analyzePattern throw,
              // which ends main before any heading is printed or thread is started.
              definedCounters = analyzePattern( p.getProperty( "counterpattern" ), theTime );
            }
            catch ( Exception ex )
            {
              throw new RuntimeException( ex );
            }
            // The heading is printed once, before the threads start, so the rows from every thread
            // share one heading.
            printHeading( definedCounters ) ;

            String multipleConfigNames = p.getProperty("configname");

            // Example: "1_cfgA_7,2_cfgB_3" gives two entries. The first splits on "_" into
            // collectionId 1, name "cfgA" and configId 7, giving ConfigId(7, "cfgA", 1). A name
            // that contains "_" makes its next part be parsed as the config id, and an entry with
            // fewer than three parts throws.
            StringTokenizer configTokens = new StringTokenizer(multipleConfigNames, ",");

            // each entry has the form <collectionId>_<configName>_<configId>
            while ( configTokens.hasMoreTokens() ) {

              String configName = "";
              int configId = 0;
              int collectionId = 0;

              StringTokenizer configStr = new StringTokenizer(configTokens.nextToken(), "_");

              collectionId = Integer.parseInt(configStr.nextToken());

              configName = configStr.nextToken();

             configId = Integer.parseInt(configStr.nextToken());

              id = new ConfigId(configId, configName, collectionId);

              // Each entry gets its own thread, but all threads receive the same definedCounters
              // list and so the same DynamicCounter objects, each with its lastValues; the cast
              // assumes the named node is a ConfigurableNode.
              Thread printerThread = new Thread(new Printer(definedCounters, (ConfigurableNode) counterNode,
                  id, theTime, Long.parseLong(p.getProperty("repeats"))));
              printerThread.start();
            }




          }
        }
        else
        {
          for (int j=0; j<errorMsgs.size(); j++ )
          {
            System.err.println( errorMsgs.get(j) );
          }
        }
      }
    }
  }

  /**
   * Returns an empty list only when nodename, configname and counterpattern are non-empty and
   * interval and repeats parse as longs. A missing interval or repeats key also fails, because
   * Long.parseLong rejects null. The local defaults appear only in the messages.
   */
  private static List< String > validatePropertyFileContents( Properties propertyFile )
  {
    long theTime = 10; // Default refresh rate
    long theRepeats = 0;
    List< String > errorMessages = new ArrayList<String>() ;

    String nodeName = propertyFile.getProperty("nodename");
    if (nodeName == null || nodeName.equals(""))
    {
      errorMessages.add( "nodeName key has no value." );
    }

    String multipleConfigNames = propertyFile.getProperty("configname");
    if (multipleConfigNames == null || multipleConfigNames.equals(""))
    {
      errorMessages.add( "configName key has no value." );
    }

    String counterPattern = propertyFile.getProperty("counterpattern");
    if (counterPattern == null || counterPattern.equals(""))
    {
      errorMessages.add( "counterPattern has no value." );
    }
    try
    {
      theTime = Long.parseLong( propertyFile.getProperty("interval") ) ;
    }
    catch ( NumberFormatException e )
    {
      errorMessages.add( "No parseable interval, using " + theTime + ": "
                         + propertyFile.getProperty("interval") + " " + e.getMessage() );
    }
    try
    {
      theRepeats = Long.parseLong( propertyFile.getProperty("repeats") ) ;
    }
    catch ( NumberFormatException e )
    {
      errorMessages.add( "No parseable repeats, using " + theRepeats + ": "
                         + propertyFile.getProperty("repeats") + " " + e.getMessage() );
    }

    return errorMessages;
  }

  /**
   * Formats the Time column of each data row.
   */
  static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;

  final static String sep = "  ,  ";
  /**
   * Scanner delimiters are regular expressions, so these escape the literal pattern tokens "[+]",
   * "[-]", ";" and "|".
   */
  private static final String PLUS_SIGN = "\\[\\+\\]";
  private static final String MINUS_SIGN = "\\[\\-\\]" ;
  private static final String ARG_SIGN = "\\;";
  private static final String CALC_SIGN = "\\|";


  /**
   * Columns 1 and 2 hold the fixed titles, so counter i uses positional index i+3; two counters
   * give "%1$20s %2$20s %3$20s%4$20s". Counter columns are 20 wide with no separator between them.
   * The array has 25 slots, so more than 25 counters throws; unused slots are passed as null but
   * the format never refers to them.
   */
  private static void printHeading(List<DynamicCounter> definedCounters)
  {
    String formatString="%1$20s %2$20s " ;
    Object formatArgs[] = new Object[25];

    for (int i=0; i < definedCounters.size(); i++)
    {
      formatString += "%"+(i+3)+"$20s";
      formatArgs[i] = definedCounters.get(i).counterName ;
    }

    System.out.printf( formatString+"\n" ,
						 "Time",
						 "Config Name",
            formatArgs[0],
            formatArgs[1],
            formatArgs[2],
            formatArgs[3],
            formatArgs[4],
            formatArgs[5],
            formatArgs[6],
            formatArgs[7],
            formatArgs[8],
            formatArgs[9],
            formatArgs[10],
            formatArgs[11],
            formatArgs[12],
            formatArgs[13],
            formatArgs[14],
            formatArgs[15],
            formatArgs[16],
            formatArgs[17],
            formatArgs[18],
            formatArgs[19],
            formatArgs[20],
            formatArgs[21],
            formatArgs[22],
            formatArgs[23],
            formatArgs[24]);
  }


  /**
   * Builds the same column layout as printHeading, using each counter's calculation precision as
   * the number of decimals; precision 0 gives "%3$20.0f". Value i is paired with
   * definedCounters.get(i), which holds when the values come from calculate, and the same 25-value
   * limit applies.
   */
  public static void printCalculatedValues ( ConfigId id, List<Double> calculatedValues, List<DynamicCounter> definedCounters)
  {
    String formatString="%1$20s %2$20s " ;
    Object formatArgs[] = new Object[25];

    for (int i=0; i < calculatedValues.size(); i++)
    {
      formatString += "%"+(i+3)+"$20."+definedCounters.get(i).calculationType.getPrecision()+"f";
      formatArgs[i] = calculatedValues.get(i);
    }

    System.out.printf(formatString+"\n",
        formatter.format( new Date() ),
        String.format("%s", id.getConfigurationIdentificationName()),
        formatArgs[0],
        formatArgs[1],
        formatArgs[2],
        formatArgs[3],
        formatArgs[4],
        formatArgs[5],
        formatArgs[6],
        formatArgs[7],
        formatArgs[8],
        formatArgs[9],
        formatArgs[10],
        formatArgs[11],
        formatArgs[12],
        formatArgs[13],
        formatArgs[14],
        formatArgs[15],
        formatArgs[16],
        formatArgs[17],
        formatArgs[18],
        formatArgs[19],
        formatArgs[20],
        formatArgs[21],
        formatArgs[22],
        formatArgs[23],
        formatArgs[24]);
  }

  /**
   * Returns one value per defined counter, in list order. Each call also replaces that counter's
   * lastValues, so calling it twice in a row with unchanged counters makes CALC_DIFF report 0.
   */
  public static List<Double> calculate(Map<String, Counter> counters, List<DynamicCounter> definedCounters)
  {
    List<Double> values = new ArrayList<Double>();

    for (DynamicCounter dynCounter : definedCounters)
    {
      values.add(dynCounter.calculateValue(counters));
    }

    return values;
  }


  /**
   * Splits an argument on "[+]", then splits each piece once on "[-]": "a[+]b[-]c" gives
   * PlusValue(a), PlusValue(b), MinusValue(c). Only the first "[-]" in a piece is used, so in
   * "a[-]b[-]c" the "c" is dropped.
   */
  private static List<Value> getArithmeticList( String pattern)
  {
    List<Value> theList = new ArrayList<Value>();

    Scanner s = new Scanner( pattern ).useDelimiter( PLUS_SIGN );
    while( s.hasNext() )
    {
      String plusLeft = s.next().trim();
      Scanner minusScanner = new Scanner( plusLeft ).useDelimiter( MINUS_SIGN );
      String minusLeft = minusScanner.next().trim();
      if( minusScanner.hasNext() )
      {
        String minusRight = minusScanner.next().trim();
        theList.add( new PlusValue( minusLeft ) );
        theList.add( new MinusValue( minusRight ) );
      }
      else
      {
        theList.add( new PlusValue( plusLeft ) );
      }
    }
    return theList;
  }


  /**
   * Entries are separated by commas and take the form "TYPE | name ; arg ; arg...". Example:
   * "CALC_PERC | Faults ; X ; Y[+]Z" gives a PercentageCalculation column named "Faults" with
   * arguments [X] and [Y, Z]. Each counter is added to the list before it is parsed, but any parse
   * error throws and discards the whole list.
   */
  private static List<DynamicCounter> analyzePattern( String pattern, long time) throws Exception 
  { 
    List<DynamicCounter> dynamicCounters = new ArrayList<DynamicCounter>();

    System.out.println("\n Pattern used : " );
    System.out.println(pattern );

    Scanner s = new Scanner( pattern ).useDelimiter( "," );
    while ( s.hasNext() )
    {
      DynamicCounter dynCounter = new DynamicCounter();
      dynamicCounters.add(dynCounter);

      String subPattern = s.next().trim();

      System.out.println(subPattern + "\n");

      Scanner operationScanner = new Scanner(subPattern).useDelimiter(CALC_SIGN);
      if (operationScanner.hasNext())
      {
        String operation = operationScanner.next().trim();

        if (operation.equals(NoneCalculation.CALC_TYPE))
        {
          dynCounter.calculationType = new NoneCalculation();
        }
        else if (operation.equals("CALC_TIME"))
        {
          // CALC_TIME and CALC_PERC are matched by literal strings; CALC_TIME receives the refresh
          // interval.
          dynCounter.calculationType = new TimeUnitCalculation(time);
        }
        else if (operation.equals(DifferenceCalculation.CALC_TYPE))
        {
          dynCounter.calculationType = new DifferenceCalculation();
        }
        else if (operation.equals("CALC_PERC"))
        {
          dynCounter.calculationType = new PercentageCalculation();
        }
        else
        {
          throw new Exception("Operation not supported: "+operation);
        }

        // An entry with a known type but no "|" has no second token, so this throws; any text
        // after a second "|" is ignored.
        subPattern = operationScanner.next().trim();

        String val = "";

        Scanner s2 = new Scanner( subPattern ).useDelimiter( ARG_SIGN );
        if ( s2.hasNext() )
        {
          // The first ";" part names the column, and each later part becomes one argument, in
          // order. The calculations shown here read argument 0, so an entry with only a name fails
          // when it is evaluated.
          dynCounter.counterName = s2.next().trim();
          while ( s2.hasNext() )
          {
            val = s2.next().trim();
            dynCounter.addCalcArgument(getArithmeticList(val));
          }

          if (s2.hasNext())
          {
            throw new Exception("Only one " + "=" + " sign allowed per operation. Error in pattern: '"+subPattern+"'");
          }

        }

      }
      else
      {
        // Reached for a blank entry, for example one between two adjacent commas.
        throw new Exception("There is no operation selected in pattern: '" + subPattern + "'");
      }
    }

    s.close();
    
    return dynamicCounters;
  }

  /**
   * Collects config counters first and meters second, both keyed by display name, so a meter with
   * the same name as a counter replaces it. A counter qualifies only if its id class is exactly
   * ConfigCounterId and that id's config id equals id; a null meter map is treated as empty.
   */
  public static Map<String, Counter> getCounters( ConfigurableNode counterNode,  ConfigId id ) 
  {
    final Map< String, Counter > counterMap = new HashMap< String, Counter >();
    
    {
      final List< Counter > counters = counterNode.getCounters(); 
      
      for ( final Counter counter : counters )
      {
        if( counter.getCounterId().getClass().equals( ConfigCounterId.class )
            && 
            ( id.equals( ( ( ConfigCounterId ) counter.getCounterId() ).getConfigId() ) )
          ) {
          counterMap.put( counter.getCounterId().getCounterName(), 
                          counter);
          }
      }
    }
    
    {
      final Map< String, Map< String, MeterStatisticsHolder > > theMeters = counterNode.getMetersByOwner( id );

      for( final String theMeterType : ( ( theMeters != null ) ? theMeters.keySet() : new HashSet< String >() ) )
      {
        final Map< String, MeterStatisticsHolder > theHolders = theMeters.get( theMeterType );
        for( final Map.Entry< String, MeterStatisticsHolder > entry : theHolders.entrySet() )
        {
          String theMeterName = "";
          // With the config name "ABM", meter type "ABM/getinfo" and key "ok" give "getinfo.ok";
          // type "ABM" gives "ok"; type "other" gives "other.ok".
          if( theMeterType.startsWith( id.getConfigurationIdentificationName() + "/" ) )
          { 
            theMeterName = theMeterType.substring( id.getConfigurationIdentificationName().length() + 1 )
                           + "." + entry.getKey();
          }
          else if( theMeterType.equals( id.getConfigurationIdentificationName() ) )
          {
            theMeterName = entry.getKey();
          }
          else
          {
            theMeterName = theMeterType + "." + entry.getKey();
          }
          counterMap.put( theMeterName, new MeterCounterWrapper( theMeterName, entry.getValue() ) );
        }
      }
    }
    
    return counterMap;
  }

  /**
   * For each configuration, prints its name, then every counter and meter from getCounters with
   * its current value, one per line, then a blank line.
   */
  public static void printCounters(  ConfigurableNode counterNode  ) 
  {
    System.out.println( counterNode.getIdentifier() );
    for( final Configuration theCfg : counterNode.getConfigurations() )
    {
      final Map< String, Counter > counterMap = getCounters( counterNode, theCfg.getConfigId() );

        System.out.println( "  " + theCfg.getConfigId().getConfigurationIdentificationName() );

        final String[] theCntNames = counterMap.keySet().toArray( new String[] {} );
        // Sorts in plain String.compareTo order, which is case-sensitive, so names that start with
        // an uppercase letter come before those that start with a lowercase one.
        Arrays.sort( theCntNames, new Comparator< String >()
            {
              @Override
              public int compare( final String n1, final String n2 )
              {
                int i = 0;
                try
                {
                  i = n1.compareTo( n2 );
                  return i;
                }
                finally
                {
                }
              }
            } );
        
        for( final String counter : theCntNames )
        {
          System.out.println( "    " + counter + " : " + counterMap.get( counter ).getValue() );
        }
        System.out.println();
    }
  }
  
}
