/*
 * CHOICE type whose alternatives are DataUnits keyed by tag-number strings, registered through
 * setChoiceDataUnit before population. populateValues reads the field's ".type" parameter to
 * select an alternative, checks that it is registered, marks this node populated and populates
 * that alternative. doEncode returns the selected alternative's encoding, and
 * getUniversalIdentifier builds a constructed context-specific octet from the selected tag number.
 * Clones deep-copy the alternatives but start with no selection.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.EncodingException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.DataUnit;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.HashMap;
import java.util.Map;

public class Choice extends AbstractASN1DataType {

    private final String REQUIRED_SUFFIX = ".type";

    /**
     * Lookup is by exact string, so "1" and "01" are different keys.
     */
    private Map<String, DataUnit> choiceDataUnitsMap;

    // this tag will be populated at the time of populating parameters.
    private String type;

    public Choice() {
        choiceDataUnitsMap = new HashMap<String, DataUnit>();
    }

    @Override
    public String getASN1Name() {
        return "CHOICE";
    }

    @Override
    public int getUniversalTagNumber() {
        return -9;
    }

    /*
     * registers the data unit that is selected when the type parameter equals
     * tagNumber.
     */
    @Override
    public void setChoiceDataUnit(String tagNumber, DataUnit du) {
        choiceDataUnitsMap.put(tagNumber, du);
    }

    @Override
    public boolean canForecastIdentifier() {
        return true;
    }

    @Override
    public boolean isPrimitive() {
        return false;
    }

    @Override
    public void populateValues(MapEvent mapEvent, DataUnit du) throws ParameterNotSetException,
            InvalidParameterValueException {
        // The key is the field name plus ".type", e.g. "location.type". Each call overwrites type,
        // including with null when the parameter is absent.
        this.type = (String) mapEvent.getParameter(du.getSequenceNoSupportedName() + REQUIRED_SUFFIX);
        if (type != null) {
            validate(type);

            final DataUnit subDU = choiceDataUnitsMap.get(type);
            // although it is optional,the value present means , it should be
            // populated.
            isValuePopulated = true;
            // validate has already confirmed that the key is registered, so the lookup finds the
            // stored alternative. Its own population errors propagate unchanged.
            subDU.populateValues(mapEvent);
        } else {
            if (!du.isOptional()) {
                throw new ParameterNotSetException(": Manadatory parameter not set");
            }
        }

    }

    @Override
    public void validate(Object fieldValue) throws InvalidParameterValueException {
        if (!choiceDataUnitsMap.containsKey(fieldValue)) {
            throw new InvalidParameterValueException(": Invalid type value [" + fieldValue + "] set.");
        }
    }

    @Override
    public Object getClonedObject() throws CloningException {
        Choice object = new Choice();
        // Alternatives are deep-copied through cloneHashMap; the selected type is not copied, so
        // the clone is unselected and unpopulated.
        object.choiceDataUnitsMap = ASN1ParserHelper.cloneHashMap(this.choiceDataUnitsMap);
        return object;
    }

    @Override
    protected byte[] doEncode() throws EncodingException {
        // type is set here because encode() calls this only when populated, and population happens
        // only with a non-null type.
        DataUnit du = choiceDataUnitsMap.get(this.type);
        return du.encode();
    }

    @Override
    public byte getUniversalIdentifier() {
        if (type == null) {
            return -1;
        }
        // For example, type "3" gives 0xA0 | 3 = 0xA3. type must be decimal digits, or parseInt
        // throws NumberFormatException.
        return (byte) (0xa0 | Integer.parseInt(type));
    }
}
