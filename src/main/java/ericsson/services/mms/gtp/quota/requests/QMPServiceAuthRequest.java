/*
 * Service authorization request: a 4-byte header and a service authorization body on the way in,
 * and a 5-byte header when decoding responses. Incoming requests get no extra check. encode calls
 * validateResponse, which requires extension ID 35 in the outgoing header and, when a cause code
 * element is present, a code listed in QMPConstants.ServiceAuthResponseCauseCodes.
 */
package ericsson.services.mms.gtp.quota.requests;

import cmg.protocols.gtp.IllegalTypeFormatException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.packets.QMPHeaderPacket;
import ericsson.services.mms.gtp.quota.packets.QMPServiceAuthPacket;

import java.util.logging.Logger;

public class QMPServiceAuthRequest extends QMPBaseRequest {

    @Override
    protected int getHeaderLength() {
        return 4;
    }

    @Override
    protected void validateRequest() throws QMPValidationException {

    }

    @Override
    protected void validateResponse() throws QMPValidationException {

        try {

            // 35: extension protocol id element, which must also carry the value 35
            int extensionId = header
                    .getOutgoingElementbyCode(QMPConstants.QMPExtensionID_Code).getIntValue();
            // Any other extension ID rejects the whole response, so encode returns no bytes.
            if (extensionId != 35)
                throw new QMPValidationException("Received Extension ID  " + extensionId
                        + " in Service Authorization Response is invalid ");

            // 17: service authorization cause code element
            if (request.getOutgoingElementbyCode(QMPConstants.QMPCause_Code) != null) {
                int causeCode = request.getOutgoingElementbyCode(
                        17).getIntValue();
                // The loop checks every listed code without stopping at a match; isvalid only
                // records whether one was found.
                boolean isvalid = false;
                for (int i : QMPConstants.ServiceAuthResponseCauseCodes) {
                    if (i == causeCode) {
                        isvalid = true;
                    }
                }
                if (!isvalid)
                    throw new QMPValidationException(
                            "Illegal Cause Code received while Sending Service Authorization Response : " + causeCode);
            }

        } catch (IllegalTypeFormatException e) {
            // A value that can't be read as an integer ends validation with one generic message,
            // which does not name the element.
            throw new QMPValidationException(
                    "Could not decode properly some parameters while sending Service Authorization response. ");
        }

    }

    public QMPServiceAuthRequest(Logger logger) {
        super("QMPServiceAuthRequest", logger);
        this.header = new QMPHeaderPacket();
        this.request = new QMPServiceAuthPacket();
    }

    @Override
    public QMPBaseRequest getInstance(MapEvent event) throws QMPValidationException {
        // A fresh instance is prepared, so this one only serves as a factory that holds the
        // logger.
        QMPServiceAuthRequest request = new QMPServiceAuthRequest(myLogger);
        request.prepareInstance(event);
        return request;
    }

    @Override
    public QMPBaseRequest getInstance(byte[] input) throws QMPValidationException {
        QMPServiceAuthRequest request = new QMPServiceAuthRequest(myLogger);
        request.prepareInstance(input);
        return request;
    }

    @Override
    protected int getResponseHeaderLength() {

        // Responses are decoded with a 5-byte header, one byte more than the 4 bytes read from
        // incoming requests.
        return 5;
    }
}
