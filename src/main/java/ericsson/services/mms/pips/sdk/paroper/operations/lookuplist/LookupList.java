package ericsson.services.mms.pips.sdk.paroper.operations.lookuplist;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

/** <p>Replaces value in $$value$$ if it equals to A, with value B.
 *
 *
 */
public class LookupList extends AbstractBaseOperation {

  private static final String TAG_LIST = "List";
  private static final String TAG_ITEM = "Item";
  private static final String TAG_LOOKUPVALUE = "Lookup";
  private static final String TAG_REPLACEWITH = "Return";
  private static final String TAG_FALLBACK = "Fallback";

  private static final String ATTR_USE = "use";

  /**
   * Allowed values of the "use" attribute on the Fallback element. execute handles "value",
   * "original" and "null" by name, and any other allowed value, which here is only "break", ends
   * in an ExecutionException.
   */
  private String[] fallBackUsages = 
  {
    "original", 
    "value", 
    "null", 
    "break" 
  };

  private String fallbackValue      = null;
  private Map<String,String> list   = new HashMap<String,String>();

  /**
   * init overwrites this with the "use" attribute whenever a Fallback element is present.
   */
  private String useFallback = "value";

  /**
   * Initializes the operation object with data from the configuration file.
   *
   * @param config    The xml data from the configuration file that describes this parameter operation element.
   *
   * @exception  InitException     if illegal or missing attributes are indetified in the config information.
   */
  public void init( Node config ) throws InitException
  {
    super.init( config );

    Vector<Node> listVec = XMLMethods.getElementsByTagName( TAG_LIST, config );
    // Exactly one List element is accepted; zero or several are rejected.
    if( listVec.size() != 1 )  throw_ToManyOrNoneTagException( TAG_LIST );

    // Only Item elements under that single List are read. Each must carry both a Lookup and a
    // Return value.
    Vector<Node> itemVec = XMLMethods.getElementsByTagName( TAG_ITEM, listVec.get( 0 ) );
    for( int i = 0 ; i < itemVec.size() ; i++ )
    {
      Node itemNode = itemVec.get( i );
      
      String from   = XMLMethods.getElementValue( TAG_LOOKUPVALUE,  itemNode );
      if( from == null ) throw_ToManyOrNoneTagException( TAG_LOOKUPVALUE );
      
      String to     = XMLMethods.getElementValue( TAG_REPLACEWITH, itemNode );
      if( to == null ) throw_ToManyOrNoneTagException( TAG_REPLACEWITH );
      
      if( from == null || to == null ) throw new InitException(operationName + " : <" + TAG_LOOKUPVALUE + "> or <" + TAG_REPLACEWITH + "> is missing." );

      // A repeated Lookup value overwrites the earlier item, so the last one in the file wins.
      list.put( from, to );
    }

    Vector<Node> fallbackVec = XMLMethods.getElementsByTagName( TAG_FALLBACK, config );

    if( fallbackVec.size() != 0 )
    {
      // Only the first Fallback element is read; any further ones are ignored.
      useFallback   = XMLMethods.getAttributeValue( ATTR_USE, fallbackVec.get( 0 ) );

      if ( useFallback == null ) throw_MissingAttributeException( TAG_FALLBACK, ATTR_USE, null );
      if ( isUseCorrect( useFallback ) == false ) throw_MissingAttributeException( TAG_FALLBACK, ATTR_USE, useFallback );

      // The fallback text may contain the $$VALUE$$ placeholder, which is filled with the input at
      // execution time.
      setFallbackValue( XMLMethods.getCurrentElementValue( fallbackVec.get( 0 ) ) );
    }
    else
    {
      throw_ToManyOrNoneTagException( TAG_FALLBACK );
      // No elements existance is not acceptable
    }

  }

  /**
   * Adds a list object to this operation.
   *
   * @param list     The list object to be attached.
   */
  public void setList( Map<String,String> list )
  {
    // The given map is used as is, not copied, and replaces any items read by init.
    this.list = list;
  }  
  
  /**
   * Adds the failover value for this operation that will be used if none of the search words could be identified in the input data.
   *
   * @param data     The failover value for this operation.
   */
  public void setFallbackValue( String data )
  {
    this.fallbackValue = data;
  }

  /**
   * This method executes the operation with the given filed value.
   * If the input value is found as a lookup word in the list, the corresponding return value is returned.
   * Otherwise the configured fallback is used: with "value" the occurences of $$VALUE$$ 
   * in the failover value are replaced by the input value, with "original" the input value is returned,
   * with "null" null is returned and with "break" an ExecutionException is thrown.
   *
   * @exception  ExecutionException     if any errors occur during the execution.
   */
  public Object execute( Object inputValue ) throws ExecutionException
  {
    // A null input is returned at once, so no fallback rule applies to it.
    if( inputValue == null )return null;

    // Lookup keys are strings, so an Integer 5 matches the Lookup value "5".
    String in = String.valueOf( inputValue );

    String value = null;

    // A null from the map is treated as "not found", whether the key is missing or mapped to null.
    value = list.get( in );
    
    if( value == null )
    {
      if ( useFallback.equals( "value" ) )
      {
        // Example: fallback "unknown $$VALUE$$" with input "7" gives "unknown 7".
        return replaceTo( fallbackValue, "$$VALUE$$", in);
      }
      if ( useFallback.equals( "original" ) )	return inputValue; 
      if ( useFallback.equals( "null" ) )	return null; 
      
      // The exception message is the fallback text with the input substituted.
      throw new ExecutionException(operationName + " : " + replaceTo( fallbackValue, "$$VALUE$$", in) );
    }
    else return value;
  }

  /** Replaces all occurances of the search word in the data by the replacement word. */ 
  public static String replaceTo( String source, String from, String to )
  {
    // Each pass searches on from the end of the inserted text. Example: ("a$$VALUE$$b$$VALUE$$",
    // "$$VALUE$$", "x") gives "axbx".
    int index = source.indexOf( from );
    while( index != -1 )
    {
      source = source.substring( 0, index ) + to + source.substring( index + from.length(), source.length() );
      index = source.indexOf( from, index + to.length() );
    }

    return source;
  }

  private boolean isUseCorrect(String use)
  {
    for (int i = 0; i < fallBackUsages.length;i++)
    {
      if (fallBackUsages[i].equals(use)) return true;
    }
    return false;
  }

  /**
   * Emits Java code doing the same lookup on resultMap. The list becomes a map field filled by
   * initializer lines.
   */
  public void toJava( JavaFormatterRenderer ren )
  {
    Map<String,String> members = ren.getMembers();
    String lookup = "lookup_" + ren.nextSuffix();

    members.put( lookup,"Map<String,String> "+ lookup +" = new HashMap<String,String>();" );

    for( Map.Entry<String,String> e : list.entrySet() )
      ren.printlnInitialize( lookup + ".put(\"" + escape( e.getKey() ) + "\", \"" +  escape( e.getValue() ) + "\");" );

    String tmp = "tmp_" + ren.nextSuffix();
    // Like execute, a null value is neither looked up nor given the fallback.
    ren.println( "String " + tmp + " = resultMap.get(\"" + paramName + "\") == null ? null : String.valueOf( resultMap.get(\"" + paramName + "\") );" );
    ren.println( "if( " + lookup + ".containsKey(" + tmp + ") )" )
       .println( "{" );
    ren.indent() 
          .println( "resultMap.put(\"" + paramName + "\", " + lookup + ".get(" + tmp + ") );" );
    ren.outdent() 
       .println( "}" );
    // outdent print, set output value
    
    if( useFallback == null ) return ;

    // print else clause
    ren.println( "else if( " + tmp + " != null )" )
       .println( "{" );
    ren.indent(); // in the else clause
    
    // else clause, lookup value was not found
    if ( useFallback.equals( "value" ) )
    {
      // A null fallback is emitted as the null literal rather than as a quoted string.
      ren.println( "String source = " + (fallbackValue != null ? "\"" + escape( fallbackValue ) + "\";" : "null;") );
      ren.println( "String from   = \"$$VALUE$$\"; " );
      // The generated substitution takes the value from inputMap, while the lookup above reads
      // resultMap.
      ren.println( "String to     = String.valueOf( inputMap.get( \"" + paramName + "\" ) );" );
      ren.println( "int    index  = source.indexOf(from);" );
      ren.println( "while( index != -1 )" );
      ren.println( "{" );
      ren.println( "    source = source.substring(0,index) + to + source.substring(index + from.length(),source.length());" );
      ren.println( "    index = source.indexOf(from, index + to.length());" );
      ren.println( "}" );
      ren.println( "resultMap.put( \"" + paramName + "\", source );" );
    }
    else if ( useFallback.equals( "original" ) )
    {
      // With "original" the else block only holds this comment, so resultMap keeps its value.
      ren.println( "// Fallback is \"original\", just don't change anything" );
    }
    else if ( useFallback.equals( "null" ) )
    {
      ren.println( "// Fallback is \"null\", set value to null" );
      ren.println( "resultMap.put( \"" + paramName + "\", null );" );
    }
    else
    {
      // Reached for "break". The generated block holds only comments, so the generated code throws
      // nothing and leaves the value as it is.
      ren.println( "// Fallback is \"" + useFallback + "\", is not recognised" );
      ren.println( "// throw new Exception(\"" + operationName + "\" failed \"" + useFallback + "\", is not recognised fallback argument\" );" );
    }

    ren.outdent() // if else clause ended
      .println( "}" );

  }
}
