/*
 * Represents one ASN.1 element: its name, tag settings, optional and explicit flags, and an
 * AbstractASN1DataType that holds the value and any child units. Values are filled from a MapEvent
 * through populateValues, and encode then writes identifier, length and value, taking the value
 * bytes from the data type and the length bytes from ASN1ParserHelper. Field access delegates to
 * the data type, so setDataType must come first. getClonedObject gives each caller its own copy of
 * a template built by ASN1Parser.
 */
package cmg.protocols.cdr.asnparser;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.EncodingException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asn1.types.AbstractASN1DataType;
import cmg.protocols.cdr.asn1.types.Choice;
import cmg.protocols.cdr.asn1.types.NoEncode;
import cmg.protocols.cdr.cloner.ICloneable;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class DataUnit implements ICloneable {
    /**
     * Class bits of a BER identifier octet, held in its top two bits.
     */
    public static final int CLASS_UNIVERSAL = 0x00;
    public static final int CLASS_APPLICATION = 0x40;
    public static final int CLASS_CONTEXT_SPECIFIC = 0x80;
    public static final int CLASS_PRIVATE = 0xC0;

    /**
     * The constructed flag is bit 6 (0x20) of the identifier octet; primitive leaves it clear.
     */
    public static final int PC_TYPE_PRIMITIVE = 0x00;
    public static final int PC_TYPE_CONSTRUCTED = 0x20;

    private AbstractASN1DataType dataType;
    private String name;

    private boolean isOptional;
    private boolean isExplicit;

    private int tagNumber;
    private int asnClass;
    private int pcType;

    /**
     * Empty means getSequenceNoSupportedName adds no suffix.
     */
    private String sequenceNumber = "";
    /**
     * Until setIdentifier runs, the identifier is one zero byte.
     */
    private byte[] identifier = new byte[1];

    public void setIdentifier(byte[] identifier) {
        this.identifier = identifier;
    }

    /**
     * Appends the sequence number after an underscore, so name "rec" with sequence "2" gives
     * "rec_2", while an empty sequence gives just "rec".
     */
    public String getSequenceNoSupportedName() {
        if (sequenceNumber.equals("")) {
            return name;
        }
        return name + "_" + sequenceNumber;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNumber = sequenceNo;
    }

    public String getSequenceNo() {
        return this.sequenceNumber;
    }

    public DataUnit() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }

    public boolean isExplicit() {
        return isExplicit;
    }

    public void setExplicit(boolean isExplicit) {
        this.isExplicit = isExplicit;
    }

    public AbstractASN1DataType getDataType() {
        return dataType;
    }

    public void setDataType(AbstractASN1DataType dataType) {
        this.dataType = dataType;
    }

    public List<DataUnit> getAllFields() {
        return dataType.getFields();
    }

    public void setField(DataUnit du) {
        dataType.setField(du);
    }

    public void replaceAllFields(List<DataUnit> fields) {
        dataType.replaceFields(fields);
    }

    public void setTagNumber(int tagNumber) {
        this.tagNumber = tagNumber;
    }

    public int getTagNumber() {
        return tagNumber;
    }

    public void setASNClass(int asnClass) {
        this.asnClass = asnClass;
    }

    public int getASNClass() {
        return asnClass;
    }

    public void setPCType(int pcType) {
        this.pcType = pcType;
    }

    public int getPCType() {
        return pcType;
    }

    /**
     * Failures are rethrown with "." and this unit's name in front of the message, so "missing"
     * raised in unit "rec" reads ".rec missing"; only the message of the first exception is kept.
     */
    public void populateValues(MapEvent mapEvent) throws ParameterNotSetException, InvalidParameterValueException {
        try {
            dataType.populateValues(mapEvent, this);
        } catch (ParameterNotSetException e) {
            throw new ParameterNotSetException("." + getName() + " " + e.getMessage());
        } catch (InvalidParameterValueException e) {
            throw new InvalidParameterValueException("." + getName() + " " + e.getMessage());
        }
    }

    public byte[] encode() throws EncodingException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // An unpopulated value encodes to an empty array, so this unit contributes no identifier,
        // length or value.
        if (dataType.isValuePopulated()) {
            try {
                byte[] encodedValue = dataType.encode();
                // NoEncode types emit their value bytes as they are, with no identifier or length.
                if (dataType instanceof NoEncode) {
                    return encodedValue;
                }
                // An explicit tag first wraps the value in the data type's universal identifier
                // and its length; this unit's identifier and length then cover that whole block,
                // e.g. a 2-byte value becomes universal tag, length and the 2 bytes, all inside
                // the outer tag and length. Choice values are not wrapped this way.
                if (isExplicit() && !(dataType instanceof Choice)) {
                    os.write(dataType.getUniversalIdentifier());
                    os.write(ASN1ParserHelper.getLength(encodedValue));
                    os.write(encodedValue);
                    encodedValue = os.toByteArray();
                    os.reset();
                }
                // The length is computed from the final value bytes, after any explicit wrapping.
                byte[] length = ASN1ParserHelper.getLength(encodedValue);
                os.write(identifier);
                os.write(length);
                os.write(encodedValue);
            } catch (IOException ioe) {
                throw new EncodingException(ioe);
            }
            return os.toByteArray();
        } else {
            return new byte[0]; // not to encode
        }
    }

    @Override
    public DataUnit getClonedObject() throws CloningException {
        DataUnit du = new DataUnit();
        du.asnClass = this.asnClass;
        du.isExplicit = this.isExplicit;
        du.isOptional = this.isOptional;
        du.name = this.name;
        du.pcType = this.pcType;
        du.sequenceNumber = this.sequenceNumber;
        du.tagNumber = this.tagNumber;
        du.dataType = (AbstractASN1DataType) this.dataType.getClonedObject();
        du.identifier = this.identifier;
        return du;
    }

}
