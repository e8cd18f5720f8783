/*
 * Produces a random string of a configured length from a configured set of characters, using
 * SecureRandom. init reads the set from the Characters CDATA element and the length from Length.
 * execute ignores its input and calls generateString, which generated code can also reach through
 * the two setters.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.stringGenerator;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.security.SecureRandom;
import java.util.Random;

import org.w3c.dom.Node;

public class StringGenerator extends AbstractBaseOperation {

    private final Random rand = new SecureRandom();

    private static final String CHARACTERS_PATTERN_TAG = "Characters";

    private static final String TAG_LENGTH = "Length";

    private String charactersPattern = "";

    private int stringLength = 0;

    public StringGenerator() {
    }

    @Override
    public void init(Node config) throws InitException {
        super.init(config);
        charactersPattern = XMLMethods.getCDataElementValue(CHARACTERS_PATTERN_TAG, config);
        if (charactersPattern == null)
            charactersPattern = "";

        // Integer.parseInt throws NumberFormatException if Length is missing or not a number.
        stringLength = Integer.parseInt(XMLMethods.getElementValue(TAG_LENGTH, config));

    }

    @Override
    public Object execute(Object value) throws ExecutionException {
        return generateString();
    }

    public String generateString() {
        StringBuilder password = new StringBuilder("");
        // Returning here keeps nextInt from being called with a bound of zero, which it rejects.
        if (charactersPattern.length() == 0)
            return "";
        int passwordKey = charactersPattern.length();
        // Each position takes an index chosen uniformly in [0, length), so a character repeated in
        // the pattern is drawn more often. With pattern "ab" and length 3, a result could be
        // "bab". A zero or negative length yields an empty string.
        for (int i = 0; i < stringLength; i++) {
            int number = rand.nextInt(passwordKey);
            char character = charactersPattern.charAt(number);
            password.append(character);
        }

        return password.toString();
    }

    public void setPattern(String pattern) {
        this.charactersPattern = pattern;
    }

    public void setStringLength(int length) {
        this.stringLength = length;
    }

    @Override
    public void toJava(JavaFormatterRenderer ren) {
        // The emitted code builds a new generator in an instance initializer, so a fresh string is
        // drawn each time the generated code runs.
        ren.println("resultMap.put(\"" + paramName + "\", new StringGenerator() {{ setPattern(\"" + escape(charactersPattern)
                + "\"); setStringLength(" + stringLength + "); }}.generateString());");
    }

}
