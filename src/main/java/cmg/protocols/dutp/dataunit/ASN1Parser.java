package cmg.protocols.dutp.dataunit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processes the information from ASN.1 files creating DataUnit objects based on
 * that.
 */
public class ASN1Parser
{
  
  /**
   * List of all ASN.1 defined types.
   */
  private static List<String> mySpecTypesList = new LinkedList<String>();

  /**
   * Contents of the ASN.1 spec files needed for possible further reads.
   */
  private static String specTypesString = "";

  /**
   * Contents of the ASN.1 spec files needed for possible further reads from the DFS.
   */
  private static String specTypesStringDFS = "";

  /**
   * Defines the way the specifications for the ASN file will be loaded.
   * 0 - Load all files from the given directory.
   * 1 - Load ONLY the spec file.
   * 2 - Do not load the spec file, use the String
   * 3 - load the spec file from URL Location
   */
  private int myDefMode = 0;

  /**
   * Map containing the DataUnit objects created so far.
   */
    private Map<String, DataUnit> myGlobalHT = null;

    /**
     * Name of the syntax file to analyse.
     */
    private final String myFileName;

    /**
     * The name of the module that contains the definition for the supertype.
     */
    private final String myModuleName;

  /**
   * The name of the supertype for which the tree should be built.
   */
  private final String myTypeName;

    /**
     * The module containing definition for the requested type.
     */
    private String myModuleBody = "";

    /**
     * The line representing the definition of the type that has to be parsed.
     */
  private String myTypeHeader = "";

  /**
   * The body of the ASN.1 specification for the supertype.
   */
  private String myTypeBody = "";

  /**
   * Shared with the nested parsers that createDU builds for referenced types.
   */
  private final Logger myLogger;

    /**
     * String constant defining the suffix of the spec file names.
     */
    private static final String FILE_SUFFIX = ".asn1";

    /**
     * Used to define the start of the full path for the files with ASN.1 spec.
     */
    static final String SLASH = "/";

    /**
     * Appended between lines when spec text is joined and used as the delimiter for splitting it
     * again. parse() treats it as ordinary whitespace.
     */
    static final String END_LINE = "\n";

    /**
     * Character replacing the existance of a space.
     */
    static final String SPACE = " ";

    /**
     * Modelling a comma - a recurring value in the specs.
     */
    static final String COMMA = ",";

    /**
     * Modelling a dot - a recurring value in the specs.
     */
    static final String DOT = ".";

    /**
     * Everything from the first "--" on a line to the end of that line is dropped when the spec
     * text is loaded.
     */
    static final String COMMENT = "--";

  /**
   * Modelling an assignment - a recurring value in the specs.
   */
  static final String ASSIGNMENT = "::=";

  /**
   * Modelling an opening brace - a recurring value in the specs.
   */
  static final String START_BRACE = "{";

  /**
   * Modelling a closing brace - a recurring value in the specs.
   */
  static final String END_BRACE = "}";

    /**
     * Modelling an opening bracket - a recurring value in the specs.
     */
    static final String START_BRACKET = "[";

    /**
     * Modelling a closing bracket - a recurring value in the specs.
     */
    static final String END_BRACKET = "]";

    /**
     * Modelling an opening parenthesis - a recurring value in the specs.
     */
    static final String START_PARENTHESIS = "(";

    /**
     * Modelling a closing parenthesis - a recurring value in the specs.
     */
    static final String END_PARENTHESIS = ")";

    /**
     * Modelling a NULL (nothing) string/character.
     */
    static final String EMPTY = "";

    /**
     * Define the start of the part for the optional values
     */
    static final String OPTIONAL = "OPTIONAL";

    /**
     * Define the start of the part for the optional values
     */
    static final String _OPTIONAL = " OPTIONAL";

  // Constructors

    /**
     * Instantiates the class defining the mode in which the file should be
     * processed, the name of the file or the type of the ASN.1 to be parsed, the
     * reference to the global hashtable and the logger used.
     *
     * @param theDefMode switch that defines if the parser has to open the file
     * with the given name, to scan the directory where that file is located,
     * to load the files listed at a URL or to get the ASN.1 from the String
     * that is being directly provided.
     * @param theFileName the name of the file to process.
     * @param theModuleName the name of the module containing the type.
     * @param theTypeName the name of the type for which the tree has to be
     * built.
     * @param theGlobalHT reference to the Hashtable of the DataUnit module.
     * @param theLogger the logger used for logging.
     * @exception IOException in case of file reading problems.
     */
    public ASN1Parser(final int theDefMode, final String theFileName,
            final String theModuleName, final String theTypeName, final Map<String, DataUnit> theGlobalHT,
            final Logger theLogger) throws IOException {
      // The spec text is held in static fields. It is loaded once per JVM and then shared by every
      // parser, including the ones createDU builds for referenced types.
      myLogger = theLogger;
      String aFileName = theFileName;
      myModuleName = theModuleName;
      myTypeName = theTypeName;
      myGlobalHT = theGlobalHT;
      myDefMode = theDefMode;

      // Directory, file and URL modes share one cache. Whichever mode fills it first decides the
      // text for all three, and a different file name given later is not read. String mode keeps
      // its own cache.
      switch (myDefMode) {
        case DUFactory.DEF_FROM_DIR:
          defineFromDirectory(theFileName);
          break;

        case DUFactory.DEF_FROM_FILE:
          defineFromFile(theFileName);
          break;

        case DUFactory.DEF_FROM_STR:
          // In this mode theFileName carries the ASN.1 text itself, not a path. If the text is
          // empty after comment removal, the cache stays empty and the text is processed again on
          // the next construction.
          if (specTypesStringDFS.length() == 0) {
            // The type list is rebuilt from scratch whenever a mode fills its cache.
            mySpecTypesList.clear();
            aFileName = removeCommentsFromLines(aFileName);
            myModuleBody = aFileName;
            specTypesStringDFS = myModuleBody;
          } else {
            myModuleBody = specTypesStringDFS;
          }
          break;

        case DUFactory.DEF_FROM_URL:
          defineFromURL(theFileName);
          break;

        default:
          // No text is loaded, so parse() finds nothing and getDU() returns null.
          myLogger.severe("Unknown mode for ASN.1 definitions.");
          break;
      }

      // In string mode this holds the spec text (comment-stripped on the first load) rather than a
      // file name. It is handed on unchanged to nested parsers.
      myFileName = aFileName;
    }

    /**
     * Scans the given directory for files having the suffix defined constant
     * and loads their contents in the string buffer containing the spec types.
     *
     * @param theFileName contains the absolute file name, including the path.
     * @throws java.io.IOException in case of error accessing the files.
     */
    private void defineFromDirectory(String theFileName) throws IOException {
      // Only the directory part is used, and every .asn1 file in it is loaded, not just the named
      // one. For "/specs/a.asn1" the directory is "/specs/"; the trailing slash is kept so file
      // names can be appended directly.
      String aDirName = theFileName.substring(0,
              theFileName.lastIndexOf(ASN1Parser.SLASH) + 1);
      File aSpecDir = new File(aDirName);
      String[] aListOfFiles = aSpecDir.list();

      if (specTypesString.length() == 0) {
        if (aListOfFiles == null) {
          throw new IOException("Cannot list directory: " + aDirName);
        }
        // An empty directory loads nothing and leaves the cache empty.
        if (aListOfFiles.length > 0) {
          FileReader aFileReader;
          mySpecTypesList.clear();

          // Files are appended in the order File.list() gives, which is not guaranteed. parse()
          // stops at the first matching definition, so this order decides which of two same-named
          // types is used.
          for (int i = 0; i < aListOfFiles.length; i++) {
            if (aListOfFiles[i].endsWith(ASN1Parser.FILE_SUFFIX)) {
              if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Loading ASN.1: " + aListOfFiles[i]);
              }

              aFileReader = new FileReader(aDirName + aListOfFiles[i]);
              // doRead closes the reader. If a file fails to load, the exception leaves the
              // constructor and the cache stays empty.
              myModuleBody = myModuleBody + doRead(aFileReader);
            }
          }
          specTypesString = myModuleBody;
          // The type list is sorted only here and in URL mode; file and string modes keep the
          // order in which types were found.
          Collections.sort(mySpecTypesList);
        }
      } else {
        myModuleBody = specTypesString;
      }
    }


    /**
     * Opens the file with the given name and loads it's contents in the string
     * buffer containing the spec types.
     *
     * @param theFileName contains the absolute file name, including the path.
     * @exception IOException in case of error accessing the file.
     */
    private void defineFromFile(String theFileName) throws IOException {
      if (specTypesString.length() == 0) {
        FileReader aFileReader;
        mySpecTypesList.clear();

        // A name without the .asn1 suffix loads nothing, leaving both the module body and the
        // cache empty.
        if (theFileName.endsWith(ASN1Parser.FILE_SUFFIX)) {
          if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Loading ASN.1: " + theFileName);
          }

          aFileReader = new FileReader(theFileName);
          myModuleBody = myModuleBody + doRead(aFileReader);
        }
        specTypesString = myModuleBody;
      } else {
        myModuleBody = specTypesString;
      }
    }


    /**
     * Reads the URLSpecList file and queries the considered location (URL) to load
     * the contents of the files defined in the list. If a file ends in the given
     * suffix its contents will be loaded in the string buffer containing the spec
     * types.
     *
     * @param theFileName defines the full path to the URLSpecList file, including
     * the file name.
     * @exception IOException in case of problems reading the files.
     */
    private void defineFromURL(String theFileName) throws IOException {
      if (specTypesString.length() == 0) {
        // Any other name loads nothing and leaves the cache empty.
        if (theFileName.endsWith("URLSpecList")) {
          List<String> aList = new Vector<String>();
          String aLine;
          BufferedReader inList = null;

          try {
            // Only a malformed URL is caught and logged. Failures opening or reading the list
            // propagate after the finally block closes the reader.
            URL aURL = new URL(theFileName);
            inList = new BufferedReader(new InputStreamReader(aURL.openStream()));
            aLine = inList.readLine();

            while (aLine != null) {
              aLine = aLine.trim();

              // Entries are trimmed, and lines starting with "--" or not ending in .asn1 are
              // skipped. Kept entries are resolved relative to the list's own location.
              if (!aLine.startsWith(ASN1Parser.COMMENT) &&
                      aLine.endsWith(ASN1Parser.FILE_SUFFIX)) {
                aList.add(aLine);
              }

              aLine = inList.readLine();
            }
          }
          catch (MalformedURLException e) {
            myLogger.severe("Failed to create URL: " + theFileName +
                    " : " + e);
          } finally {
            if (null != inList) {
              inList.close();
            }
          }

          if (aList.size() > 0) {
            String aDirName = theFileName;

            // Get the directory name of the file containing the file list.
            int aIndex = theFileName.lastIndexOf(SLASH);
            // For "file:./asn1/URLSpecList" this gives "file:./asn1/".
            if (aIndex != -1) {
              aDirName = theFileName.substring(0, aIndex + 1);
            }

            int aLength = aList.size();
            mySpecTypesList.clear();

            // Files are loaded in list order, which therefore decides which duplicate definition
            // parse() reaches first.
            for (int i = 0; i < aLength; i++) {
              String aFileName = aList.get(i);
              if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Loading ASN.1: " + aFileName);
              }

              URL aURL = new URL(aDirName + aFileName);
              InputStreamReader aReader = new InputStreamReader(aURL.openStream());

              myModuleBody = myModuleBody + doRead(aReader);
            }
            // Reached only when the list named at least one file. If any entry fails to open, the
            // exception is thrown before this point and the cache stays empty.
            specTypesString = myModuleBody;
            Collections.sort(mySpecTypesList);
          }
        }
      } else {
        myModuleBody = specTypesString;
      }
    }


    /**
     * Reads the ASN.1 contents from the file/inputStream defined by the
     * passed reader, stripping comments and collecting the defined types.
     *
     * @param theReader the reader from where the ASN.1 syntax will be read.
     * @return a StringBuilder containing the ASN.1 syntax without the comments.
     * @exception IOException in case of error reading/parsing.
     */
    private StringBuilder doRead(Reader theReader) throws IOException {
      // Closing the wrapper on every exit also closes theReader, so callers need not close it.
      BufferedReader aReader = new BufferedReader(theReader);
      try {
        String aTempLine = aReader.readLine();
        int aIndex;
        StringBuilder aBuffer = new StringBuilder();
        String aTypeString;

        while (aTempLine != null) { // read till the syntax file ends
          aIndex = aTempLine.indexOf(ASN1Parser.COMMENT);
          if (aIndex != -1) {
            aTempLine = aTempLine.substring(0, aIndex);
          }
          // Every line, blank ones included, gets a leading "\n". The result therefore starts with
          // a newline, and the last token of one line never merges with the first token of the
          // next.
          aBuffer.append(ASN1Parser.END_LINE);

          // Types are detected on the comment-free line, so a "::=" inside a comment is not
          // counted.
          aTypeString = detectType(aTempLine);
          if (aTypeString.length() > 0) {
            mySpecTypesList.add(aTypeString);
          }
          aBuffer.append(aTempLine);

          aTempLine = aReader.readLine();
        }
        return aBuffer;
      } finally {
        aReader.close();
      }
    }


  //special removers etc.

  /**
   * Interrogates the given line to detect a ASN.1 full type definition.
   *
   * @param theLine the line that is parsed for detecting a full type definition.
   * @return the detected type definition.
   */
  private String detectType(String theLine) {
    // The test is "> 0" rather than "!= -1", so a line starting with "::=" names no type. "Rec ::=
    // SEQUENCE {" yields "Rec". "Mod DEFINITIONS ::= BEGIN" yields "DEFINITIONS" and is rejected;
    // "Mod DEFINITIONS IMPLICIT TAGS ::=" is rejected through " TAGS".
    if (theLine.indexOf(ASN1Parser.ASSIGNMENT) > 0) {
       String aLine = theLine.substring(0, theLine.indexOf(ASN1Parser.ASSIGNMENT)).trim();

      // With several words before "::=", everything after the first space is kept; this is what
      // turns a module header into "DEFINITIONS ...".
      if (aLine.indexOf(ASN1Parser.SPACE) != -1) {
        aLine = aLine.substring(aLine.indexOf(ASN1Parser.SPACE) + 1).trim();
      }

      if (aLine.compareTo("DEFINITIONS") != 0 &&
              aLine.indexOf(" TAGS") == -1) {
        return aLine;
      }
    }
    return "";
  }

  /**
   * Removes the comments in the given ASN.1 specification file contents.
   *
   * @param theDirtyText ASN.1 specification containing comments.
   * @return ASN.1 specification file contents without comments.
   */
  private String removeCommentsFromLines(String theDirtyText) {
    StringBuilder aCleanText = new StringBuilder();
    // StringTokenizer drops empty tokens, so blank lines vanish here, unlike in doRead. Each kept
    // line is ended with "\n".
    StringTokenizer aTokenizer = new StringTokenizer(theDirtyText, ASN1Parser.END_LINE);

    String aString;
    int aIndex;
    String aType;

    while (aTokenizer.hasMoreTokens()) {
      aString = aTokenizer.nextToken();
      aIndex = aString.indexOf(ASN1Parser.COMMENT);
      if (aIndex != -1) {
        aString = aString.substring(0, aIndex);
      }
      aCleanText.append(aString + ASN1Parser.END_LINE);
      
      aType = detectType(aString);
      if (aType.length() > 0) {
        mySpecTypesList.add(aType);
      }
    }
    return aCleanText.toString();
  }

  // ---------- CRUD on attributes

    /**
     * Returns the Hashtable containing all the initialized DataUnit objects.
     * Used by ASN1Parser to ensure that when creating DataUnits, references are correctly
     * done (to types already initialized).
     *
     * @return a Map containing all the DataUnit objects created up
     * to a certain (external) moment.
     */
    public Map<String, DataUnit> globalHT() {
        // This is always the map passed to the constructor. Nested parsers receive it too and hand
        // it back from globalHT(), so reassigning from it keeps one shared map.
        return myGlobalHT;
    }

    // ---------- Parse method
    /**
     * Reads the header and body of the searched type from the loaded ASN.1
     * specification.
     */
    public void parse() {
        // Splits the whole spec on whitespace only. The first definition of myTypeName wins and
        // the scan stops there. A type that is not found leaves myTypeHeader empty.
        StringTokenizer aTokenizer = new StringTokenizer(myModuleBody);
        int struLevel = 0;
        boolean readingHeader = false;
        boolean readingBody = false;

        String aString;

        while (aTokenizer.hasMoreTokens()) {
            aString = aTokenizer.nextToken();

            // Outside the body being read, a use of the name that is not followed by "::=", such
            // as the field "x Foo OPTIONAL", is passed over together with the token after it.
            if (!readingHeader && !readingBody &&
                (aString.compareTo(myTypeName) == 0 || // the searched type stands alone
                    aString.startsWith(myTypeName + ASN1Parser.ASSIGNMENT))) { // the searched type comes attached to ::=
                if (aString.compareTo(myTypeName) == 0) { // the searched type stands alone
                    aString = aTokenizer.nextToken();
                } else { // the searched type comes attached to ::=
                    aString = ASN1Parser.ASSIGNMENT;
                }
                if (aString.startsWith(ASN1Parser.ASSIGNMENT)) {
                    readingHeader = true;
                    // The header is normalised to "Name ::=" whether or not the name came attached
                    // to "::=".
                    myTypeHeader = myTypeName + ASN1Parser.SPACE + aString;
                } else if (aString.compareTo(myTypeName) == 0 ||
                    aString.compareTo(myTypeName + ASN1Parser.ASSIGNMENT) == 0) {
                    if (aString.compareTo(myTypeName) == 0) {
                        aString = aTokenizer.nextToken();
                    } else {
                        aString = ASN1Parser.ASSIGNMENT;
                    }
                    if (aString.compareTo(ASN1Parser.ASSIGNMENT) == 0) {
                        readingHeader = true;
                        myTypeHeader = myTypeName + ASN1Parser.SPACE + aString;
                    }
                }
            } else if (readingHeader && struLevel == 0 && aString.indexOf(ASN1Parser.START_BRACE) != -1) {
                struLevel++;

                readingHeader = false;
                readingBody = true;
                if (myLogger.isLoggable(Level.FINER)) {
                  myLogger.finer("Building ASN.1: " + myTypeName);
                }

                myTypeBody = aString;
            } else if (readingBody) {
                myTypeBody += " " + aString;
                // Depth is counted per token: a token holding several braces of one kind changes
                // it by one.
                if (aString.indexOf(ASN1Parser.START_BRACE) != -1) {
                    struLevel++;
                }
                if (aString.indexOf(ASN1Parser.END_BRACE) != -1) {
                    struLevel--;
                    // The body ends when depth returns to zero, i.e. at the "}" closing the
                    // outermost block.
                    if (struLevel == 0) {
                        readingBody = false;
                        break;
                    }
                }
            } else if (readingHeader) {
                // A definition without braces, such as "Rec ::= INTEGER", collects tokens until
                // the next "::=" or the module's END.
                if (aString.indexOf(ASN1Parser.ASSIGNMENT) == -1 &&
                    aString.compareTo("END") != 0) {
                    myTypeHeader += ASN1Parser.SPACE + aString;
                } else {
                    readingHeader = false;
                    // The next definition's name was already appended, so it is cut off: "Rec ::=
                    // INTEGER Next ::=" leaves "Rec ::= INTEGER". A name attached as "Next::=" was
                    // never appended, so nothing is removed.
                    if (aString.compareTo(ASN1Parser.ASSIGNMENT) == 0 ||
                        aString.startsWith(ASN1Parser.ASSIGNMENT)) {
                        myTypeHeader = removeLToken(myTypeHeader);
                    }
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Building ASN.1: " + myTypeName);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Processes the supertype string constructing a tree in accordance with
     * the information collected by the parser.
     *
     * @return the created DataUnit or null if the type was not found.
     * @exception IOException in case of problems reading the specifications.
     */
    public DataUnit getDU() throws IOException {
        // Returns null when parse() was not run or found no definition.
        DataUnit aResult = null;

        if (myTypeHeader.length() != 0) {
            aResult = createDU(myTypeHeader);
        }
        return aResult;
    }

    /**
     * Creates and returns a new DataUnit from the specified String of
     * information.
     *
     * @param theHeader of ASN1 Syntax describing the attributes of the
     * DataUnit to create
     * <p>Format of the String: tag [INIMP | [IMPLICIT | EXPLICIT]]
     * [ [ prefix ] . ] Type-reference [ actual-parameter-list
     *    [{ aasn1type1 nr1,...nrN ,aasn1typeN },] ] ([SIZE(n)] &&
     *    [ OF | OF aasn1type ] ) [OPTIONAL] NotationExtension(::=)</p>
     */
    private DataUnit createDU(String theHeader) throws IOException {
        // The steps run in a fixed order, each stripping what the next must not see. "count
        // [APPLICATION 5] IMPLICIT INTEGER (0..255) OPTIONAL" gives tag type 1, parameters
        // "0..255", name "count", optional, tag "5" and type "INTEGER".
        String tempHeader = theHeader.trim();
        DataUnit aDU;
        String aDUName;
        String aDUType;
        int aDUTagType;
        String aDUTag;
        String aParamString;
        int aIndex;
        boolean isOptional;


        // Turns "Rec ::= SEQUENCE" into "Rec  SEQUENCE", so the name becomes the first word.
        tempHeader = removeAssign(tempHeader);
        // find the type of the tag based on existing brackets
        aDUTagType = getTagType(tempHeader);

        // Everything from " DEFAULT " on is cut, including a later OPTIONAL.
        tempHeader = removeDefaultWord(tempHeader);

        // see for parameters in brackets
        aParamString = paramsInBrackets(tempHeader);
        if (aParamString.length() > 0) {
            // Removal spans the first "(" to the last ")". If there is a "(" but no ")", the text
            // stays unchanged while the parameters are still kept.
            tempHeader = removeParamsInBrackets(tempHeader);
        }

        // get name of the DataUnit
        aDUName = getFWord(tempHeader);
        tempHeader = withoutFWord(tempHeader);

        // Tested after the name is removed, and needs a space before OPTIONAL, as in "INTEGER
        // OPTIONAL".
        isOptional = isOptional(tempHeader);

        // see for app tag and remove it
        aDUTag = getAppTag(tempHeader);
        // Everything up to the first "]" is the tag and is dropped.
        aIndex = tempHeader.indexOf(ASN1Parser.END_BRACKET);
        if (aIndex != -1) {
            tempHeader = tempHeader.substring(aIndex + 1);
        }

        tempHeader = tempHeader.trim();

        // remove IMPLICIT/EXPLICIT word
        tempHeader = removeImpExpWord(tempHeader);

        // generate the DataUnit type
        aDUType = getASN1Type(tempHeader);

        // For "SEQUENCE OF Item", the element type "Item" is built once by a nested parser and
        // cached under "Module.Item". It is not added to this unit here. While it is built, a
        // placeholder unit holds its entry, so an "Item" that contains itself is not built again.
        if (aDUType.indexOf(" OF ") != -1 && !myGlobalHT.containsKey(myModuleName + "." + getLWord(aDUType))) {
            myGlobalHT.put(myModuleName + "." + getLWord(aDUType),
                    new DataUnit(ASN1Parser.EMPTY, getLWord(aDUType), getLWord(aDUType)));
            ASN1Parser aParser = new ASN1Parser(myDefMode, myFileName, myModuleName,
                    getLWord(aDUType), myGlobalHT, myLogger);
            aParser.parse();
            DataUnit aAltSubDU = aParser.getDU();
            myGlobalHT = aParser.globalHT();
            if (aAltSubDU != null) {
              myGlobalHT.put(myModuleName + "." + getLWord(aDUType), aAltSubDU.cloneDU());
            } else {
              myGlobalHT.remove(myModuleName + "." + getLWord(aDUType));
            }
        }

        // name & type of the DataUnit - done
        if (aDUName.compareTo(aDUType) == 0 || aDUType.length() == 0) {
            aDUType = "INTEGER";
        }
        aDU = new DataUnit(aDUTag, aDUName, aDUType);

        // set the type of the tag
        aDU.setTagType(aDUTagType);

        // set parameters as value
        if (DataUnit.strtoi(aParamString) != -99999) {
            aDU.set("", aParamString);
        }
        // set OPTIONAL if it is the case
        if (isOptional) {
            aDU.setOptional();
        }

        // recurse for each part of the type definition in brackets
        if (myTypeBody.indexOf(ASN1Parser.START_BRACE) == 0) {
            // Drops the opening "{" token.
            myTypeBody = withoutFWord(myTypeBody);
            boolean isBodyRead = false;

            while (!isBodyRead) {
                String aTempString = myTypeBody;
                String aHeader;

                // Each pass handles the text up to the next comma.
                aIndex = myTypeBody.indexOf(ASN1Parser.COMMA);
                if (aIndex != -1) {
                    aTempString = myTypeBody.substring(0, aIndex);
                }
                aTempString = aTempString.trim();

                // A segment ending in "}" is the last item of this block.
                if (aTempString.endsWith(ASN1Parser.END_BRACE)) {
                    isBodyRead = true;
                }

                aIndex = aTempString.indexOf(ASN1Parser.END_BRACE);
                if (aIndex != -1) {
                    // "} OPTIONAL" after the last item marks this whole block optional and ends
                    // it.
                    if ((aTempString.indexOf(ASN1Parser.OPTIONAL) > aIndex)) {
                        isBodyRead = true;
                        aDU.setOptional();
                    }
                }

                // recurse if not reached the end and not a comment
                if (aTempString.compareTo(ASN1Parser.END_BRACE) != 0) {
                    if (aTempString.indexOf(ASN1Parser.START_BRACE) == -1) { //for the simple case just add the DU
                        // The item header stops at the first comma or "}", so "b BOOLEAN }"
                        // becomes "b BOOLEAN ".
                        String aNewHeader = myTypeBody;

                        aIndex = myTypeBody.indexOf(ASN1Parser.COMMA);
                        if (aIndex != -1) {
                            aNewHeader = myTypeBody.substring(0, aIndex);
                        }
                        aIndex = aNewHeader.indexOf(ASN1Parser.END_BRACE);
                        if (aIndex != -1) {
                            aNewHeader = aNewHeader.substring(0, aIndex);
                        }

                        // Advancing past the comma also consumes a "}" just before it. The last
                        // item instead drops text up to its "}" and any OPTIONAL that follows.
                        aIndex = myTypeBody.indexOf(ASN1Parser.COMMA);
                        if (aIndex != -1) {
                            myTypeBody = myTypeBody.substring(aIndex + 1);
                        } else {
                            if (myTypeBody.indexOf(ASN1Parser.END_BRACE) != -1) {
                                myTypeBody = myTypeBody.substring(
                                        myTypeBody.indexOf(ASN1Parser.END_BRACE) + 1);
                                myTypeBody = myTypeBody.trim();
                                if (myTypeBody.startsWith(ASN1Parser.OPTIONAL)) {
                                    myTypeBody = withoutFWord(myTypeBody);
                                }
                            }
                        }

                        if (!aNewHeader.trim().startsWith(ASN1Parser.COMMENT)) {
                            DataUnit aAltSubDU, aSubDU = createDU(aNewHeader);
                            // The item's tag and tag type are kept so they can be moved onto the
                            // referenced type below.
                            aDUTag = aSubDU.strAppTag();
                            aDUTagType = aSubDU.tagType();

                            // class number 32 (NON_TERMINAL_TYPE) marks a reference to a user
                            // defined type
                            if (aSubDU.classNo() != 32) {
                                aDU.add(getFWord(aNewHeader), aSubDU);
                            } else {
                                // get the alternate option type in a parser
                                String aKey = myModuleName + "." + aSubDU.originTypeName();
                                // A referenced type is parsed once per module and name. The map
                                // keeps the cloneDU() result, and later uses take cloneDU() of
                                // that entry. While the type is parsed, the placeholder unit holds
                                // its entry, so a type that refers to itself, directly or through
                                // another, takes the placeholder there instead of recursing.
                                if (!myGlobalHT.containsKey(aKey)) {
                                    myGlobalHT.put(aKey, aSubDU.cloneDU());
                                    ASN1Parser aParser = new ASN1Parser(myDefMode, myFileName,
                                            myModuleName, aSubDU.originTypeName(), myGlobalHT, myLogger);
                                    aParser.parse();
                                    aAltSubDU = aParser.getDU();
                                    myGlobalHT = aParser.globalHT();
                                    // If the referenced type is not found, nothing is cached and
                                    // the placeholder unit itself is added below.
                                    if (aAltSubDU != null) {
                                      myGlobalHT.put(myModuleName + "." + aSubDU.originTypeName(),
                                              aAltSubDU.cloneDU());
                                    } else {
                                      myGlobalHT.remove(aKey);
                                    }
                                } else {
                                    aAltSubDU = myGlobalHT.get(aKey).cloneDU();
                                }

                                // set app tags/tag type of the nil to the alternate
                                if (aAltSubDU != null) {
                                    // The field's own tag and a non-zero tag type override those
                                    // of the referenced type; otherwise the referenced type keeps
                                    // its own.
                                    if (aDUTag.length() > 0) {
                                        aAltSubDU.setAppTag(aDUTag);
                                    }
                                    if (aDUTagType != 0) {
                                        aAltSubDU.setTagType(aDUTagType);
                                    }
                                    if (aNewHeader.indexOf(ASN1Parser._OPTIONAL) != -1) {
                                        aAltSubDU.setOptional();
                                    }
                                    aDU.add(getFWord(aNewHeader), aAltSubDU);
                                } else {
                                    // set app tags/tag type of the nil to the subdu
                                    if (aDUTag.length() > 0) {
                                        aSubDU.setAppTag(aDUTag);
                                    }
                                    if (aDUTagType != 0) {
                                        aSubDU.setTagType(aDUTagType);
                                    }
                                    if (aNewHeader.indexOf(ASN1Parser._OPTIONAL) != -1) {
                                        aSubDU.setOptional();
                                    }
                                    aDU.add(getFWord(aNewHeader), aSubDU);
                                }
                            }
                        }
                    } else {
                        // Splits the field header from its "{...}" block and leaves the body
                        // starting at "{", so the nested createDU reads that block and leaves the
                        // rest for this loop. From "inner SEQUENCE { a INTEGER }, y BOOLEAN }",
                        // the header is "inner SEQUENCE " and " y BOOLEAN }" remains after the
                        // inner call.
                        aIndex = myTypeBody.indexOf(ASN1Parser.START_BRACE);
                        aHeader = myTypeBody.substring(0, aIndex);
                        myTypeBody = myTypeBody.substring(aIndex);
                        aDU.add(getFWord(aHeader), createDU(aHeader));
                    }
                }
            }
        }
        return aDU;
    }

    //general builders

    /**
     * Removes the most right word of the given string.
     *
     * @param theString the string to work on.
     * @return the string with the most right phrase chopped off.
     */
    private static String removeLToken(String theString) {
        // "Rec ::= INTEGER Next" gives "Rec ::= INTEGER". A string without spaces is returned
        // whole.
        int aIndex = theString.lastIndexOf(ASN1Parser.SPACE);

        if (aIndex != -1) {
            return theString.substring(0, aIndex);
        } else {
            return theString;
        }
    }

    /**
     * Gets the most right word from the given string.
     *
     * @param theString the string to parse.
     * @return a String containing the most right phrase from the given
     * <code>String</code>.
     */
    private static String getLWord(String theString) {
        // "SEQUENCE OF Item" gives "Item"; "x INTEGER(0..7)" gives "INTEGER", since anything from
        // "(" is cut.
        String aToken = theString.trim();
        int aIndex = aToken.lastIndexOf(ASN1Parser.SPACE);

        if (aIndex != -1) {
            aToken = aToken.substring(aIndex + 1);
        }

        aIndex = aToken.indexOf(ASN1Parser.START_PARENTHESIS);
        if (aIndex != -1) {
            aToken = aToken.substring(0, aIndex);
        }
        return aToken;
    }

    /**
     * Gets the most left word from the given string.
     *
     * @param theString the string to get the phrase from.
     * @return the most left phrase.
     */
    private static String getFWord(String theString) {
        // "red(0) OPTIONAL" gives "red".
        String aToken = theString.trim();
        int aIndex = aToken.indexOf(ASN1Parser.SPACE);

        if (aIndex != -1) {
            aToken = aToken.substring(0, aIndex);
        }

        aIndex = aToken.indexOf(ASN1Parser.START_PARENTHESIS);
        if (aIndex != -1) {
            aToken = aToken.substring(0, aIndex);
        }
        return aToken;
    }

    /**
     * Gets the rest of the <code>String</code> without the most left word.
     *
     * @param theString the string from where the most left word has to be chopped
     * off.
     * @return the token with the most left word removed.
     */
    private static String withoutFWord(String theString) {
        // The input is not trimmed first, so a leading space ends an empty first word. A string
        // without spaces comes back unchanged, not empty.
        if (theString.indexOf(ASN1Parser.SPACE) != -1) {
            return theString.substring(theString.indexOf(ASN1Parser.SPACE) + 1).trim();
        } else {
            return theString;
        }
    }

    /**
     * Deletes the notation extension from the give string, that is, covnerts A ::= B
     * to A B.
     *
     * @param theString the String to apply over.
     * @return the modified string.
     */
    private static String removeAssign(String theString) {
        // Only the first "::=" is replaced; 3 is its length.
        if (theString.indexOf(ASN1Parser.ASSIGNMENT) != -1) {
            String lString = theString.substring(0, theString.indexOf(ASN1Parser.ASSIGNMENT));
            String rString = theString.substring(theString.indexOf(ASN1Parser.ASSIGNMENT) + 3);
            return (lString + ASN1Parser.SPACE + rString).trim();
        } else {
            return theString;
        }
    }

    /**
     * Makes assumpions on whether the String starts with IMPLICIT or EXPLICIT key
     * word and if it's case returns it with the key word removed from it,
     * else only returns it.
     *
     * @param theString to modify.
     * @return the change string
     */
    private static String removeImpExpWord(String theString) {
        // The keyword must be followed by a space; the bare word alone is left as it is.
        if (theString.startsWith("IMPLICIT ") || theString.startsWith("EXPLICIT ")) {
            return ASN1Parser.withoutFWord(theString);
        } else {
            return theString;
        }
    }

    /**
     * Removes the " DEFAULT " phrase from a given string. De facto it returns only
     * the part of it that is before the default key word.
     *
     * @param theString the string to apply on.
     * @return the line without the DEFAULT key
     */
    private static String removeDefaultWord(String theString) {
        // "flag BOOLEAN DEFAULT TRUE" becomes "flag BOOLEAN".
        int aIndex = theString.indexOf(" DEFAULT ");
        if (aIndex != -1) {
            return theString.substring(0, aIndex).trim();
        } else {
            return theString;
        }
    }

    /**
     * Retrieves the value between the first occurance of ( and the last
     * occurance of ) in the given string.
     *
     * @param theString to retrieve from
     * @return the value between () as a String
     */
    private static String paramsInBrackets(String theString) {
        // Spans the first "(" to the last ")", so "OCTET STRING (SIZE(1..8))" gives "SIZE(1..8)".
        // With no ")", the rest after "(" is returned.
        int aIndex = theString.indexOf(ASN1Parser.START_PARENTHESIS);
        if (aIndex == -1) {
            return ASN1Parser.EMPTY;
        } else {
            String aParamString = theString.substring(aIndex + 1).trim();
            aIndex = aParamString.lastIndexOf(ASN1Parser.END_PARENTHESIS);
            if (aIndex != -1) {
                aParamString = aParamString.substring(0, aIndex);
            }
            return aParamString.trim();
        }
    }

    /**
     * Receives a String and returns it after removing the value betweeen
     * parenthesis
     *
     * @param theString to modify.
     * @return the changed string.
     */
    private static String removeParamsInBrackets(String theString) {
        int aStart = theString.indexOf(ASN1Parser.START_PARENTHESIS);
        int aEnd = theString.lastIndexOf(ASN1Parser.END_PARENTHESIS);
        if (aStart != -1 && aEnd != -1) {
            return theString.substring(0, aStart) + theString.substring(aEnd + 1);
        } else {
            return theString;
        }
    }


    //tag builders

    /**
     * Formats the information from the supplied String to the appTag format as used in
     * the application. ONLY the app tag information is retrieved from the String.
     * E.g. [APPLICATION 5] -> 5.
     *
     * @param theString to process
     * @return the processed app tag
     */
    private static String getAppTag(String theString) {
        // Uses the first bracket pair and its last word, so "[3]" gives "3".
        int aStart = theString.indexOf(ASN1Parser.START_BRACKET);
        int aEnd = theString.indexOf(ASN1Parser.END_BRACKET);
        String tempString;
        int aSpace;

        if (aStart != -1 && aEnd != -1) {
            tempString = theString.substring(aStart + 1, aEnd).trim();
            aSpace = tempString.lastIndexOf(ASN1Parser.SPACE);
            if (aSpace != -1) {
                tempString = tempString.substring(aSpace + 1);
            }
            return tempString;
        } else {
            return ASN1Parser.EMPTY;
        }
    }

    /**
     * Gets the type of the tag based on the information contained in the given
     * string: 0 universal, 1 application, 2 context specific, 3 private.
     *
     * @param theString to interrogate.
     * @return the int defining the type of the tag.
     */
    private static int getTagType(String theString) {
        String tempString = theString.trim();
        int aResult;

        // Both brackets are required. A tag without a class keyword, such as "[3]", counts as
        // context specific. Keywords are matched anywhere in the header and need a trailing space.
        if (tempString.indexOf(ASN1Parser.START_BRACKET) == -1
                || tempString.indexOf(ASN1Parser.END_BRACKET) == -1) {
            aResult = 0;
        } else {
            if (tempString.indexOf("UNIVERSAL ") != -1) {
                aResult = 0;
            } else if (tempString.indexOf("APPLICATION ") != -1) {
                aResult = 1;
            } else if (tempString.indexOf("PRIVATE ") != -1) {
                aResult = 3;
            } else {
                aResult = 2;
            }
        }
        return aResult;
    }


    //low level ASN type builders

    /**
     * Builds the asn type from the given header by downcasting the ASN1 type definition.
     *
     * @param theHeader to parse for the ASN type
     * @return the initialized ASN type
     */
    private static String getASN1Type(String theHeader) {
        // Keeps the first word plus one more: "OCTET STRING" stays whole, and "INTEGER OPTIONAL"
        // gives "INTEGER".
        String aDUType = getFWord(theHeader);
        String tempHeader = withoutFWord(theHeader);

        String aDUTypeAddon = getFWord(tempHeader);
        tempHeader = withoutFWord(tempHeader);

        // withoutFWord returns a one-word header unchanged, so the repeated word is discarded
        // here.
        if (aDUTypeAddon.compareTo(aDUType) == 0) {
            aDUTypeAddon = ASN1Parser.EMPTY;
        }

        if (aDUTypeAddon.compareToIgnoreCase(ASN1Parser.OPTIONAL) == 0) {
            aDUTypeAddon = ASN1Parser.EMPTY;
        }

        if (aDUTypeAddon.compareToIgnoreCase("OF") == 0) {
            // "SEQUENCE OF Item" stays whole, and "SET OF OCTET STRING" keeps its trailing STRING.
            aDUTypeAddon = "OF " + getFWord(tempHeader);
            tempHeader = withoutFWord(tempHeader);
            if (tempHeader.startsWith("STRING")) {
                aDUTypeAddon += " STRING";
            }
        }
        return (aDUType + ASN1Parser.SPACE + aDUTypeAddon).trim();
    }

    /**
     * Receives a string and returns true if it returns optional or false if not
     *
     * @param theHeader to interrogate
     * @return true if it is optional
     */
    private boolean isOptional(String theHeader) {
        // The leading space is required, so a header that is just "OPTIONAL" is not optional.
        return (theHeader.indexOf(ASN1Parser._OPTIONAL) != -1);
    }
}
