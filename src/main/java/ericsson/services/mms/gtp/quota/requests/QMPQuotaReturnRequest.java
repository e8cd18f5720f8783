/*
 * Quota return request: a 4-byte header followed by a quota return body, parsed from bytes or
 * built from a map event through the base class. It produces no response. encode and
 * getOutputPacket return null, and decodeReceiverResponse returns an empty event without reading
 * its input. Both validation hooks accept everything.
 */
package ericsson.services.mms.gtp.quota.requests;

import cmg.protocols.gtp.GTPPayLoadValidationException;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.packets.QMPHeaderPacket;
import ericsson.services.mms.gtp.quota.packets.QMPQuotaReturnPacket;

import java.util.logging.Logger;

public class QMPQuotaReturnRequest extends QMPBaseRequest {

    @Override
    protected int getHeaderLength() {
        return 4;
    }

    @Override
    protected void validateRequest() throws QMPValidationException {
    }

    @Override
    protected void validateResponse() throws QMPValidationException {
    }

    public QMPQuotaReturnRequest(Logger logger) {
        super("QMPQuotaReturnRequest", logger);
        this.header = new QMPHeaderPacket();
        this.request = new QMPQuotaReturnPacket();
    }

    @Override
    public QMPBaseRequest getInstance(MapEvent event) throws QMPValidationException {
        // A fresh instance is prepared, so this one can serve as a factory that holds only the
        // logger.
        QMPQuotaReturnRequest request = new QMPQuotaReturnRequest(myLogger);
        request.prepareInstance(event);
        return request;
    }

    @Override
    public QMPBaseRequest getInstance(byte[] input) throws QMPValidationException {
        QMPQuotaReturnRequest request = new QMPQuotaReturnRequest(myLogger);
        request.prepareInstance(input);
        return request;
    }

    @Override
    protected int getResponseHeaderLength() {
        // Zero response header bytes; the decodeReceiverResponse override below reads no bytes at
        // all.
        return 0;
    }

    @Override
    public MapEvent decodeReceiverResponse(byte[] response) throws QMPValidationException {
        MapEvent event = MapEventFactory.createDummyMapEvent();
        return event;
    }

    @Override
    public byte[] encode(MapEvent event) throws GTPPayLoadValidationException {
        // Returns null instead of bytes, so callers of encode get no outgoing packet for this
        // request.
        return null;
    }

    @Override
    public byte[] getOutputPacket() {
        return null;
    }
}
