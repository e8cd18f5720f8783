/*
 * Fills a MapEvent with the fields of a received SMPP deliver message and implements both overload
 * sets of MessageDecoder, so either the raw SMPP Message or the converted generic message can be
 * decoded. In both cases the base decode runs the header, mandatory and optional steps in that
 * order. The raw path stores TON, NPI, esm class and similar values as strings. The converted path
 * stores attribute objects and MessageAddress wrappers as they are, so a parameter name can hold a
 * different value type depending on which decode ran. Neither optional step adds anything.
 */
package cmg.stdapp.smpp.decoder;

import cmg.stdapp.smpp.smppFrontEnd.MessageAddress;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ie.ncl.sms.dcs.DataCodingScheme;
import ie.ncl.sms.smpp.Message;

public class DeliverSMDecoder extends MessageDecoder {

    /**
     * @see cmg.stdapp.smpp.decoder.MessageDecoder#decodeHeaderParams(com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent,
     *      ie.ncl.sms.smpp.Message)
     */
    @Override
    protected void decodeHeaderParams(MapEvent mapEvent, Message msg) {
        // Only command_id is taken from the raw header; sequence_number is added only on the
        // converted path.
        mapEvent.addParameter("command_id", msg.getCommandId());
    }

    /**
     * @see cmg.stdapp.smpp.decoder.MessageDecoder#decodeMandatoryParams(com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent,
     *      ie.ncl.sms.smpp.Message)
     */
    @Override
    protected void decodeMandatoryParams(MapEvent mapEvent, Message msg) {
        mapEvent.addParameter("service_type", msg.getService());
        mapEvent.addParameter("source_addr", msg.getFrom().getMsisdn());
        mapEvent.addParameter("source_addr_ton", String.valueOf(msg.getFrom()
            .getTON()));
        mapEvent.addParameter("source_addr_npi", String.valueOf(msg.getFrom()
            .getNPI()));
        mapEvent.addParameter("dest_addr_ton", String
            .valueOf(msg.getTo().getTON()));
        mapEvent.addParameter("dest_addr_npi", String
            .valueOf(msg.getTo().getNPI()));
        mapEvent.addParameter("destination_addr", msg.getTo().getMsisdn());
        // Numeric fields pass through String.valueOf, so a protocol id of 0 is stored as the
        // string "0".
        mapEvent.addParameter("esm_class", String.valueOf(msg.getEsm()));
        mapEvent.addParameter("protocol_id", String.valueOf(msg.getPid()));
        mapEvent.addParameter("priority_flag", String.valueOf(msg.getPriority()));
        mapEvent.addParameter("registered_delivery", String.valueOf(msg
            .getRegisteredService()));
        mapEvent.addParameter("data_encoding", String.valueOf(msg.getDcs()));
        mapEvent.addParameter("sm_length", String.valueOf(msg.getDataLength()));
        // For messages queued by ReiceverHandler, this text has already been replaced with the
        // body of the converted message.
        mapEvent.addParameter("MessageText", msg.getText());

    }

    /**
     * @see cmg.stdapp.smpp.decoder.MessageDecoder#decodeOptionalParams(com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent,
     *      ie.ncl.sms.smpp.Message)
     */
    @Override
    protected void decodeOptionalParams(MapEvent mapEvent, Message msg) {
    }

    @Override
    protected void decodeHeaderParams(MapEvent mapEvent, ie.ncl.msg.Message msg) {
        // Here header values come from named attributes of the converted message instead of typed
        // getters.
        mapEvent.addParameter("command_id", msg.getAttribute("sms.smpp.header.CommandId"));
        mapEvent.addParameter("sequence_number", msg.getAttribute("sms.smpp.header.SequenceNumber"));
    }
    
    @Override
    protected void decodeMandatoryParams(MapEvent mapEvent, ie.ncl.msg.Message msg) {
        // The wrappers supply TON and NPI, and the wrapper objects themselves, not strings, are
        // stored under source_addr and destination_addr.
        MessageAddress sourceAddress = new MessageAddress(msg.getSource());
        MessageAddress destinationAddress = new MessageAddress(msg.getDestination());       

        mapEvent.addParameter("service_type", msg.getAttribute("sms.smpp.ServiceType"));
        mapEvent.addParameter("source_addr", sourceAddress);
        mapEvent.addParameter("source_addr_ton", sourceAddress.getTON());
        mapEvent.addParameter("source_addr_npi", sourceAddress.getNPI());
        mapEvent.addParameter("dest_addr_ton", destinationAddress.getTON());
        mapEvent.addParameter("dest_addr_npi", destinationAddress.getNPI());
        mapEvent.addParameter("destination_addr", destinationAddress);
        mapEvent.addParameter("esm_class", msg.getAttribute("sms.smpp.EsmClass"));
        mapEvent.addParameter("sm_length", msg.getAttribute("sms.smpp.SubmitLength"));
        mapEvent.addParameter("MessageText", msg.getBody());
        mapEvent.addParameter("protocol_id", msg.getAttribute("sms.ProtocolId"));
        // The cast requires the attribute to hold a DataCodingScheme: a null value fails at
        // getValue, and any other type throws ClassCastException.
        mapEvent.addParameter("data_encoding", ((DataCodingScheme)msg.getAttribute("sms.DataCodingScheme")).getValue());
        
    }
    
    /**
     * No optional parameters are decoded from converted messages.
     */
    @Override
    protected void decodeOptionalParams(MapEvent mapEvent, ie.ncl.msg.Message msg) {
        
    }

}
