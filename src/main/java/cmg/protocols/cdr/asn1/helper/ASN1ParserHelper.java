/*
 * Static helpers that turn a raw ASN.1 field line such as "recordType [0] IMPLICIT INTEGER
 * OPTIONAL" into DataUnit settings, and that build BER identifier and length octets. Field text is
 * split at its first space into name and definition, and keywords, "::=" and bracketed tag numbers
 * are stripped to find the data type name. retrieveAndEncodeIdentifier and retreiveTagNumber read
 * the DataUnit's data type, so that type must be set on the DataUnit before they run. The
 * remaining helpers convert between hex text, longs and bytes, and deep-copy DataUnit collections
 * through getClonedObject.
 */
package cmg.protocols.cdr.asn1.helper;

import cmg.protocols.cdr.asn1.exception.ASN1MetaInfoNotFoundException;
import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asn1.types.factory.ASN1MetaInfo;
import cmg.protocols.cdr.asn1.types.factory.ASN1MetaInfoFactory;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.DataUnit;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ASN1ParserHelper {
    private static final String SPACE = " ";
    private static final String EXPLICIT = "EXPLICIT";
    private static final String IMPLICIT = "IMPLICIT";
    private static final String OPTIONAL = "OPTIONAL";
    private static final String ASSIGNMENT = "::=";

    private static final String TAG_TYPE_PATTERN = "\\[[0-9]+\\]";
    private static final String START_BRACKET = "[";

    /**
     * The flags come from a plain substring search over the whole raw text, the field name
     * included.
     */
    public static void setDUBasicProperty(DataUnit du, String rawFieldProperty) {
        boolean isExplicit = rawFieldProperty.indexOf(EXPLICIT) != -1;
        boolean isOptional = rawFieldProperty.indexOf(OPTIONAL) != -1;
        du.setName(retrieveFieldName(rawFieldProperty));
        du.setExplicit(isExplicit);
        du.setOptional(isOptional);

    }

    /**
     * Returns the text before the first space. The text must contain a space, otherwise
     * substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String retrieveFieldName(String rawFieldProperty) {
        return rawFieldProperty.substring(0, rawFieldProperty.indexOf(SPACE)).trim();
    }

    /**
     * Returns everything after the first space, trimmed, e.g. "msisdn [2] IMPLICIT OCTET STRING"
     * gives "[2] IMPLICIT OCTET STRING". With no space, indexOf gives -1, so the whole string
     * comes back.
     */
    public static String retrieveFieldDefinition(String rawFieldProperty) {
        return rawFieldProperty.substring(rawFieldProperty.indexOf(SPACE) + 1, rawFieldProperty.length()).trim();
    }

    /**
     * Keeps only the first word left after stripping, e.g. "recordType [0] IMPLICIT INTEGER
     * OPTIONAL" gives "INTEGER", while a two-word type such as "OCTET STRING" gives just "OCTET".
     */
    public static String retrieveFieldDataType(String rawFieldProperty) {
        String tempString = removeAllKeyWordsAndSymbols(rawFieldProperty);
        if (tempString.contains(SPACE)) {
            tempString = tempString.substring(0, tempString.indexOf(SPACE));
        }
        return tempString;
    }

    /**
     * Only the definition part, without the field name, is handed to the factory singleton. A
     * not-found result surfaces to callers as a ParserException.
     */
    public static ASN1MetaInfo getASN1MetaInfo(final ASN1Parser asnParser, final String rawDataTypeProperty)
            throws ParserException {
        ASN1MetaInfoFactory factory = ASN1MetaInfoFactory.getFactory();
        try {
            return factory.getASN1MetaInfo(asnParser, retrieveFieldDefinition(rawDataTypeProperty));
        } catch (ASN1MetaInfoNotFoundException mfe) {

            throw new ParserException(mfe);
        }
    }

    /**
     * Takes the last word left after stripping, e.g. "items [5] SEQUENCE OF Item" becomes
     * "SEQUENCE OF Item" and then "Item".
     */
    public static String getTypeForSequenceOfField(String rawFieldProperty) {
        String definitionField = removeAllKeyWordsAndSymbols(rawFieldProperty);
        return definitionField.substring(definitionField.lastIndexOf(SPACE) + 1, definitionField.length()).trim();
    }

    /**
     * Unlike retrieveAndEncodeIdentifier, this searches the whole raw text, name included, for
     * "[". Without a bracket it falls back to the data type's universal tag and returns it as
     * text.
     */
    public static String retreiveTagNumber(DataUnit du, String rawFieldProperty) {
        if (rawFieldProperty.contains(START_BRACKET)) {
            return rawFieldProperty.substring((rawFieldProperty.indexOf(START_BRACKET) + 1),
                    rawFieldProperty.indexOf("]")).trim();
        } else {
            return String.valueOf(du.getDataType().getUniversalTagNumber());
        }

    }

    /**
     * Drops the first word (the field name), then removes every "::=", IMPLICIT, EXPLICIT,
     * OPTIONAL and "[n]" tag. Only the ends are trimmed, so inner double spaces can remain;
     * callers then cut at the first or last space. replaceAll treats its argument as a regex, and
     * none of these keywords contains a regex metacharacter.
     */
    private static String removeAllKeyWordsAndSymbols(String rawFieldProperty) {
        String tempString = rawFieldProperty.trim();
        tempString = tempString.substring(tempString.indexOf(SPACE) + 1, tempString.length()).trim();
        if (tempString.contains(ASSIGNMENT)) {
            tempString = tempString.replaceAll(ASSIGNMENT, "");
        }
        if (tempString.contains(IMPLICIT)) {
            tempString = tempString.replaceAll(IMPLICIT, "");
        }
        if (tempString.contains(EXPLICIT)) {
            tempString = tempString.replaceAll(EXPLICIT, "");
        }
        if (tempString.contains(OPTIONAL)) {
            tempString = tempString.replaceAll(OPTIONAL, "");
        }
        if (tempString.contains(START_BRACKET)) {
            tempString = tempString.replaceAll(TAG_TYPE_PATTERN, "");
        }

        tempString = tempString.trim();
        return tempString;
    }

    /**
     * A bracketed tag selects context-specific class 128 (0x80); otherwise the universal class 0
     * is used with the data type's universal tag. A non-primitive type adds the constructed bit 32
     * (0x20). For example, "[3] IMPLICIT INTEGER" sets tag 3, class 128 and primitive, which later
     * forms 0x83. The bracket content must be decimal digits or parseInt throws
     * NumberFormatException.
     */
    public static void retrieveAndEncodeIdentifier(DataUnit du, String rawFieldProperty) {
        String fieldDefinition = retrieveFieldDefinition(rawFieldProperty);
        int tagNumber;
        if (fieldDefinition.contains(START_BRACKET)) {
            tagNumber = Integer.parseInt(fieldDefinition.substring(fieldDefinition.indexOf(START_BRACKET) + 1,
                    fieldDefinition.indexOf("]")).trim());
            du.setTagNumber(tagNumber);
            du.setASNClass(128);
        } else {
            tagNumber = du.getDataType().getUniversalTagNumber();
            du.setTagNumber(tagNumber);
            du.setASNClass(0);
        }

        if (du.getDataType().isPrimitive()) {
            du.setPCType(0);
        } else {
            du.setPCType(32);
        }

        // Identifier bytes are stored only for types that report canForecastIdentifier; otherwise
        // the DataUnit's identifier is left as it was.
        if (du.getDataType().canForecastIdentifier()) {
            du.setIdentifier(getIdentifier(du));
        }

    }

    /**
     * ORs class, constructed bit and tag number into a single octet, e.g. context tag 3
     * constructed gives 0x80 | 0x20 | 0x03 = 0xA3. A tag number of 31 or more takes the
     * high-tag-number form: 0x1F in the first octet, then the number in base 128 with the top bit
     * set on all but the last octet, e.g. context tag 200 primitive gives 9F 81 48.
     */
    private static byte[] getIdentifier(DataUnit du) {
        int tagNumber = du.getTagNumber();
        if (tagNumber < 31) {
            return new byte[] {(byte) ((du.getASNClass() | du.getPCType() | tagNumber) & 0xFF)};
        }
        int octets = 1;
        // Counts the base-128 digits of the tag number. The loop body is skipped for tags below
        // 128, which leaves a count of one.
        for (int rest = tagNumber >>> 7; rest > 0; rest >>>= 7) {
            octets++;
        }
        byte[] identifier = new byte[octets + 1];
        identifier[0] = (byte) ((du.getASNClass() | du.getPCType() | 0x1F) & 0xFF);
        // Fills digits from the last octet backward, so the lowest seven bits land last and only
        // that octet lacks the 0x80 continuation bit.
        for (int i = octets; i > 0; i--, tagNumber >>>= 7) {
            identifier[i] = (byte) ((tagNumber & 0x7F) | (i == octets ? 0 : 0x80));
        }
        return identifier;
    }

    /**
     * Left-pads odd-length hex with one zero so it fills whole octets, e.g. "abc" becomes "0abc";
     * an empty string is returned unchanged.
     */
    public static String representHexInProperOctet(String hex) {
        if (hex.length() % 2 == 0) {
            return hex;
        } else {
            return "0" + hex;
        }
    }

    /**
     * Takes content as hex text, so its octet count is the character count halved, with an odd
     * character dropped. For example, 20 characters give 10 octets, encoded as "0a". 300
     * characters give 150 octets, hex "96", which is above 0x7F and so comes out as "8196".
     */
    public static String getEncodedLength(String encodedValue) {
        long length = encodedValue.length() / 2;
        String lengthInHex = Long.toHexString(length);
        lengthInHex = representHexInProperOctet(lengthInHex);
        // short form only up to 127, longer lengths need the 0x80 | n prefix
        if (length <= 0x7F) {
            return lengthInHex;
        } else {
            // The count of length octets is the padded hex length halved, e.g. 1000 octets give
            // "03e8", two octets, so the prefix is 0x82.
            int lengthIdentifier = 0x80 | (lengthInHex.length() / 2);
            String lengthIdentifierInHex = representHexInProperOctet(Integer.toHexString(lengthIdentifier & 0xFF));
            return lengthIdentifierInHex + lengthInHex;
        }
    }

    /**
     * Reads two characters per byte, high nibble first, e.g. "0a1b" gives 0A 1B. A null input
     * returns null. The string must have an even length, because the last pair reads charAt(i +
     * 1).
     */
    public static byte[] hextoByte(String hexString) {
        if (hexString == null) {
            return null;
        }

        int len = hexString.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(
                    hexString.charAt(i + 1), 16));

        }

        return data;
    }

    /**
     * BigInteger yields the shortest big-endian two's complement form: 0 gives 00, 127 gives 7F,
     * 128 gives 00 80, and -1 gives FF. This is the content layout of an ASN.1 INTEGER.
     */
    public static byte[] longToByteArray(long value) {
        BigInteger bInt = BigInteger.valueOf(value);
        return bInt.toByteArray();
    }

    /**
     * Builds a new HashMap with the same keys and a getClonedObject copy of each value, so the
     * copies share no DataUnit with the source map.
     */
    public static Map<String, DataUnit> cloneHashMap(Map<String, DataUnit> duMap) {
        Map<String, DataUnit> clonedMap = new HashMap<String, DataUnit>();

        Iterator<Map.Entry<String, DataUnit>> iterator = duMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DataUnit> entry = iterator.next();
            clonedMap.put(entry.getKey(), entry.getValue().getClonedObject());
        }
        return clonedMap;
    }

    /**
     * Copies each element with getClonedObject and keeps list order.
     */
    public static List<DataUnit> cloneArrayList(List<DataUnit> duList) {
        List<DataUnit> clonedList = new ArrayList<DataUnit>();
        for (DataUnit dataUnit : duList) {
            clonedList.add(dataUnit.getClonedObject());
        }
        return clonedList;
    }

    public static byte[] getLength(final byte[] encodedValue) {
        byte[] lengthInbytes = longToByteArray(encodedValue.length);
        // A length of 0 to 127 comes back from BigInteger as one non-negative byte and is returned
        // as the short form.
        if (lengthInbytes.length <= 1) {
            final byte singleByte = lengthInbytes[0];
            if ((singleByte >= 0) && (singleByte <= ((byte) 127))) {
                return lengthInbytes;
            } else {
                byte[] actualLengthArray = new byte[2];
                actualLengthArray[0] = (byte) 129;
                actualLengthArray[1] = singleByte;
                return actualLengthArray;
            }

        } else {
            // Long form: the first octet is 0x80 OR the count of BigInteger bytes, followed by
            // those bytes. For example, 200 gives BigInteger bytes 00 C8, so the result is 82 00
            // C8.
            byte[] actualLengthArray = new byte[lengthInbytes.length + 1];
            int lengthIdentifier = 0x80 | lengthInbytes.length;
            actualLengthArray[0] = (byte) lengthIdentifier;
            System.arraycopy(lengthInbytes, 0, actualLengthArray, 1, lengthInbytes.length);
            return actualLengthArray;
        }
    }
}
