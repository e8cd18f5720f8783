/*
 * Holds a message body as an ordered map of information elements keyed by GTPPIEKey, plus a map of
 * header attributes, and keeps the latest raw or encoded bytes in input. Subclasses fill the maps
 * in init, which the constructor calls once both exist. getInstance with bytes stores those bytes,
 * parses elements from them and then validates. getInstance with a map fills every element from
 * the map, encodes, and then validates.
 */
package cmg.protocols.gtpp.packets;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.gtpattributes.GTPAttribute;
import cmg.protocols.gtpp.gtpie.AbstractGTPInformationElement;
import cmg.protocols.gtpp.gtpie.GTPPIEKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * GTPPacket Model containing map of Information Elements and Headers
 */
public abstract class GTPPacketBase {

    /**
     * The LinkedHashMap order is the order used both for encoding and for map-based population.
     */
    protected Map<GTPPIEKey, AbstractGTPInformationElement> informationElementContainer;
    protected Map<String, GTPAttribute> headerModel;
    /**
     * Holds either the raw bytes given to prepareInstance or the result of the latest encode.
     */
    protected byte[] input;

    public GTPPacketBase() {
        this.informationElementContainer = new LinkedHashMap<GTPPIEKey, AbstractGTPInformationElement>();
        this.headerModel = new LinkedHashMap<String, GTPAttribute>();
        // Runs before the subclass constructor body, so init can rely only on the two maps created
        // above and not on subclass fields.
        this.init();
    }

    protected abstract void init();

    protected void validateIncoming() throws GTPValidationException {

        //validate IEs
        for (Map.Entry<GTPPIEKey, AbstractGTPInformationElement> entry : this.informationElementContainer.entrySet()) {
            AbstractGTPInformationElement ie = entry.getValue();
            // A missing mandatory element fails, while optional elements that were never populated
            // are skipped without validation.
            if (ie.isMandatory() && !ie.isValuePopulated()) {
                throw new GTPValidationException("Mandatory IE Missing.", "Mandatory IE Missing");
            } else if (ie.isValuePopulated()) {
                ie.validate();
            }

        }
    }

    public Map<GTPPIEKey, AbstractGTPInformationElement> getInformationElements() {
        return this.informationElementContainer;
    }

    public byte[] getInputData() {
        return this.input;
    }

    /**
     * Create incoming map of GTPAttributes for existing IEs
     *
     * @param input
     */
    protected void generateIncomingRequestList(byte[] input) throws GTPValidationException {
        int BytesRead = 0;
        int totalBytesRead = 0;

        byte[] inputCopy = Arrays.copyOf(input, input.length);
        while (inputCopy.length > 0) {
            // The loop assumes the unread tail starts with an element's type byte, which holds as
            // long as each populateValues call returns the number of bytes it consumed.
            int ieType = GTPUtil.convertByteToUnsignedInt(inputCopy[0]);
            GTPPIEKey gtppieKey = new GTPPIEKey(ieType, false);
            //If IE is defined
            if (this.informationElementContainer.containsKey(gtppieKey)) {
                AbstractGTPInformationElement ie = this.informationElementContainer.get(gtppieKey);
                //If IE is not repeated
                if (!ie.isValuePopulated()) {
                    BytesRead = ie.populateValues(inputCopy);
                    totalBytesRead += BytesRead;
                    int remainingBytes = input.length - totalBytesRead;
                    inputCopy = new byte[remainingBytes];
                    GTPUtil.moveBytestoArray(input, inputCopy, totalBytesRead, 0, remainingBytes);
                } else {
                    //For Repeated IEs 
                    gtppieKey.setRepeated(true);
                    if (this.informationElementContainer.containsKey(gtppieKey)) {
                        ie = (this.informationElementContainer.get(gtppieKey));
                        if (!ie.isValuePopulated()) {
                            BytesRead = ie.populateValues(inputCopy);
                            totalBytesRead += BytesRead;
                            int remainingBytes = input.length - totalBytesRead;
                            inputCopy = new byte[remainingBytes];
                            GTPUtil.moveBytestoArray(input, inputCopy, totalBytesRead, 0, remainingBytes);
                        } else {
                            // Parsing stops at a third occurrence of a type, at a repeat with no
                            // repeated entry, or at an unknown type below, and the remaining bytes
                            // stay unparsed. For example, types 1,1,1 with both keys defined fill
                            // two entries and then stop. validateIncoming still reports any
                            // mandatory element left empty.
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                break;
            }
        }
    }

    protected void generateIncomingRequestList(Map<String, Object> input) throws GTPValidationException {
        int BytesRead = 0;
        int totalBytesRead = 0;
        // Every element, in container order, pulls its own values from the map before the whole
        // body is encoded into input.
        for (Map.Entry<GTPPIEKey, AbstractGTPInformationElement> entry : this.informationElementContainer.entrySet()) {
            AbstractGTPInformationElement ie = entry.getValue();
            BytesRead = ie.populateValues(input);
            totalBytesRead += BytesRead;
        }
        this.input = this.encode();
    }

    /**
     * Returns incoming IE based on specified Type
     *
     * @param gtppieKey : Key of IE to be retrieved
     * @return :Instance of INFORMATIONELEMENT if found , otherwise NULL
     */
    public AbstractGTPInformationElement getIncomingInformationElementByType(GTPPIEKey gtppieKey) {
        // Returns null when no element was registered under this key.
        AbstractGTPInformationElement ie = this.informationElementContainer.get(gtppieKey);

        return ie;
    }

    public GTPAttribute getIncomingHeaderAttributeByName(String attributeName) {
        return this.headerModel.get(attributeName);
    }

    /**
     * For incoming request manipulation of GTP
     *
     * @param input
     * @throws GTPValidationException
     */
    public void getInstance(byte[] input) throws GTPValidationException {
        this.prepareInstance(input);
    }

    /**
     * For outgoing request manipulation of GTP
     *
     * @param input
     */
    public void getInstance(Map<String, Object> input) throws GTPValidationException {
        this.prepareInstance(input);

    }

    protected void prepareInstance(byte[] input) throws GTPValidationException {

        // The raw bytes are kept as given, so getInputData returns the received body rather than a
        // re-encoding.
        this.input = input;
        //populate Information element value
        this.generateIncomingRequestList(input);
        //After filling up all the values of Information elements validate the values
        this.validateIncoming();

    }

    protected void prepareInstance(Map<String, Object> input) throws GTPValidationException {

        //populate Information element value
        this.generateIncomingRequestList(input);
        //After filling up all the values of Information elements validate the values
        this.validateIncoming();

    }

    public byte[] encode() {
        ByteArrayOutputStream bf = new ByteArrayOutputStream();
        for (Map.Entry<GTPPIEKey, AbstractGTPInformationElement> entry : this.informationElementContainer.entrySet()) {
            AbstractGTPInformationElement ie = entry.getValue();
            // Unpopulated elements are left out, so the output length depends on which elements
            // were filled.
            if (ie.isValuePopulated()) {
                try {
                    bf.write(ie.encode());
                } catch (IOException e) {

                }
            }
        }

        // Storing the result lets a caller that changed an attribute and then called encode read
        // the new bytes through getInputData.
        this.input = bf.toByteArray();
        return input;
    }
}
