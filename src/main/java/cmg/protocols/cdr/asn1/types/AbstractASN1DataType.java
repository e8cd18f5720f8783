/*
 * Base class for the ASN.1 type nodes held by DataUnits. Subclasses supply the name, universal
 * tag, primitive flag, population from a MapEvent and the content bytes. encode() returns content
 * only when isValuePopulated is set, which the subclasses' populateValues do. Type-specific
 * setters and getters (range, enumeration entries, choice alternatives, sequence-of settings,
 * fields) throw UnsupportedOperationException here, so a call succeeds only on a subclass that
 * overrides it.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.asn1.exception.EncodingException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asnparser.DataUnit;
import cmg.protocols.cdr.cloner.ICloneable;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractASN1DataType implements ICloneable {

    /**
     * Starts false; populateValues or setValueAsPopulated sets it. The clones shown start
     * unpopulated.
     */
    protected boolean isValuePopulated;

    // common methods for all the types
    abstract public String getASN1Name();

    abstract public int getUniversalTagNumber();

    abstract public boolean canForecastIdentifier();

    /**
     * Contract: throw InvalidParameterValueException when a candidate value is not acceptable for
     * this type.
     */
    abstract public void validate(Object fieldValue) throws InvalidParameterValueException;

    abstract public boolean isPrimitive();

    abstract public void populateValues(final MapEvent mapEvent, DataUnit du) throws ParameterNotSetException,
            InvalidParameterValueException;

    /**
     * Called only from encode(), and only after a value has been populated.
     */
    abstract protected byte[] doEncode() throws EncodingException;

    abstract public byte getUniversalIdentifier();

    // Methods common only for integer type
    public int getType() {
        // ASN1Integer overrides only setMinValue and setMaxValue from this group, so its
        // getMinValue and getMaxValue still reach these throwing versions.
        throw new UnsupportedOperationException();

    }

    public void setType(int type) {
        throw new UnsupportedOperationException();
    }

    public int getCount() {
        throw new UnsupportedOperationException();
    }

    public long getMinValue() {
        throw new UnsupportedOperationException();
    }

    public void setMinValue(long value) {
        throw new UnsupportedOperationException();
    }

    public long getMaxValue() {
        throw new UnsupportedOperationException();
    }

    public void setMaxValue(long value) {
        throw new UnsupportedOperationException();
    }

    // Methods common only for Sequence of type
    public void setFixedSize(boolean hasFixedSize) {
        throw new UnsupportedOperationException();

    }

    public String getSequenceOfType() {
        throw new UnsupportedOperationException();
    }

    public void setSequenceOfType(String sequenceOfType) {
        throw new UnsupportedOperationException();
    }

    public void setEnumerationField(String enumerationField, String tagNumber) {
        throw new UnsupportedOperationException();
    }

    public void setChoiceDataUnit(String tagNumber, DataUnit du) {
        throw new UnsupportedOperationException();
    }

    public void setSequenceOfReferenceDU(DataUnit du) {
        throw new UnsupportedOperationException();
    }

    // unsupported consistent methods
    public Object getValue() {
        // Choice overrides neither getValue nor setValue, so these throwing defaults apply to it.
        throw new UnsupportedOperationException();
    }

    // unsupported consistent methods
    public void setValue(Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * An unpopulated node yields an empty array, so an absent optional field adds no bytes, and
     * doEncode is not reached for it.
     */
    public byte[] encode() throws EncodingException {
        if (isValuePopulated) {
            return doEncode();
        } else {
            return new byte[0];
        }

    }

    public boolean isValuePopulated() {
        return isValuePopulated;
    }

    /**
     * The setValue overrides shown do not touch the flag, so a value stored that way is encoded
     * only after this is called with true.
     */
    public void setValueAsPopulated(boolean isValuePopulated) {
        this.isValuePopulated = isValuePopulated;
    }

    public void setField(DataUnit du) {
        throw new UnsupportedOperationException();
    }

    public List<DataUnit> getFields() {
        // Returns a new empty list on each call, so leaf types look like containers without
        // children; changing the list affects nothing.
        return new ArrayList<DataUnit>();
    }

    public void replaceFields(List<DataUnit> list) {

    }

}
