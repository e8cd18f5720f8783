/*
 * Converts a grouped service list between map-event parameters and its binary form. The binary
 * form is a count field followed by that many pairs, each a length field and then an ID of that
 * many bytes. childConstruct builds the bytes from a map event. validate walks the bytes and
 * checks each field with its child attribute, and parseElement walks them the same way while
 * collecting the fields into a new map event. All three rely on the child order set in the
 * constructor: count at index 0, length at 1, ID at 2.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.GTPUtil;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPElementRepository;
import ericsson.services.mms.gtp.quota.QMPValidationException;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class QMPServiceList extends QMPGroupedBaseAttribute {

    @Override
    protected byte[] childConstruct(MapEvent event) throws QMPValidationException, IllegalTypeFormatException {
        // Starts empty, so a count of zero yields only the encoded count field; each loop pass
        // appends one length-and-ID pair.
        byte[] response = new byte[0];
        // Get Service List Count
        String serviceListCount = (String) event.getParameter(getName() + "_" + childAttributes.get(0).getName());
        // Keys are the group name and a child name joined with underscores; a missing count stops
        // encoding with a validation error.
        if (serviceListCount == null) {
            throw new QMPValidationException("Node " + childAttributes.get(0).getName() + " in " + getName()
                    + " not found in the Map Event.");
        }
        // A non-numeric count makes parseInt throw NumberFormatException, which is not caught
        // here.
        int serviceListLength = Integer.parseInt(serviceListCount);
        // Entries are numbered from 1, so a count of "2" reads the length and ID keys ending in _1
        // and _2, and both keys must exist for every index.
        for (int i = 1; i <= serviceListLength; i++) {
            String length_name = getName() + "_" + childAttributes.get(1).getName() + "_" + i;
            String id_name = getName() + "_" + childAttributes.get(2).getName() + "_" + i;

            if (!event.containsKey(length_name) || !event.containsKey(id_name))
                throw new QMPValidationException("Node " + childAttributes.get(1).getName() + " or "
                        + childAttributes.get(2).getName() + " in " + getName() + " not found in the Map Event.");

            String currentResponseLength = (String) event.getParameter(length_name);
            byte[] currentLengthArray = GTPUtil.constructResponseBytes(childAttributes.get(1), currentResponseLength);
            // Reads the first two encoded length bytes as a big-endian number: bytes 0x01 0x02
            // give 256 * 1 + 2 = 258.
            int traveseLength = 256 * (currentLengthArray[0] & 0xFF) + (currentLengthArray[1] & 0xFF);

            String currentResponseID = (String) event.getParameter(id_name);
            // Keeps only the first traveseLength characters of the ID and turns them into bytes
            // with the platform default charset.
            byte[] currentIDArray = currentResponseID.substring(0, traveseLength).getBytes();

            // Each pass allocates a buffer for the bytes so far plus the new pair and copies
            // everything in, so entries stay in index order.
            ByteBuffer responseArray = ByteBuffer
                    .allocate(response.length + currentLengthArray.length + currentIDArray.length);
            responseArray.put(response);
            responseArray.put(currentLengthArray);
            responseArray.put(currentIDArray);
            response = responseArray.array();
        }

        // The count field is encoded after the entries but is placed first in the returned bytes.
        byte[] serviListCountBytes = GTPUtil.constructResponseBytes(childAttributes.get(0), serviceListCount);
        ByteBuffer responseArr = ByteBuffer.allocate(serviListCountBytes.length + response.length);
        responseArr.put(serviListCountBytes);
        responseArr.put(response);

        return responseArr.array();

    }

    public QMPServiceList() {
        super("ServiceList", 25, 0);

        // Fills childAttributes from QMPElementRepository in the fixed order that every index into
        // childAttributes in this class depends on.
        childAttributes = new ArrayList<>();
        childAttributes.add(QMPElementRepository.getAttribute("ServiceListIDCount"));
        childAttributes.add(QMPElementRepository.getAttribute("ServiceListLength"));
        childAttributes.add(QMPElementRepository.getAttribute("ServiceID"));
    }

    @Override
    public void validate(QMPElement element) throws QMPValidationException {
        int i = 0;
        try {
            int startpos = 0;
            int destart = 0;
            QMPElement tempElement = null;
            // The count field is read at its attribute's maximum length from offset 0; startpos
            // then moves past each field so the next read starts where the last one ended.
            byte[] childBytes = new byte[childAttributes.get(0).getMaxLength()];

            GTPUtil.moveBytestoArray(element.getBytes(), childBytes, startpos, destart, childBytes.length);
            tempElement = new QMPElement(childAttributes.get(0), childBytes);
            // i is still 0 here, so this validates the count field with the count attribute.
            childAttributes.get(i).validate(tempElement);
            int size = tempElement.getIntValue();
            startpos = startpos + childBytes.length;

            for (i = 0; i < size; i++) {
                childBytes = new byte[childAttributes.get(1).getMaxLength()];
                GTPUtil.moveBytestoArray(element.getBytes(), childBytes, startpos, destart, childBytes.length);
                tempElement = new QMPElement(childAttributes.get(1), childBytes);
                childAttributes.get(1).validate(tempElement);
                startpos = startpos + childBytes.length;

                // The ID field is sized from the value just decoded from the length field, so each
                // entry can have a different ID length.
                childBytes = new byte[tempElement.getIntValue()];
                GTPUtil.moveBytestoArray(element.getBytes(), childBytes, startpos, destart, childBytes.length);
                tempElement = new QMPElement(childAttributes.get(2), childBytes);
                childAttributes.get(2).validate(tempElement);
                startpos = startpos + childBytes.length;
            }

        } catch (Exception ex) {
            // Any failure in decoding or child validation, checked or unchecked, is reported as
            // one QMPValidationException that names this attribute.
            throw new QMPValidationException("Exception Occurred while Validating " + getName()
                    + "Message Description" + ex.getMessage());
        }
    }

    @Override
    public MapEvent parseElement(QMPElement element) throws QMPValidationException {
        int i = 0;
        try {
            int startpos = 0;
            int destart = 0;
            MapEvent map = MapEventFactory.createDummyMapEvent();
            QMPElement tempElement = null;
            byte[] childBytes = new byte[childAttributes.get(0).getMaxLength()];
            GTPUtil.moveBytestoArray(element.getBytes(), childBytes, startpos, destart, childBytes.length);
            tempElement = new QMPElement(childAttributes.get(0), childBytes);
            childAttributes.get(i).validate(tempElement);
            int size = tempElement.getIntValue();
            // The count is stored under the child's own name, without the group-name prefix that
            // childConstruct reads.
            map.addParameter(childAttributes.get(0).getName(), String.valueOf(size));
            startpos = startpos + childBytes.length;
            for (i = 0; i < size; i++) {
                childBytes = new byte[childAttributes.get(1).getMaxLength()];
                GTPUtil.moveBytestoArray(element.getBytes(), childBytes, startpos, destart, childBytes.length);
                tempElement = new QMPElement(childAttributes.get(1), childBytes);
                // Entry keys carry the 1-based index i + 1, so the first entry's length is stored
                // as the length child's name followed by _1.
                map.addParameter(childAttributes.get(1).getName() + "_" + (i + 1), String.valueOf(tempElement.getIntValue()));
                childAttributes.get(1).validate(tempElement);
                startpos = startpos + childBytes.length;
                childBytes = new byte[tempElement.getIntValue()];
                GTPUtil.moveBytestoArray(element.getBytes(), childBytes, startpos, destart, childBytes.length);
                tempElement = new QMPElement(childAttributes.get(2), childBytes);
                // The ID is stored as the string form of its bytes, taken from getStringValue.
                map.addParameter(childAttributes.get(2).getName() + "_" + (i + 1), String.valueOf(tempElement.getStringValue()));
                childAttributes.get(2).validate(tempElement);
                startpos = startpos + childBytes.length;
            }
            return map;
        } catch (Exception ex) {
            throw new QMPValidationException("Exception Occurred while Validating " + getName()
                    + "Message Description" + ex.getMessage());
        }
    }
}
