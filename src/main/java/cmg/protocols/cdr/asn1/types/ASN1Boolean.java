/*
 * BOOLEAN leaf type. populateValues reads the field's parameter as text, parses it with
 * Boolean.parseBoolean and marks the value populated; doEncode then emits one content octet, FF
 * for true or 00 for false.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asnparser.DataUnit;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public class ASN1Boolean extends AbstractASN1DataType {

    private static final String ASN_NAME = "BOOLEAN";
    private boolean value;

    @Override
    public String getASN1Name() {
        return ASN_NAME;
    }

    @Override
    public int getUniversalTagNumber() {
        return 1;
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
        // The argument is unboxed from Boolean, so a null argument throws NullPointerException.
        this.value = (Boolean) value;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public void populateValues(MapEvent mapEvent, DataUnit du) throws ParameterNotSetException {
        // The parameter is looked up under the DataUnit's sequence-no-supported name and must be a
        // String, or the cast throws ClassCastException. parseBoolean gives true only for "true"
        // in any letter case; any other text, such as "yes", gives false.
        String fieldValue = (String) mapEvent.getParameter(du.getSequenceNoSupportedName());
        if (fieldValue != null) {
            final boolean tempValue = Boolean.parseBoolean(fieldValue);
            validate(tempValue);
            this.value = tempValue;
            // Without this flag encode() returns an empty array, which is also the result for an
            // absent optional field.
            isValuePopulated = true;
        } else if (!du.isOptional()) {
            throw new ParameterNotSetException(": Mandatory Parameter not set.");
        }
    }

    @Override
    public void validate(Object fieldValue) {

    }

    @Override
    public Object getClonedObject() throws CloningException {
        // The copy starts with value false and is unpopulated; nothing is carried over from this
        // instance.
        return new ASN1Boolean();
    }

    @Override
    protected byte[] doEncode() {
        byte[] encodedValue = new byte[1];
        if (value) {
            encodedValue[0] = (byte) 0xFF;
        } else {
            encodedValue[0] = 0;
        }
        return encodedValue;
    }

    @Override
    public byte getUniversalIdentifier() {
        // 0x01 is the universal class, primitive, tag 1 octet, matching getUniversalTagNumber.
        return 0x01;
    }
}
