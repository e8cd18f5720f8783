package cmg.stdapp.smpp.decoder;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ie.ncl.sms.smpp.Message;

/**
 * 
 * This is the abstract MessageDecoder. All the concrete MessageDecoders should
 * extend this class. The decode methods are called in the order decodeHeader,
 * decodeMandotory, and decodeOptional.
 */
public abstract class MessageDecoder {

    /**
     * Decodes the given message into the map event.
     * 
     * @param mapEvent
     * @param msg
     */
    public void decode(MapEvent mapEvent, Message msg) {
        // Fixed order of header, then mandatory, then optional; a subclass can only change it by
        // overriding decode.
        decodeHeaderParams(mapEvent, msg);
        decodeMandatoryParams(mapEvent, msg);
        decodeOptionalParams(mapEvent, msg);
    }

    /**
     * Implementing class should decode all parameters, mandatory and optional,
     * that are present in the header of the PDU.
     * 
     * @param mapEvent
     * @param msg
     */
    protected abstract void decodeHeaderParams(MapEvent mapEvent, Message msg);

    /**
     * Implementing class should decode all parameters, mandatory and optional,
     * that are present in the mandatory part of the PDU.
     * 
     * @param mapEvent
     * @param msg
     */
    protected abstract void decodeMandatoryParams(MapEvent mapEvent, Message msg);

    /**
     * Implementing class should decode all parameters, mandatory and optional,
     * that are present in the optional part of the PDU.
     * 
     * @param mapEvent
     * @param msg
     */
    protected abstract void decodeOptionalParams(MapEvent mapEvent, Message msg);
    
    /**
     * Decodes the given converted message into the map event.
     * 
     * @param mapEvent
     * @param msg
     */
    public void decode(MapEvent mapEvent, ie.ncl.msg.Message msg) {
        // The same three steps for the converted message, each routed to its own overload.
        decodeHeaderParams(mapEvent, msg);
        decodeMandatoryParams(mapEvent, msg);
        decodeOptionalParams(mapEvent, msg);
    }

    /**
     * Converted-message counterparts of the abstract steps above; every subclass must implement
     * all six, even if some stay empty.
     */
    protected abstract void decodeHeaderParams(MapEvent mapEvent, ie.ncl.msg.Message msg);
    
    protected abstract void decodeMandatoryParams(MapEvent mapEvent, ie.ncl.msg.Message msg);
    
    protected abstract void decodeOptionalParams(MapEvent mapEvent, ie.ncl.msg.Message msg);
}
