/*
 * INTEGER leaf type with an inclusive range [minValue, maxValue]. populateValues accepts a String
 * or Number parameter, range-checks it through validate, then stores it and marks it populated.
 * doEncode emits the shortest two's complement bytes through ASN1ParserHelper.longToByteArray.
 * Clones copy the bounds but not the value.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.DataUnit;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public class ASN1Integer extends AbstractASN1DataType {

    private long value;
    /**
     * Both bounds start at 0, so until they are set only the value 0 passes validate.
     */
    private long minValue;
    private long maxValue;

    @Override
    public void setMaxValue(long value) {
        maxValue = value;
    }

    @Override
    public void setMinValue(long value) {
        minValue = value;
    }

    @Override
    public String getASN1Name() {
        return "INTEGER";
    }

    @Override
    public int getUniversalTagNumber() {
        return 2;
    }

    @Override
    public void validate(Object fieldValue) throws InvalidParameterValueException {
        // The argument must be a Long (an autoboxed long works). Both ends are inclusive, e.g.
        // with bounds 0 and 255, 255 passes and 256 is rejected.
        long tempValue = (Long) fieldValue;
        if (tempValue < minValue || tempValue > maxValue) {
            throw new InvalidParameterValueException(": Invalid value [" + fieldValue + "] set.");
        }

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
        this.value = (Long) value;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public void populateValues(MapEvent mapEvent, DataUnit du) throws ParameterNotSetException,
            InvalidParameterValueException {
        Object fieldValue = mapEvent.getParameter(du.getSequenceNoSupportedName());
        if (fieldValue != null) {
            try {
                long tempValue;
                // Text goes through Long.parseLong, and a parse failure is caught below. A Number
                // is narrowed with longValue, so 3.7 becomes 3 before the range check.
                if (fieldValue instanceof String) {
                    tempValue = Long.parseLong((String) fieldValue);
                } else if (fieldValue instanceof Number) {
                    tempValue = ((Number) fieldValue).longValue();
                } else {
                    // Any other parameter type is rejected here; this exception is not caught by
                    // the NumberFormatException handler, so it reaches the caller directly.
                    throw new InvalidParameterValueException(": Invalid value [" + fieldValue + "] set.");
                }
                validate(tempValue);
                this.value = tempValue;
                isValuePopulated = true;
            } catch (NumberFormatException nfe) {
                // The parse failure is kept as the cause of the thrown exception.
                throw new InvalidParameterValueException(": Invalid value [" + fieldValue + "] set.", nfe);
            }

        } else if (!du.isOptional()) {
            throw new ParameterNotSetException(": Mandatory Parameter not set.");
        }

    }

    @Override
    public Object getClonedObject() throws CloningException {
        ASN1Integer object = new ASN1Integer();
        object.maxValue = this.maxValue;
        object.minValue = this.minValue;
        return object;
    }

    @Override
    protected byte[] doEncode() {
        // For example, 300 encodes as 01 2C and 128 as 00 80.
        return ASN1ParserHelper.longToByteArray(value);
    }

    @Override
    public byte getUniversalIdentifier() {
        return 0x02;
    }

}
