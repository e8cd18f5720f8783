/*
 * Pads a value's string form up to fillSize characters by repeating fillPattern at its start or
 * end. init reads the pattern (CDATA first, then plain text), the target size and the side.
 * execute does the padding, and toJava emits code that rebuilds an equal instance through the
 * setters and applies it to the current resultMap entry.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.stringPad;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import org.w3c.dom.Node;

/**
 * Pads the current value with the pattern from the configuration file. If value in XML file is String it will be fill to
 * FillSize length at FillAt position. If FillAt is not specified then it will be at begin.
 * 
 * Operation returns modified string.
 */
public class StringPad extends AbstractBaseOperation {

    private static final String VALUE_PATTERN_TAG = "Value";

    private static final String FILLAT_TAG = "FillAt";

    private static final String FILLSIZE_TAG = "FillSize";

    private static final String END = "end";

    private String fillPattern;

    private int fillSize;

    public static enum FillOptions {
        Begin, End
    };

    private FillOptions fillAt = FillOptions.Begin;

    public StringPad() {
    }

    @Override
    public void init(Node config) throws InitException {
        super.init(config);
        fillPattern = XMLMethods.getCDataElementValue(VALUE_PATTERN_TAG, config);
        if (fillPattern == null)
            fillPattern = XMLMethods.getElementValue(VALUE_PATTERN_TAG, config);

        fillSize = Integer.parseInt(XMLMethods.getElementValue(FILLSIZE_TAG, config));

        String fillAtValue = XMLMethods.getElementValue(FILLAT_TAG, config);

        // Only the exact lower-case text "end" selects End; any other or missing value keeps the
        // Begin default.
        if (END.equals(fillAtValue))
            fillAt = FillOptions.End;
    }

    @Override
    public Object execute(Object value) throws ExecutionException {
        if (value == null)
            return null;

        // A value already at or beyond fillSize is returned as the original object, not converted
        // to a String.
        int padSize = fillSize - String.valueOf(value).length();
        if (padSize <= 0) {
            return value;
        }

        // An empty pattern can never fill the gap
        if (fillPattern == null || fillPattern.isEmpty()) {
            return value;
        }

        StringBuilder strBuf = new StringBuilder(String.valueOf(value));

        if (fillAt == FillOptions.End) {
            // Whole copies of the pattern are appended while they fit, and then a prefix of the
            // pattern fills the rest. With value "x", pattern "ab" and size 4, the string becomes
            // "xab" and then "xaba".
            while (fillSize > strBuf.length()) {
                int spaceLeft = fillSize - strBuf.length();
                if (spaceLeft >= fillPattern.length()) {
                    strBuf.append(fillPattern);
                } else {
                    strBuf.append(fillPattern.substring(0, spaceLeft));
                }
            }
        } else {
            // Here the same pieces are inserted at index 0, so the partial prefix ends up in
            // front. With value "x", pattern "ab" and size 4, the string becomes "abx" and then
            // "aabx".
            while (fillSize > strBuf.length()) {
                int spaceLeft = fillSize - strBuf.length();
                if (spaceLeft >= fillPattern.length()) {
                    strBuf.insert(0, fillPattern);
                } else {
                    strBuf.insert(0, fillPattern.substring(0, spaceLeft));
                }
            }
        }

        return strBuf.toString();
    }

    public void setPattern(String pattern) {
        this.fillPattern = pattern;
    }

    public void setFillSize(int size) {
        if (size < 0)
            throw new IllegalArgumentException("The filling size cannot be below zero.");

        this.fillSize = size;
    }

    public void setFillAt(FillOptions theFillAt) {
        this.fillAt = theFillAt;
    }

    @Override
    public void toJava(JavaFormatterRenderer ren) {
        // The variable name takes a suffix from the renderer so that several pads rendered into
        // one block can have distinct names.
        String varName = "stringPad_" + ren.nextSuffix();
        ren.println("StringPad " + varName + " = new StringPad();");
        ren.println(varName + ".setPattern(\"" + escape(fillPattern) + "\");");
        ren.println(varName + ".setFillSize(" + fillSize + ");");
        // fillAt.name() yields Begin or End, which match the FillOptions constants referenced in
        // the emitted code.
        ren.println(varName + ".setFillAt(FillOptions." + fillAt.name() + ");");
        // The generated code pads whatever value resultMap holds for paramName at that point and
        // writes the result back under the same key.
        ren.println("resultMap.put(\"" + paramName + "\", " + varName + ".execute(resultMap.get(\""
                + this.paramName + "\")));");
        ren.println("");
    }
}
