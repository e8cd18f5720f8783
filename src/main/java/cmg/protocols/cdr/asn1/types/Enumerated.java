/*
 * ENUMERATED type that maps symbolic names to numeric strings registered through
 * setEnumerationField. populateValues accepts only a registered name and stores its mapped number,
 * which doEncode renders as the shortest two's complement bytes. Clones share the same name map
 * with the original.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.DataUnit;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.HashMap;
import java.util.Map;

public class Enumerated extends AbstractASN1DataType {

    /**
     * Maps an enumeration name to its number as text, e.g. "active" to "1".
     */
    private Map<String, String> enumField;
    private String value;

    public Enumerated() {
        enumField = new HashMap<String, String>();
    }

    @Override
    public String getASN1Name() {
        return "ENUMERATED";
    }

    @Override
    public int getUniversalTagNumber() {
        return 10;
    }

    @Override
    public void setEnumerationField(String enumerationField, String tagNumber) {
        enumField.put(enumerationField, tagNumber);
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
        // Stores the argument's text form; doEncode later parses it with Long.parseLong, so it
        // must be numeric.
        this.value = value.toString();
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public void populateValues(MapEvent mapEvent, DataUnit du) throws ParameterNotSetException,
            InvalidParameterValueException {
        final String selectedEnum = (String) mapEvent.getParameter(du.getSequenceNoSupportedName());
        if (selectedEnum != null) {
            validate(selectedEnum);
            // Stores the mapped number, not the name, e.g. "active" becomes "1", which encodes as
            // 01.
            this.value = enumField.get(selectedEnum);
            isValuePopulated = true;
        } else {
            if (!du.isOptional()) {
                throw new ParameterNotSetException(": Manadatory parameter not set");
            }

        }
    }

    @Override
    public void validate(Object fieldValue) throws InvalidParameterValueException {
        if (!enumField.containsKey(fieldValue)) {
            throw new InvalidParameterValueException(": Invalid value [" + fieldValue + "] set.");
        }

    }

    @Override
    public Object getClonedObject() throws CloningException {
        Enumerated object = new Enumerated();
        // The map reference is shared, so a setEnumerationField call on either object is seen by
        // both.
        object.enumField = this.enumField;
        return object;
    }

    @Override
    protected byte[] doEncode() {
        // Throws NumberFormatException if the stored value is not a decimal number.
        return ASN1ParserHelper.longToByteArray(Long.parseLong(value));

    }

    @Override
    public byte getUniversalIdentifier() {
        return (byte) 0x0a;
    }

}
