package cmg.protocols.dutp.dataunit;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Central class of the DUTP-package, has references to all used DataUnits and
 * provides methods for getting the correct instances of DataUnits.
 */
public final class DUFactory
{
    /**
     * The <code>DUFactory</code> singleton instance.
     */
    private static DUFactory myInstance;

    /**
     * Hashtable containing objects (DataUnit).
     */
    private Map<String, DataUnit> myGlobalHT;

    /**
     * Name of the syntax file to analyse.
     */
    private String myFileName;

    /**
     * Defines the way the ASN1 files are found.
     */
    private int myDefaultMode;

    /**
     * Denotes that the definitions are read from a directory.
     */
    public static final int DEF_FROM_DIR = 0;

    /**
     * Denotes that the definitions are read from a file.
     */
    public static final int DEF_FROM_FILE = 1;

    /**
     * Denotes that the definitions are read from a String.
     */
    public static final int DEF_FROM_STR = 2;

    /**
     * Denotes that the definitions are read from a URL.
     */
    public static final int DEF_FROM_URL = 3;

    /**
     * The directory containing the files for the ASN.1 specifications.
     */
    public static final String ASN1DIR = "asn1/URLSpecList";


    /**
     * Codebase
     */
    private String myCodeBase;

    /**
     * Namespace used for the logger.
     */
    private static final String LOGGER_NAMESPACE = "module.Alarm Management";

    /**
     * Logger used for logging.
     */
    private static Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

    /**
     * Returns the <code>DUFactory</code> singleton instance, either specified by
     * parameters, default.
     *
     * @param theDefMode defines the reading mode for the ASN.1 file.
     * @param theFileName where the ASN.1 is located.
     * @return returns the <code>DUFactory</code> instance.
     */
    public static DUFactory instance(final int theDefMode, final String theFileName) {
        // Later calls do not build a new factory; they only change the mode and file name for
        // parsers created afterwards. ASN1Parser still reuses the spec text it cached first in
        // directory, file and URL modes.
        if (myInstance == null) {
            myInstance = new DUFactory(theDefMode, theFileName);
        } else {
            myInstance.myDefaultMode = theDefMode;
            myInstance.myFileName = theFileName;
        }
        return myInstance;
    }

    /**
     * Returns the <code>DUFactory</code> singleton instance, the default method
     * is the URL mode, file name ./asn1/URLSpecList. If the <code>DUFactory</code>
     * has already been initialized it just returns that instance.
     *
     * @return returns the <code>DUFactory</code> instance.
     */
    public static DUFactory instance() {
        if (myInstance == null) {
            // Resolved against the working directory, so list entries are read relative to
            // "file:./asn1/".
            return instance(DUFactory.DEF_FROM_URL, "file:./"+DUFactory.ASN1DIR);
        } else {
            return myInstance;
        }
    }

    /**
     * Hidden to prevent instantiation from outside.
     *
     * @param theDefMode defines where the ASN1 file is read from.
     * @param theFileName is the name of the file to parse.
     * @see #instance(int, String).
     */
    private DUFactory(final int theDefMode, final String theFileName) {
        myDefaultMode = theDefMode;
        myFileName = theFileName;
        myGlobalHT = new Hashtable<String, DataUnit>();
    }

    /**
     * Returns the requested DataUnit, if its not yet created, new DataUnit instance
     * is made and then returned.
     *
     * @param theName the unique identifier of the DataUnit to retrieve, must correspond
     * to an attribute in a type definition in one of the .asn1 files.
     * @return returns the requested <code>DataUnit</code> object.
     * @exception IOException in case of file IO exception
     */
    public DataUnit dataUnit(String theName) throws IOException {
        // Names without a dot fall under this module. "Mod.Rec" is split at the first dot into
        // module "Mod" and type "Rec". The module only prefixes cache keys; the parser looks the
        // type name up across all loaded text.
        String aModule = "BGwInternal";

        String aName = theName;
        if (aName.indexOf(".") != -1) {
            aModule = aName.substring(0, aName.indexOf("."));
            aName = aName.substring(aName.indexOf(".") + 1);
            aModule = aModule.trim();
            aName = aName.trim();
        }

        DataUnit aDU = null;


        boolean isBasicType = false;
        // See if this is a basic type and return it if is the case.
        for (int i = 0; i < DataUnit.ASN1BTT.length; i++) {
            // Basic types match case-insensitively on column 0, get a new unit built from their
            // row every time, and are never cached.
            if (aName.compareToIgnoreCase(DataUnit.ASN1BTT[i][0]) == 0) {
                aDU = new DataUnit(DataUnit.ASN1BTT[i][1], DataUnit.ASN1BTT[i][0],
                        DataUnit.ASN1BTT[i][0]);
                isBasicType = true;
                break;
            }
        }

        /*
         * Try to avoid re-parsing the ASN1 each time a new tree needs to be created.
         * If not constructed the DataUnit passes through the parser and is put in the
         * HashTable containing all the created DataUnits.
         */
        if (!isBasicType) {
            // ---------- see if the DataUnit to get exists
            if (!myGlobalHT.isEmpty()) {
                if (myGlobalHT.isEmpty() ||
                    myGlobalHT.containsKey(aModule + "." + aName)) {
                    // if exists then get a fresh copy
                    aDU = myGlobalHT.get(aModule + "." + aName).cloneDU();
                } else {
                    // A type that is not found returns null and is not cached, so every later
                    // request parses again.
                    ASN1Parser aParser = new ASN1Parser(myDefaultMode, myFileName, aModule,
                            aName, myGlobalHT, myLogger);
                    aParser.parse();
                    aDU = aParser.getDU();
                    // The parser hands back the same map it was given, now holding any referenced
                    // types it built.
                    myGlobalHT = aParser.globalHT();
                    if (aDU != null) {
                      myGlobalHT.put(aModule + "." + aName, aDU.cloneDU());
                    }
                }
            } else {
                ASN1Parser aParser = new ASN1Parser(myDefaultMode, myFileName, aModule,
                        aName, myGlobalHT, myLogger);
                aParser.parse();
                aDU = aParser.getDU();
                myGlobalHT = aParser.globalHT();
                if (aDU != null) {
                  myGlobalHT.put(aModule + "." + aName, aDU.cloneDU());
                }
            }
        }

        return aDU;
    }

    /**
     * Returns an instance of a <code>DataUnit</code>, whichever type was
     * specified.
     *
     * @param theTypeName Name of the <code>DataUnit</code> to retrieve.
     * @return DataUnit instance of DataUnit <code>theTypeName</code>.
     */
    public DataUnit createDataUnit(String theTypeName) {
      DataUnit aDU = null;

      try {
        // Each call resets the singleton to URL mode with this list. The code base is prefixed
        // directly and is expected to be set beforehand, ending in "/": "file:/app/" gives
        // "file:/app/asn1/URLSpecList".
        aDU = DUFactory.instance(DUFactory.DEF_FROM_URL, myCodeBase + DUFactory.ASN1DIR).
                dataUnit(theTypeName);
      }
      catch (IOException e) {
        // Read failures are logged and null is returned. A type that is not found also yields
        // null, but without a log entry.
        myLogger.severe("A Data Unit (" + theTypeName + ")" +
                " could not be created.\nThis probably means that " +
                "something is wrong with the installation. : " + e);
      }
      return aDU;
    }

  /**
     * Sets the code base for <code>DataUnit</code> definitions.
     *
     * @param theCodeBase code base.
     */
    public void setCodeBase(String theCodeBase) {
      // Read only by createDataUnit.
      myCodeBase = theCodeBase;
    }

}
