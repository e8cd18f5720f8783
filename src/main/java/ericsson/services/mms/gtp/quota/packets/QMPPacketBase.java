package ericsson.services.mms.gtp.quota.packets;

import cmg.protocols.gtp.GTPUtil;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAttribute;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPElement;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPGroupedBaseAttribute;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This abstract class provides the functionality which is common across different modes of invocation and incoming requests
 */
public abstract class QMPPacketBase {

	//Keeps the list of all the elements which contitues a request
	protected final List<QMPElement> incomingRequest;
	
	//Stores the mapping of TLVs to their positions in the element list
	protected final Map<Integer, Integer> incomingNameMapping;
	
	//Keeps the list of all the elements which contitues a response
	protected final List<QMPElement> outgoingRequest;
	
	//Stores the mapping of TLVs to their positions in the element list
	protected final Map<Integer, Integer> outgoingNameMapping;
	
	//Attribute model for the incoming request
	private final Map<Integer, QMPAttribute> requestAttributeModel;	
	
	//Map specifying which fields are mandatory fields
	private final Map<Integer, Boolean> requestMandatoryModel; 
	
	//Attribute model for the outgoing response
	private final Map<Integer, QMPAttribute> responseAttributeModel;	
		
	//Map specifying which fields are mandatory fields
	private final Map<Integer, Boolean> responseMandatoryModel;
	
	/**
	 * Read back by getInput; the constructor, setInput and the prepareInstance variants all
	 * overwrite it.
	 */
	protected byte [] input;
	//Variable to keep the intput byte array specified while generating the instance
	//The Message header items are at 0,1 and 2,3
	
	protected byte [] output;
	//variable to keep the value of the output bytes
	
	protected QMPPacketBase(byte [] input) throws QMPValidationException{
		// this() fills the models by calling the abstract getters from the constructor. Subclass
		// instance fields are still unset at that point, so the getters may only return static
		// data.
		this();
		this.input = input;
		
	}
	
	/**
	 * Each element is checked by its own attribute before the mandatory check. The flag chooses
	 * which name mapping and mandatory model are used.
	 */
	protected void validateList(List<QMPElement> requestList, boolean requestValidation) throws QMPValidationException
	{
		for (QMPElement currentElement : requestList)
		{
			try{
				currentElement.getAttribute().validate(currentElement);
			}
		
			catch (QMPValidationException ex){
				throw ex;
			}
		}
		if (requestValidation){
		checkMandatory(incomingNameMapping, requestMandatoryModel, requestValidation);
		}
		else{
			checkMandatory(outgoingNameMapping, responseMandatoryModel, requestValidation);
		}
	}
	
	/**
	 * Only entries whose value is true take part. The exception message looks the code up in the
	 * request or response attribute model, so every such code must also be a key there.
	 */
	protected void checkMandatory( Map<Integer, Integer> locationMap, Map<Integer, Boolean> compulsoryfields, boolean requestValidation) throws QMPValidationException
	{
		for (Map.Entry<Integer,Boolean> entry: compulsoryfields.entrySet())
		{
			if(entry.getValue().booleanValue())
			{
				if (!locationMap.containsKey(entry.getKey()))
				{
					if(requestValidation)
						throw new QMPValidationException("Mandatory Attribute '"+requestAttributeModel.get(entry.getKey()).getName()+ "' missing" );
					else
						throw new QMPValidationException("Mandatory Attribute '"+responseAttributeModel.get(entry.getKey()).getName()+ "' missing" );
				}				
			}
		}
	}
	
	public byte [] getInput(){
		return input;
	}
	
	public byte [] getOutput(){
		return output;
	}
	
	/**
	 * Keys are attribute names, so a later element with the same name overwrites an earlier one. A
	 * grouped attribute contributes every entry its parseElement returns.
	 */
	public MapEvent getIncomingEvent() throws IllegalTypeFormatException, QMPValidationException
	{
		MapEvent event = MapEventFactory.createDummyMapEvent();
		/*
		 * Here the Attribute list is traversed and for each of the elements it checks what is its type, if its one of a Int, 
		 * String etc. then we simple stuff the incoming value to the corresponding method of the Attribute and put inside the 
		 * MapEvent. For other grouped types for each of the Attribute type would ask the Attribute for the serialization 
		 * of custom data type and put all inside it.
		 */
		for (QMPElement currentElement : incomingRequest)
		{
			if (!currentElement.getAttribute().isGrouped()){
				if(currentElement.getAttribute().getType() == QMPConstants.Type.Int){
					event.put(currentElement.getAttribute().getName(), String.valueOf(currentElement.getIntValue()));
				}
				else if (currentElement.getAttribute().getType() == QMPConstants.Type.Bytes){
					String result = GTPUtil.constructStringFromUnknownType(currentElement);
					event.put(currentElement.getAttribute().getName(), result);
				}
				else if(currentElement.getAttribute().getType() == QMPConstants.Type.Long ){
					event.put(currentElement.getAttribute().getName(), String.valueOf(currentElement.getLongValue()));
				}
				else if(currentElement.getAttribute().getType() == QMPConstants.Type.String ){
					event.put(currentElement.getAttribute().getName(), currentElement.getStringValue());
				}
				else if(currentElement.getAttribute().getType() == QMPConstants.Type.SignedInt ){
					event.put(currentElement.getAttribute().getName(), String.valueOf(currentElement.getSignedIntValue()));
				}
				else if(currentElement.getAttribute().getType() == QMPConstants.Type.SignedLong ){
					event.put(currentElement.getAttribute().getName(), String.valueOf(currentElement.getSignedLongValue()));
				}
				else{
					// new String(byte[]) decodes with the platform default charset.
					event.put(currentElement.getAttribute().getName(), new String(currentElement.getBytes()));
				}
			}
			else 
			{
				QMPGroupedBaseAttribute groupedAttr = (QMPGroupedBaseAttribute) currentElement.getAttribute();
				event.putAll(groupedAttr.parseElement(currentElement));
			}
					
		}
		
		
		return event;
	}
	
	/**
	 * The steps run in order: build, validate, serialise. If validation throws, output is left
	 * unchanged but the elements already added stay in outgoingRequest. The list is never cleared,
	 * so repeated calls append.
	 */
	public byte[] generateOutgoingBytes(MapEvent event)
			throws QMPValidationException
	{
		generateOutgoingRequestList(event,outgoingRequest);
		validateList(outgoingRequest, false);
		prepareOutput();
		
		return output;
	}
	
	/**
	 * Each element is written as code, length, then value. The buffer is reallocated and the
	 * previous array copied for every element. Example: if each parameter array is 2 bytes and the
	 * values are 3 and 5 bytes, the buffer grows to 7 bytes, then to 16.
	 */
	protected void prepareOutput() {
		int lastlength = 0 ;
		ByteBuffer  totalbuff = ByteBuffer.allocate(0);
		byte[] currentElementValue = null;
			for (QMPElement currentElement : outgoingRequest){
				byte[] tlvCode = GTPUtil.constructTlvTypeParameters(currentElement.getAttribute().getCode());
				byte[] tlvLength = GTPUtil.constructTlvTypeParameters(currentElement.getBytes().length);
				currentElementValue = currentElement.getBytes();
				int length = currentElementValue.length;
				lastlength = lastlength + length +tlvCode.length + tlvLength.length;
				byte [] lastArray = totalbuff.array();
				totalbuff = ByteBuffer.allocate(lastlength);
				totalbuff.put(lastArray);
				totalbuff.put(tlvCode); 
				totalbuff.put(tlvLength);
				totalbuff.put(currentElementValue);
			}
		output = totalbuff.array();
	}

	protected void generateIncomingRequestList(byte[] input, List<QMPElement> list ) throws QMPValidationException
	{
			generateRequestList(input, requestAttributeModel, incomingNameMapping,incomingRequest);
		this.input = input;
	}
	
	/**
	 * Positions follow HashMap iteration order of the response model. Event values are cast to
	 * String. A missing plain attribute, or a failed grouped one, throws only when the mandatory
	 * model marks its code true; otherwise it is left out.
	 */
	protected void generateOutgoingRequestList(MapEvent event, List<QMPElement> list) 
			throws QMPValidationException
	{
		Iterator<QMPAttribute> responseList = this.responseAttributeModel
				.values().iterator();
		int location = 0;
		while (responseList.hasNext()) {
			QMPAttribute attribute = responseList.next();
			if (!attribute.isGrouped())
			{
						if (event.containsKey(attribute.getName())){
							String elementValue = (String) event
									.get(attribute.getName());
							try{
							list.add(new QMPElement(attribute,GTPUtil
									.constructResponseBytes(attribute,	elementValue)));
							outgoingNameMapping.put(attribute.getCode(), location);
							location++;
							}
					 catch (IllegalTypeFormatException e) {
						throw new QMPValidationException(
								"Unexpected value at :" + e.getMessage());
					}
				} else if (Boolean.TRUE.equals(this.responseMandatoryModel
						.get(attribute.getCode()))) {
					throw new QMPValidationException("Node "
							+ attribute.getName() + " not found in the Map Event .");
					}

				} 
				else{
					try {
						list.add(((QMPGroupedBaseAttribute) attribute)
								.constructElement(event));
						outgoingNameMapping.put(attribute.getCode(), location);
						location++;
					}  catch (Exception e) {
						if (Boolean.TRUE.equals(this.responseMandatoryModel.get(attribute
								.getCode())))
							throw new QMPValidationException(
									"Error during element construction :"
											+ e.getMessage());
					}
				}

			}
		
		}
	
	/**
	 * input is stored before parsing, so getInput returns these bytes even if parsing or
	 * validation throws.
	 */
	public void prepareInstance(byte[] input) throws QMPValidationException
	{
		this.input = input;
		generateIncomingRequestList(input, incomingRequest);
		validateList(incomingRequest, true);
	}
	
	/**
	 * The element lists and name mappings are new for each instance, while the models come from
	 * the subclass getters.
	 */
	public QMPPacketBase(){
		
		this.requestAttributeModel = getRequestAttributeModel();
		this.requestMandatoryModel = getRequestMandatoryModel();
		this.responseAttributeModel = getResponseAttributeModel();
		this.responseMandatoryModel = getResponseMandatoryModel();
		this.incomingNameMapping = new HashMap<Integer, Integer>();
		this.outgoingNameMapping = new HashMap<Integer, Integer>();
		this.incomingRequest = new ArrayList<QMPElement>();
		this.outgoingRequest = new ArrayList<QMPElement>();
	}	
	
	public abstract Map<Integer, QMPAttribute> getRequestAttributeModel();

	public abstract Map<Integer, Boolean> getRequestMandatoryModel();

	public abstract Map<Integer, QMPAttribute> getResponseAttributeModel();

	public abstract Map<Integer, Boolean> getResponseMandatoryModel();

	/**
	 * Returns null when the code was never mapped.
	 */
	public QMPElement getIncomingElementbyCode(Integer elementCode){
		Integer pos = incomingNameMapping.get(elementCode);
		if (pos != null)
			return incomingRequest.get(pos);
		else
			return null;					//return null if the Element Code does not exist.
	}

	public QMPElement getOutgoingElementbyCode(Integer elementCode){
		Integer pos = outgoingNameMapping.get(elementCode);
		if (pos != null)
			return outgoingRequest.get(pos);
		else
			return null;					//return null if the Element Code does not exist.
	}

	
	public List<QMPElement> getIncomingRequest(){
		return incomingRequest;
	}

	public List<QMPElement> getOutgoingRequest(){
		return outgoingRequest;
	}
	
	
	/**
	 * Each element is written as a 2-byte big-endian code, a 2-byte length, then the value, and 4
	 * * pos reserves the prefixes. Example: code 300 gives the bytes 1 and 44, and length 5 gives
	 * 0 and 5. Values of 65536 or more do not fit, because the byte casts truncate.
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
				// An attribute the event cannot supply is left out silently; mandatory fields are
				// not checked here.
				continue;
			}
			totallength = totallength + current.getSize();
			incomingRequest.add(current);
			incomingNameMapping.put(current.getAttribute().getCode(), pos);
			pos++;
		}
		ByteBuffer bf = ByteBuffer.allocate(4 * pos + totallength);
		for(QMPElement element : incomingRequest)
		{
			byte tlv_code[] = new byte[2];
			Integer elementCode = element.getAttribute().getCode();
			tlv_code[0] = (byte) (elementCode/256);
			tlv_code[1] = (byte) (elementCode%256);
			byte tlv_length[] = new byte[2];
			int elementLength = element.getBytes().length;
			tlv_length[0] = (byte) (elementLength/256);
			tlv_length[1] = (byte) (elementLength%256);
			bf.put(tlv_code);
			bf.put(tlv_length);
			bf.put(element.getBytes());
		}
		input = bf.array();
	}

	public void generateOutputfromBytes(byte[] response) throws QMPValidationException{
		generateRequestList(response, responseAttributeModel, outgoingNameMapping, outgoingRequest);
		output = response;
	}
	/**
	 * Walks the buffer until pos_ctr reaches its end, so an empty array adds nothing. location
	 * starts at 0 on every call, whatever the list already holds.
	 */
	public void generateRequestList(byte[] input, Map<Integer, QMPAttribute> attributeModel, Map<Integer, Integer> nameMapping, List<QMPElement> list) throws QMPValidationException
	{
		try{
		int index = 0;
		int pos_ctr = 0;
		int location = 0;
			while(pos_ctr < input.length){
				byte [] tlv_code = new byte[2] ;
				GTPUtil.moveBytestoArray(input, tlv_code, pos_ctr , index  , tlv_code.length);
				Integer elementCode = (tlv_code[0] & 0xFF) * 256 + (tlv_code[1] & 0xFF);
				QMPAttribute attribute = attributeModel.get(elementCode);
				if (attribute == null){
					// A TLV with code 48 that is not in the model is skipped
					if (elementCode == 48){
						byte [] tlv_length = new byte[2] ;
						pos_ctr += tlv_code.length;
						GTPUtil.moveBytestoArray(input, tlv_length, pos_ctr , index  , tlv_length.length);
						pos_ctr += tlv_length.length;
						Integer length = (tlv_length[0] & 0xFF) * 256 + (tlv_length[1] & 0xFF);
						if (length < 0){
							throw new QMPValidationException("Illegal length in Payload Header..TLV Not Found !!","Invalid Message Format");
						}
						pos_ctr += length;
					}
					else{
						throw new QMPValidationException("An unknown TLV was encountered !!","Invalid Message Format");
					}
				}
				else{
					byte [] tlv_length = new byte[2] ;
					pos_ctr += tlv_code.length;
					
					GTPUtil.moveBytestoArray(input, tlv_length, pos_ctr , index  , tlv_length.length);
					Integer length = (tlv_length[0] & 0xFF) * 256 + (tlv_length[1] & 0xFF);
					pos_ctr += tlv_length.length;
					// Rejects a value that would run past the buffer end, so tlv_data is never
					// read from outside input.
					if (length < 0 || length > input.length - pos_ctr){
						throw new QMPValidationException("Illegal length in Payload Header..TLV Not Found !!","Invalid Message Format");
					}
					byte[] tlv_data = new byte[length];
	
					GTPUtil.moveBytestoArray(input, tlv_data, pos_ctr , index  , tlv_data.length);
					pos_ctr += tlv_data.length;
					list.add(new QMPElement(attribute, tlv_data));
					nameMapping.put(elementCode, location);
					location++;
				}			
			}
		}
		catch( ArrayIndexOutOfBoundsException e){
			throw new QMPValidationException("Illegal length in Payload Header..TLV Not Found !!","Invalid Message Format");
		}
	}	

	public void setInput(byte[] input) {
		this.input= input;
	}
	
}
