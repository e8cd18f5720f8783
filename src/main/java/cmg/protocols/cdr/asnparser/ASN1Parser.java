/*
 * Reads a textual ASN.1 module from the classpath once, at construction, into a map of raw type
 * definitions, then builds DataUnit templates from those definitions when asked. load keeps only
 * lines between BEGIN and END, strips "--" comments, and records, for each "::=" line, its header
 * and the comma-separated members found between braces. parse turns a header and its members into
 * a DataUnit through ASN1ParserHelper and the chosen type's own parser, caches the result, and
 * hands out clones of it rather than the cached instance.
 */
package cmg.protocols.cdr.asnparser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asn1.types.factory.ASN1MetaInfo;
import cmg.runtime.engine.activity.ActivitySetupException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ASN1Parser {
    private static final String ASSIGNMENT = "::=";
    private static final String START_BRACE = "{";
    private static final String END_BRACE = "}";
    private static final String COMMENT = "--";
    private static final String BEGIN = "BEGIN";
    private static final String END = "END";

    public static final String START_PARENTHESIS = "(";
    public static final String END_PARENTHESIS = ")";
    public static final String DOT = ".";
    public static final String SIZE = "SIZE";
    public static final String SPACE = " ";
	public static final String START_BRACKET = "[";
	public static final String END_BRACKET = "]";
    
    /**
     * Raw definitions keyed by the text before the first space of each "::=" line; a later
     * definition with the same key replaces the earlier one.
     */
    private Map<String, ConstructedObject> metaData = new HashMap<String, ConstructedObject>();
    /**
     * Built DataUnit templates keyed by each unit's own name; it starts empty and only parse adds
     * to it.
     */
    private Map<String, DataUnit> basicTypeMap = new HashMap<String, DataUnit>();

    public ASN1Parser(String fileName) throws ActivitySetupException {
        load(fileName);
    }

    private void load(String fileName) throws ActivitySetupException {
        BufferedReader reader = null;
        try {
            // Class.getResourceAsStream resolves a relative name against this class's package and
            // a leading "/" against the classpath root; a missing resource becomes a
            // FileNotFoundException, which is wrapped in ActivitySetupException below.
            InputStream in = getClass().getResourceAsStream(fileName);
            if (in == null) {
                throw new FileNotFoundException(fileName);
            }
            reader = new BufferedReader(new InputStreamReader(in));
            ConstructedObject constructedObject = null;
            String aLine = null;
            String body = "";
            boolean readingHeader = false;
            boolean readingBody = false;
            boolean hasASNDefinitionStarted = false;

            do {
                aLine = reader.readLine();
                if (aLine == null) {
                    break;
                }

                aLine = aLine.trim();
                if (aLine.equals("")) {
                    continue;
                }

                // removing comment
                if (aLine.contains(COMMENT)) {
                    // Everything from the first "--" onward is dropped, so "a INTEGER, -- note"
                    // keeps "a INTEGER, " and a comment-only line is skipped.
                    aLine = aLine.substring(0, aLine.indexOf(COMMENT));
                    if (aLine.equals("")) {
                        continue;
                    }
                }

                if (aLine.startsWith(BEGIN)) {
                    hasASNDefinitionStarted = true;
                    continue;
                }

                // Lines before the BEGIN line are ignored, which skips the module header.
                if (!hasASNDefinitionStarted) {
                    continue;
                }

                // Once BEGIN has been seen, the first line starting with END ends the read, and
                // nothing after it is loaded.
                if (aLine.startsWith(END)) {
                    break;
                }

                if (aLine.indexOf(ASSIGNMENT) != -1) {
                    constructedObject = new ConstructedObject();
                    // The key is the text before the first space, so "CallRecord ::= SEQUENCE {"
                    // is stored under "CallRecord"; the whole line is kept as the header for the
                    // helper to interpret.
                    String type = aLine.substring(0, aLine.indexOf(SPACE)).trim();
                    constructedObject.setHeader(aLine);
                    metaData.put(type, constructedObject);
                    readingHeader = true;
                }

                // The opening brace may sit on the header line or a later one; once it is found,
                // the next raw line is read at once, so text after the brace is not part of the
                // body, and that next line is neither trimmed nor comment-stripped.
                if (readingHeader && aLine.indexOf(START_BRACE) != -1) {
                    readingBody = true;
                    readingHeader = false;
                    aLine = reader.readLine();
                }

                // On the line holding the closing brace, the gathered body is split on commas into
                // member strings; that line's own text is not added, and body is reset for the
                // next definition.
                if (readingBody && aLine.indexOf(END_BRACE) != -1) {
                    readingBody = false;
                    StringTokenizer tokenizer = new StringTokenizer(body, ",");
                    while (tokenizer.hasMoreTokens()) {
                        constructedObject.setField(tokenizer.nextToken().trim());
                    }
                    body = "";
                }

                if (readingBody) {
                    // Body lines are joined with no separator, so "a INTEGER," and "b BOOLEAN"
                    // give "a INTEGER,b BOOLEAN" and later the members "a INTEGER" and "b
                    // BOOLEAN"; members are separated by commas, not by line breaks.
                    body += aLine;
                }

            } while (aLine != null);
            reader.close();
        } catch (FileNotFoundException e) {
            throw new ActivitySetupException(e);
        } catch (IOException e) {
            throw new ActivitySetupException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * myTypeName must be defined in the loaded file. Every call returns a clone of the cached
     * instance.
     */
    public DataUnit parse(String myTypeName) throws ParserException {
        // A type built before is served from the cache as a fresh clone.
        if (basicTypeMap.containsKey(myTypeName)) {
            return getClonedDU(myTypeName);
        }

        // The stored header selects the data type and its parser, and that parser fills the unit
        // from the definition's member strings.
        ConstructedObject constructedObject = metaData.get(myTypeName);
        ASN1MetaInfo metaInfo = ASN1ParserHelper.getASN1MetaInfo(this, constructedObject.getHeader());

        DataUnit du = new DataUnit();
        du.setDataType(metaInfo.getDataType());
        ASN1ParserHelper.setDUBasicProperty(du, constructedObject.getHeader());

        metaInfo.getDataTypeParser().parse(du, constructedObject);
        // The identifier is a single byte, the universal identifier of the chosen data type.
        du.setIdentifier(new byte[] {du.getDataType().getUniversalIdentifier()});

        // The template is cached under the unit's own name, not under myTypeName, so a later call
        // reaches the cache only when the two match; the caller always gets a clone.
        basicTypeMap.put(du.getName(), du);
        return du.getClonedObject();
    }

    /**
     * Returns a clone of a built template, or null when no template exists under that name.
     */
    public DataUnit getClonedDU(String duType) {
        if (basicTypeMap.containsKey(duType)) {
            DataUnit du = basicTypeMap.get(duType);
            return du.getClonedObject();
        } else {
            return null;
        }
    }
    
    /**
     * Looks only at built templates, not at definitions loaded from the file, so it stays false
     * for a type until parse has built it.
     */
    public boolean isDataTypeAvailable(String duType) {
    	return basicTypeMap.containsKey(duType);
    }

}
