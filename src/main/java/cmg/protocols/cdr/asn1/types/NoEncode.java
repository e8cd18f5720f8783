/*
 * Field whose parameter already holds the content octets as hex text. populateValues stores that
 * text as is (validate accepts anything) and marks it populated, and doEncode turns the hex digits
 * into bytes without any further encoding.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.DataUnit;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public class NoEncode extends AbstractASN1DataType {
    /**
     * Hex text with two characters per byte.
     */
    private String value;

    @Override
    public String getASN1Name() {
        return "NOENCODE";
    }

    @Override
    public int getUniversalTagNumber() {
        return -1;
    }

    @Override
    public boolean canForecastIdentifier() {
        return true;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // Stores the argument's text form, which doEncode will read as hex.
        this.value = value.toString();
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public void populateValues(MapEvent mapEvent, DataUnit du) throws ParameterNotSetException,
            InvalidParameterValueException {
        // The parameter must be a String, or the cast throws ClassCastException.
        final String encodedValue = (String) mapEvent.getParameter(du.getSequenceNoSupportedName());
        if (encodedValue != null) {
            validate(encodedValue);
            this.value = encodedValue;
            isValuePopulated = true;
        } else {
            if (!du.isOptional()) {
                throw new ParameterNotSetException(": Manadatory parameter not set");
            }

        }
    }

    /*
     * as no particular pattern has to be validated on the octet string
     */
    @Override
    public void validate(Object fieldValue) {
        // if required a defined pattern could be validated on the string
    }

    @Override
    public Object getClonedObject() throws CloningException {
        // The copy is empty and unpopulated; no value is carried over.
        return new NoEncode();
    }

    @Override
    protected byte[] doEncode() {
        // For example, "0a1b" gives 0A 1B. An odd-length value makes hextoByte read past the last
        // character and throw.
        return ASN1ParserHelper.hextoByte(this.value);
    }

    @Override
    public byte getUniversalIdentifier() {
        return (byte) 0xa0;
    }

}
