/*
 * Builds a tree of ASN.1-style data units. Each unit has a name, an optional application tag, a
 * type looked up in ASN1BTT, a string value and an ordered child list. The constructor parses a
 * type text into a table index and an origin type. The add methods attach children, and set and
 * get walk dot-separated name paths down the tree, taking the first child whose name matches
 * exactly. cloneDU copies a whole subtree and printDU writes it as indented text with braces
 * around children. isDefined and enumValue read the value differently for BOOLEAN and ENUMERATED
 * units.
 */
package cmg.protocols.dutp.dataunit;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

public class DataUnit
{
  /**
   * <p>A static matrix used to associate the ASN.1 Basic Tag types to IDs.<br>
   * Note that "UTF8String" is not ASN.1 Basic Tag type, but it is added as well as <br>
   * "NON_TERMINAL_TYPE", "CHOICE", "SEQUENCE OF", "SET OF", "BCD STRING", "TBCD STRING".
   */
  static final String ASN1BTT[][] = {
    { "RESERVED",           "0",  }, 
    { "BOOLEAN",            "1",  }, 
    { "INTEGER",            "2",  }, 
    { "BIT STRING",         "3",  }, 
    { "OCTET STRING",       "4",  }, 
    { "NULL",               "5",  }, 
    { "OBJECT",             "6",  }, 
    { "OBJECT DESCRIPTOR",  "7",  }, 
    { "EXTERNAL",           "8",  },  
    { "REAL",               "9",  },  
    { "ENUMERATED",         "10", },  
    { "EMBEDDED-PDV",       "11", },  
    { "UTF8String",         "12", },  
    { "RELATIVE-OID",       "13", },  
    { "RESERVED",           "14", },  
    { "RESERVED",           "15", },  
    { "SEQUENCE",           "16", },  
    { "SET",                "17", },  
    { "RESERVED",           "18", },  
    { "RESERVED",           "19", },  
    { "RESERVED",           "20", },  
    { "RESERVED",           "21", },  
    { "IA5STRING",          "22", },  
    { "RESERVED",           "23", },  
    { "RESERVED",           "24", },  
    { "RESERVED",           "25", },  
    { "RESERVED",           "26", },  
    { "RESERVED",           "27", },  
    { "RESERVED",           "28", },  
    { "RESERVED",           "29", },  
    { "RESERVED",           "30", },  
    { "RESERVED",           "31", },
    // ---------------------------    
    { "NON_TERMINAL_TYPE",  "-1", },
    { "CHOICE",             "-9", },
    { "SEQUENCE OF",        "16", },
    { "SET OF",             "17", },
    { "BCD STRING",         "1005", },
    { "TBCD STRING",        "1004", },
  };

  /**
   * Tag classes held in myTagType; the constructor picks only TT_APPLICATION or TT_UNIVERSAL, and
   * other values come through setTagType.
   */
  public static final int TT_UNDEFINED = -1;
  public static final int TT_UNIVERSAL =   0;
  public static final int TT_APPLICATION = 1;
  public static final int TT_CONTSPEC =    2;
  public static final int TT_PRIVATE =     3;
  
  // -------------------------------------------
  private static final String NOT_FOUND = "__--__";
  /**
   * Default value given to BOOLEAN units; isDefined treats a unit still holding it as not defined.
   */
  private static final String NULL = "null";
  private static final String TRUE = "1";
  private static final String FALSE = "0";
  
  // -------------------------------------------
  //constructors:
  public DataUnit( String theTag, String theName, String theType )
  {
    myAppTag = theTag;
    myName = theName;
    // 32 is the NON_TERMINAL_TYPE row of ASN1BTT; it stays when the type text matches no row, and
    // printDU then prints the origin type instead of a table name.
    myID = 32;
    myOptional = false;
    myTagType = TT_APPLICATION;
    // theTag and theType must be non-null, since length() and trim() are called on them.
    if( theTag.length() == 0 )
      myTagType = TT_UNIVERSAL;
    
    // -------------------------------------------------------------
    // now find the type - but first, distribute the words
    String aType = theType.trim();
    String aTypeFirstWord = aType;
    String aTypeSecondWord = "";
    // Splits the type at the first space, e.g. "SEQUENCE OF Foo" gives first word "SEQUENCE" and
    // second part "OF Foo".
    int aPos = aType.indexOf( " " );
    if( aPos != -1 )
    {
      aTypeFirstWord = aType.substring(0, aPos );
      aTypeSecondWord = aType.substring( aPos + 1 );
      aTypeSecondWord=  aTypeSecondWord.trim();
    }
    
    // -------------------------------------------------------------
    // anything after the second word is kept as the origin type
    aPos = aTypeSecondWord.indexOf( " " );
    // A second space splits again: "OF Foo" becomes second word "OF" and origin type "Foo"; with
    // one or two words the whole trimmed type text stays the origin type, e.g. "OCTET STRING".
    if( aPos != -1 )
    {
      aType = aTypeSecondWord.substring( aPos + 1  );
      aType = aType.trim();
      aTypeSecondWord = aTypeSecondWord.substring( 0, aPos );
    }
    
    // -------------------------------------------------------------
    myOriginType = aType;
    
    // -------------------------------------------------------------
    // now deal with the type
    myValue = "";
    // Compares the rejoined first two words to each row name ignoring case, so "sequence of Foo"
    // matches "SEQUENCE OF" at index 34; the break keeps the first match, so "RESERVED" resolves
    // to index 0.
    for( int i = 0; i < ASN1BTT.length; i++ )
    {
      String aString = ( aTypeFirstWord + " " + aTypeSecondWord ).trim();
      if( aString.compareToIgnoreCase( ASN1BTT[ i ][ 0 ] ) != 0 )
        continue;
      
      myID = i;
      // putting a default of NULL in here
      if( myID == 1 )
        myValue = NULL;
      break;
    }
  }
  
  /**
   * Sets the value of the given dot separated field; an empty field sets the value of this unit.
   * @param theField the field path
   * @param theValue the new value
   */
  public void set( String theField, String theValue )
  {
    // A leaf takes the value whatever field name is given; an empty field always targets this
    // unit.
    if( myChilds == null || theField.length() == 0 )
    {
      myValue = theValue;
      return;
    }
    String aField = theField;
    if( aField.indexOf( '.' ) == 0 )
      aField = aField.substring( 1 );
    
    String aThisField = aField;
    String aNextField = "";
    if( aField.indexOf( '.' ) != -1 )
    {
      aThisField = aField.substring( 0, aField.indexOf( '.' ) );
      // The rest keeps its leading dot, e.g. "a.b.c" gives "a" and ".b.c", and the next level
      // strips that dot.
      aNextField = aField.substring( aField.indexOf( '.' ));
    }
    
    // Names compare case-sensitively; if no child matches, the value is dropped without notice.
    for( int i = 0; i < myChilds.size(); i++ )
    {
      DataUnit aDU = myChilds.get( i );
      if( aDU.name().compareTo( aThisField ) == 0 )
      {
        aDU.set( aNextField, theValue );
        return;
      }
    }
  }
  
  public String get( String theField )
  {
    // As in set, a leaf returns its own value for any field name.
    if( myChilds == null || theField.length() == 0 )
      return myValue;
    
    String aField = theField;
    if( aField.indexOf( '.' ) == 0 )
      aField = aField.substring( 1 );
    
    String aThisField = aField;
    String aNextField = "";
    if( aField.indexOf( '.' ) != -1 )
    {
      aThisField = aField.substring( 0, aField.indexOf( '.' ) );
      aNextField = aField.substring( aField.indexOf( '.' ));
    }

    for( int i = 0; i < myChilds.size(); i++ )
    {
      DataUnit aDU = myChilds.get( i );
      if( aDU.name().compareTo( aThisField ) == 0 )
        return aDU.get( aNextField );
    }
    // Sentinel returned when a path step matches no child, so callers can tell a missing field
    // from an empty value.
    return NOT_FOUND;
  }
  
  /**
   * Makes a deep copy of this DataUnit and all its children.
   * @return the copy
   */
  public DataUnit cloneDU()
  {
    // The constructor is given the origin type, not the original type text, so its type lookup can
    // differ; setClassNo and setTagType below overwrite what it derived.
    DataUnit aDU = new DataUnit( myAppTag, myName, myOriginType ); 
    if( myOptional )
      aDU.setOptional();
    aDU.setClassNo( myID );
    aDU.setTagType( myTagType );
    // The empty field makes set store myValue directly, replacing the constructor's BOOLEAN
    // default with the copied value.
    aDU.set( "", myValue );
    if( myChilds != null )
    {
      for( int i = 0; i < myChilds.size(); i++ )
      {
        DataUnit aSubDU = myChilds.get( i ).cloneDU();
        // Passing the child's own name keeps it unchanged, because add(String, DataUnit) renames
        // the unit it attaches.
        aDU.add( aSubDU.name(), aSubDU );
      }
    }
    return aDU;
  }
  
  // add routines
  public void add( String theTag, String theField, String theType, String theValue )
  {
    add( theTag, theField, theType, theValue, false );
  }
  
  private void add( String theTag, String theField, String theType, String theValue, boolean isOptional )
  {
    // The child list is created on first add; until then the unit is a leaf for set, get and
    // printDU.
    if( myChilds == null )
      myChilds = new LinkedList<DataUnit>();
    
    DataUnit aDU = new DataUnit( theTag, theField, theType );
    aDU.set( "", theValue );
    if( isOptional )
      aDU.setOptional();
    myChilds.add( aDU );
  }

  public void add( String theFieldName, DataUnit theDU )
  {
    if( theDU != null )
    {
      if( myChilds == null )
        myChilds = new LinkedList<DataUnit>();
      // The given field name replaces the unit's own name; a null unit is ignored.
      theDU.setName( theFieldName );
      myChilds.add( theDU );
    }
  }

  public void setName( String theName )
  {
    myName = theName;
  }

  /**
   * provides with the name of the DataUnit
   * @return String: the name, ie. the leaf of the tree.
   */
  public String name()
  {
    return myName;
  }

  @Override
  public String toString()
  {
    return myName;
  }

  public void setOptional()
  {
    myOptional = true;
  }

  public boolean isOptional()
  {
    return myOptional;
  }

  public boolean isDefined()
  {
    // ENUMERATED (index 10) counts as defined only with exactly one child; otherwise && binds
    // before ||, so a non-empty child list or a non-empty value is enough.
    boolean aResult;
    // special case: a value still holding the NULL default is not defined
    if( myID == 1)
      aResult = myValue.compareTo( DataUnit.NULL ) != 0;
    else if( myID == 10 )
      aResult = size() == 1;
    else if( myChilds != null && myChilds.size() != 0 || myValue.length() != 0 )
      aResult = true;
    else
      aResult = false;
    return aResult;
  }

  public String asString()
  {
    return myValue;
  }

  public String typeName()
  {
    // myID indexes ASN1BTT directly, so it must lie in 0..37.
    return ASN1BTT[ myID ][ 0 ];
  }

  public String originTypeName()
  {
    return myOriginType;
  }

  public int tagNo()
  {
    // Reads the second table column, so "SEQUENCE OF" gives 16 and CHOICE gives -9.
    return strtoi( ASN1BTT[ myID ][ 1 ]);
  }

  public int classNo()
  {
    return myID;
  }

  private void setClassNo( int theID )
  {
    myID = theID;
  }

  public int appTag()
  {
    // An empty or non-numeric tag gives 0.
    if( myAppTag.length() > 0 )
      return strtoi( myAppTag );
    else
      return 0;
  }

  public String strAppTag()
  {
    return myAppTag;
  }

  public void setAppTag( String theTag )
  {
    myAppTag = theTag;
  }

  public int tagType()
  {
    return myTagType;
  }

  public void setTagType( int theTagType )
  {
    myTagType = theTagType;
  }

  public int size()
  {
    if( myChilds == null )
      return 0;
    else
      return myChilds.size();
  }

  /**
   * 	clears the items in a sequence or set
   * <p>Beware when using on sequence/set of!
   */
  public void clear()
  {
    // The list object stays, so the unit keeps being treated as having children by set, get and
    // printDU.
    if( myChilds != null && myChilds.size() > 0)
      myChilds.clear();
  }
  
  public DataUnit removeItem( int theItemNo )
  {
    // With a list present, an index out of range raises the List's IndexOutOfBoundsException;
    // without a list the result is null.
    if( myChilds != null )
      return myChilds.remove( theItemNo );
    else
      return null;
  }

  public DataUnit getChild( int theItemNo )
  {
    if( myChilds != null )
      return myChilds.get( theItemNo );
    else
      return null;
  }

  public String enumValue()
  {
    // Returns the value of the first child with a non-empty value, or "" for non-ENUMERATED units
    // or when none is set.
    if( myID == 10 && myChilds != null)
    {
      for( int i = 0; i < myChilds.size(); i++ )
      {
        DataUnit aDU = myChilds.get( i );
        if( aDU.asString().length() > 0 )
          return aDU.asString();
      }
    }
    return "";
  }

  public void print( String theFileName ) throws IOException
  {
    // Opened in append mode, so each call adds a dump to the end of the file.
    FileWriter aOStream = new FileWriter(  theFileName, true );
    printDU( aOStream, 0 );
    aOStream.close();
  }

  public void printDU( Writer theOStream, int theLeftMargin ) throws IOException
  {
    for( int i = 0; i < theLeftMargin; i++ )
      theOStream.write( " " );
    theOStream.write( name() );
    theOStream.write( " " );
    // Only units with a non-empty tag get the "::= [CLASS n] " part, e.g. "foo ::= [APPLICATION 3]
    // INTEGER(5)".
    if( myAppTag.length() > 0 )
    {
      theOStream.write( "::=" );
      theOStream.write( " " );
      theOStream.write( "[" );
      // TT_CONTSPEC and TT_UNDEFINED have no case, so only the tag number appears inside the
      // brackets.
      switch( myTagType )
      {
      case TT_UNIVERSAL:
        theOStream.write( "UNIVERSAL " );
        break;
      case TT_APPLICATION:
        theOStream.write( "APPLICATION " );
        break;
      case TT_PRIVATE:
        theOStream.write( "PRIVATE " );
        break;
      }
      theOStream.write( myAppTag );
      theOStream.write( "]" );
      theOStream.write( " " );
    }
    // ok. now the type
    if( classNo() != 32 )
    {
      // " OF" types print the element type after the table name, e.g. "SEQUENCE OF Foo";
      // unresolved units (index 32) print only the origin type.
      theOStream.write( typeName() );
      if( typeName().endsWith( " OF" ) )
      {
        theOStream.write( " " );
        theOStream.write( originTypeName() );
      }
    }
    else
      theOStream.write( originTypeName() );
    theOStream.write( "(" );
    if( myValue.length() > 0 )
      theOStream.write( asString() );
    theOStream.write( ")" );
    if( isOptional() )
      theOStream.write( " OPTIONAL" );
    theOStream.write( "\n" );
    // Children are wrapped in braces at the parent's margin and are indented three more spaces per
    // level.
    if( myChilds != null )
    {
      for( int i = 0; i < theLeftMargin; i++ )
        theOStream.write( " " );
      theOStream.write( "{" );
      theOStream.write( "\n" );
      for( int i = 0; i < myChilds.size(); i++ )
      {
        DataUnit aDU = myChilds.get( i );
        aDU.printDU( theOStream, theLeftMargin + 3 );
      }
      for( int i = 0; i < theLeftMargin; i++ )
        theOStream.write( " " );
      theOStream.write( "}" );
      theOStream.write( "\n" );
    }
  }

  public void screenDump()
  {
    screenDump( 0 );
  }

  private void screenDump( int theLeftMargin )
  {
    try
    {
      // The writer is flushed but not closed, so System.out stays open.
      PrintWriter aWriter = new  PrintWriter( System.out );
      printDU( aWriter, theLeftMargin );
      aWriter.flush();
    }
    catch( IOException e )
    {
      System.err.println( "Failed to screenDump " + myName );
    }
  }

  public static int strtoi( String theString )
  {
    try
    {
      // Non-numeric text maps to 0, the same as an empty tag in appTag.
      return Integer.parseInt( theString );
    }
    catch ( NumberFormatException nfe )
    {
      return 0;
    }
  }

  public static String booltostr( boolean theBoolean )
  {
    // Gives "1" or "0".
    if( theBoolean )
      return TRUE;
    else
      return FALSE;
  }

  private int myTagType;
  private String myOriginType;
  /**
   * Row index into ASN1BTT, not a tag number; tagNo reads the number from the row.
   */
  private int  myID;
  private String myAppTag;
  private String myName;
  private boolean myOptional;
  private String myValue;
  /**
   * Null until the first add.
   */
  private List<DataUnit> myChilds;
}
