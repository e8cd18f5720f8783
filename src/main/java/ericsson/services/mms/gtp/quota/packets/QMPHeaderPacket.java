/*
 * Splits a fixed-layout header at fixed byte offsets instead of walking a TLV stream. Incoming
 * bytes become two request elements. A response is either built from a map event through the base
 * class and written out as five raw bytes, or parsed from five raw bytes. The static models supply
 * the codes and mandatory flags that the base class copies in its constructor and checks in
 * validateList. Positions stored in the name mappings match list indexes only when the lists start
 * empty.
 */
package ericsson.services.mms.gtp.quota.packets;

import cmg.protocols.gtp.GTPUtil;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAttribute;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPElement;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QMPHeaderPacket extends QMPPacketBase{

	/**
	 * Reads by offset and ignores any length field. Bytes 0-1 become the element for code 65518 at
	 * position 0, and bytes 2-3 become the element for code 61183 at position 1. Nothing after
	 * byte 3 is read.
	 */
	@Override
	protected void generateIncomingRequestList(byte[] input, List<QMPElement> list)
			throws QMPValidationException {
		
		int index = 0;
		int pos_ctr = 0;
		int location = 0;
		byte [] tlv_code = new byte[2] ;
		GTPUtil.moveBytestoArray(input, tlv_code, pos_ctr , index  , tlv_code.length);
		QMPAttribute attribute = requestAttributeModel.get(65518);
		list.add(new QMPElement(attribute, tlv_code));
		incomingNameMapping.put(65518, location);
		byte [] tlv_length = new byte[2] ;
		GTPUtil.moveBytestoArray(input, tlv_length, pos_ctr + 2 , index  , tlv_length.length);
		attribute = requestAttributeModel.get(61183);
		list.add(new QMPElement(attribute, tlv_length));
		location++;
		incomingNameMapping.put(61183, location);
	}

	/**
	 * Delegates to the base class. The response model below decides which event entries become
	 * outgoing elements.
	 */
	@Override
	protected void generateOutgoingRequestList(MapEvent event, List<QMPElement> list)
			throws QMPValidationException {
		super.generateOutgoingRequestList(event, list);
	}
	/**
	 * These maps are static so they are already filled when the base constructor reads them
	 * through the getters. That happens before any instance field of this class is set, and all
	 * instances share the same maps.
	 */
	protected static final Map<Integer, QMPAttribute> requestAttributeModel = new HashMap<Integer, QMPAttribute>();
	protected static final Map<Integer, Boolean> requestMandatoryModel = new HashMap<Integer, Boolean>();
	
	protected static final Map<Integer, QMPAttribute> responseAttributeModel = new HashMap<Integer, QMPAttribute>();
	protected static final Map<Integer, Boolean> responseMandatoryModel = new HashMap<Integer, Boolean>();
	
	static{
		// Keys are attribute codes, so a repeated code overwrites the earlier entry. Every code
		// registered here is marked mandatory, so validateList fails if any of them is missing
		// from the name mapping.
		QMPAttribute attribute = QMPElementRepository.getAttribute("MessageType");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("Length");
		requestAttributeModel.put(attribute.getCode(), attribute);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("MessageType").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("Length").getCode(), true);
		
		attribute = QMPElementRepository.getAttribute("GTPPrimeIEType");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("Length");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ExtensionID");
		responseAttributeModel.put(attribute.getCode(), attribute);
		responseMandatoryModel.put(QMPElementRepository.getAttribute("GTPPrimeIEType").getCode(), true);
		responseMandatoryModel.put(QMPElementRepository.getAttribute("Length").getCode(), true);
		responseMandatoryModel.put(QMPElementRepository.getAttribute("ExtensionID").getCode(), true);
	}

	@Override
	public Map<Integer, QMPAttribute> getRequestAttributeModel() {
		return requestAttributeModel;
	}

	@Override
	public Map<Integer, Boolean> getRequestMandatoryModel() {
		return requestMandatoryModel;
	}

	@Override
	public Map<Integer, QMPAttribute> getResponseAttributeModel() {
		return responseAttributeModel;
	}

	@Override
	public Map<Integer, Boolean> getResponseMandatoryModel() {
		return responseMandatoryModel;
	}
	@Override
	protected void prepareOutput() {
		// Writes type, length and extension ID back to back with no TLV prefix. The size 5 equals
		// the 1 + 2 + 2 bytes read by generateOutputfromBytes, and a shorter total leaves zero
		// bytes at the end. In generateOutgoingBytes this runs only after validateList has found
		// all three codes.
		ByteBuffer totalbuff = ByteBuffer.allocate(5);
		totalbuff.put(getOutgoingElementbyCode(QMPConstants.GTPPrimeIEType_code).getBytes());
		totalbuff.put(getOutgoingElementbyCode(QMPConstants.QMPHeaderMessage_LengthCode).getBytes());
		totalbuff.put(getOutgoingElementbyCode(QMPConstants.QMPExtensionID_Code).getBytes());
		output = totalbuff.array();
	}
	
	/**
	 * Reverses prepareOutput. Byte 0 goes to code 61438, bytes 1-2 to code 61183, and bytes 3-4 to
	 * code 35, at positions 0, 1 and 2. Only five bytes are parsed, but the whole response is kept
	 * as output.
	 */
	public void generateOutputfromBytes(byte[] response) throws QMPValidationException{
		int index = 0;
		int pos_ctr = 0;
		int location = 0;
		byte [] tlv_code = new byte[1] ;
		GTPUtil.moveBytestoArray(response, tlv_code, pos_ctr , index  , tlv_code.length);
		QMPAttribute attribute = responseAttributeModel.get(61438);
		outgoingRequest.add(new QMPElement(attribute, tlv_code));
		outgoingNameMapping.put(61438, location);
		location++;
		pos_ctr++;
		byte [] tlv_length = new byte[2] ;
		GTPUtil.moveBytestoArray(response, tlv_length, pos_ctr , index  , tlv_length.length);
		attribute = responseAttributeModel.get(61183);
		outgoingRequest.add(new QMPElement(attribute, tlv_length));
		outgoingNameMapping.put(61183, location);
		location++;
		pos_ctr += 2;
		byte [] tlv_extension = new byte[2] ;
		GTPUtil.moveBytestoArray(response, tlv_extension, pos_ctr , index  , tlv_extension.length);
		attribute = responseAttributeModel.get(35);
		outgoingRequest.add(new QMPElement(attribute, tlv_extension));
		outgoingNameMapping.put(35, location);
		location++;
		pos_ctr += 2;
		// Every element is validated before the mandatory check, and that check requires all three
		// codes mapped above.
		validateList(outgoingRequest, false);
		output=response;
	}
	/**
	 * Unlike the base version, this writes only the raw element bytes, with no code or length
	 * prefix. Optional attributes whose construction throws are skipped, while a mandatory one
	 * rethrows the error, and the order follows HashMap
	 * iteration. The buffer is sized from getSize(), so that must equal getBytes().length for each
	 * element.
	 */
	public void prepareInstance(MapEvent event) throws QMPValidationException{
		
		int pos = 0 ;
		int totallength = 0;
		Collection<QMPAttribute> attributeList = requestAttributeModel.values();
		for(QMPAttribute attr : attributeList){
			QMPElement current = null;
			try{
				current = attr.constructElement(event);
			}
			catch (QMPValidationException ex) {
				if (Boolean.TRUE.equals(requestMandatoryModel.get(attr.getCode()))) {
					throw ex;
				}
				continue;
			}
			totallength = totallength + current.getSize();
			incomingRequest.add(current);
			// Positions start at 0, so they match indexes in incomingRequest only if the list was
			// empty before this call.
			incomingNameMapping.put(current.getAttribute().getCode(), pos);
			pos++;
		}
		ByteBuffer bf = ByteBuffer.allocate(totallength);
		for(QMPElement element : incomingRequest)
		{
			bf.put(element.getBytes());
		}
		input = bf.array();
	}
}
