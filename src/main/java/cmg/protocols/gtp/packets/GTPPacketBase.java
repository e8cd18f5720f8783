/*
 * Holds the common parse, validate and serialize cycle for GTP packets. Each subclass supplies a
 * request and a response attribute model. Incoming bytes are sliced into GTPElements by the
 * request model and validated, or the elements are built from a MapEvent. Outgoing bytes are
 * sliced by the response model, validated and joined back into output. Name-to-index maps let
 * callers look up elements by attribute name after a parse, and each parse replaces the
 * per-instance lists and arrays, which nothing here synchronizes.
 */
package cmg.protocols.gtp.packets;

import cmg.protocols.gtp.GTPUtil;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.gtpattributes.GTPAttribute;
import cmg.protocols.gtp.gtpattributes.GTPElement;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for GTP Packet
 * 
 * 
 */
public abstract class GTPPacketBase {

	
	/**
	 * Taken from the subclass getters in the constructor; a subclass's static initializer has
	 * already run by then, so these point at its shared lists.
	 */
	private final List<GTPAttribute> requestModel;
	private final List<GTPAttribute> responseModel; 
	

	protected List<GTPElement> incomingRequest;
	protected List<GTPElement> outgoingRequest;
	
	/**
	 * Each map links an attribute name to its index in incomingRequest or outgoingRequest; a name
	 * that appears twice in a model keeps the later index.
	 */
	protected final Map<String, Integer> incomingNameMapping;
	protected final Map<String, Integer> outgoingNameMapping;
	
	protected byte[] input;
	protected byte[] output;

	/**
	 * Stops at the first element its attribute rejects, leaving incomingRequest as it was parsed.
	 */
	protected void validateIncoming()
			throws GTPValidationException {
		for (GTPElement element : incomingRequest) {
			element.getAttribute().validate(element);
		}
	}

	public void validateOutgoing()
			  throws GTPValidationException {
			 for (GTPElement element : outgoingRequest) {
			  try{
			   element.getAttribute().validate(element);
			   
			  }
			  catch(GTPValidationException e)
			  {
			   // The exception is rebuilt from the message alone, and for elements whose
			   // isMandatory is true it gets the error attribute "Mandatory IE Incorrect", so
			   // callers can pick out mandatory-IE failures.
			   GTPValidationException ex = new GTPValidationException(e.getMessage());
			   if(element.isMandatory())
				   ex.setErrorAttribute("Mandatory IE Incorrect");
			   throw ex;
			  }
			 }
	}

	public GTPPacketBase() {
		incomingNameMapping = new HashMap<String, Integer>();
		outgoingNameMapping=new HashMap<String, Integer>();
		// These overridable calls from the constructor work because the subclasses shown only
		// return static fields, not instance state.
		requestModel = getRequestAttributeModel();
		responseModel = getResponseAttributeModel();
		incomingRequest = new ArrayList<GTPElement>();
		outgoingRequest = new ArrayList<GTPElement>();
	}

	protected GTPPacketBase(byte[] input) throws GTPValidationException {
		this();
		this.input = input;
	}

	public List<GTPAttribute> getRequestModel() {
		return requestModel;
	}

	public List<GTPAttribute> getResponseModel() {
		return responseModel;
	}

	public List<GTPElement> getIncomingRequest() {
		return incomingRequest;

	}

	public void setIncomingRequest(List<GTPElement> incomingRequest) {
		this.incomingRequest = incomingRequest;
	}

	public List<GTPElement> getOutgoingRequest() {
		return outgoingRequest;
	}

	public void setOutgoingRequest(List<GTPElement> outgoingRequest) {
		this.outgoingRequest = outgoingRequest;
	}

	/**
	 * Sizes the buffer as the sum of element sizes, then writes each element's bytes in list
	 * order; for example, elements of sizes 1, 1 and 2 give a 4-byte array.
	 */
	private void generateOutput() {
		int byteCapacity = 0;
		for (GTPElement element : outgoingRequest)
			byteCapacity = byteCapacity + element.getSize();

		ByteBuffer bf = ByteBuffer.allocate(byteCapacity);
		for (GTPElement element : outgoingRequest){
			bf.put(element.getBytes());
		}
		output = bf.array();
	}

	public byte[] getInputData() {
		return input;
	}

	/**
	 * The order is required: prepareOutput builds outgoingRequest, validateOutgoing checks it, and
	 * only then is output rebuilt. If validation fails, output still holds tempOutput as
	 * prepareOutput set it.
	 */
	public byte[] getOutputData(byte[] tempOutput) throws GTPValidationException {
		prepareOutput(tempOutput);
		validateOutgoing();
		generateOutput();
		return output;
	}

	
	public void prepareOutput(byte[] tempOutput) throws GTPValidationException
	{
		outgoingRequest = new ArrayList<GTPElement>();
		generateOutGoingRequestList(tempOutput, getOutgoingRequest());
		output = tempOutput;		
	}
	
	
	/**
	 * Each attribute takes exactly getMaxLength bytes, and pos_ctr grows by that length as the
	 * copy offset. With lengths 1, 1 and 2, the slices start at 0, 1 and 2 and use 4 bytes, so
	 * input must hold at least the summed lengths.
	 */
	public void generateIncomingRequestList(byte[] input, List<GTPElement> reqlist){
		int index = 0;
		int pos_ctr = 0;
		int pos=0;
		byte[] packetAttribute;
		
		for (GTPAttribute attr : requestModel) {
			packetAttribute = new byte[attr.getMaxLength()];
			GTPUtil.moveBytestoArray(input, packetAttribute, pos_ctr, index,
					packetAttribute.length);
			pos_ctr = pos_ctr + packetAttribute.length;
			GTPElement gtpElement = new GTPElement(attr, packetAttribute, true);
			reqlist.add(gtpElement);
			// The name maps to the element's real index in reqlist only when reqlist started
			// empty, as prepareInstance ensures.
			incomingNameMapping.put(attr.getName(), pos);
			pos++;
		
		}
	
		
	
	}
	
	/**
	 * Mirrors generateIncomingRequestList, but walks the response model and fills
	 * outgoingNameMapping.
	 */
	public void generateOutGoingRequestList(byte[] input, List<GTPElement> reqlist) {
		int index = 0;
		int pos_ctr = 0;
		int pos=0;
		byte[] packetAttribute;
		
		for (GTPAttribute attr : responseModel) {
		
			packetAttribute = new byte[attr.getMaxLength()];
			GTPUtil.moveBytestoArray(input, packetAttribute, pos_ctr, index,
					packetAttribute.length);
			pos_ctr = pos_ctr + packetAttribute.length;
			reqlist.add(new GTPElement(attr, packetAttribute, true));

			outgoingNameMapping.put(attr.getName(), pos);
			pos++;
		
	
		}
		
		

	}

	public GTPElement getIncomingElementbyName(String elementName)
	{
		GTPElement element=null;
		// Returns null for unknown names; the index is only valid for the list built by the last
		// parse.
		Integer pos=incomingNameMapping.get(elementName);
		if(pos!=null)
			element=getIncomingRequest().get(pos);
		
		return element;
	}
	
	public GTPElement getOutgoingElementbyName(String elementName)
	{
		GTPElement element=null;
		Integer pos=	outgoingNameMapping.get(elementName);
		if(pos!=null)
			element=	getOutgoingRequest().get(pos);		
		
		return element;
	}

	
	public abstract GTPPacketBase getInstance(byte[] input)
			throws GTPValidationException;
	
	public abstract List<GTPAttribute> getRequestAttributeModel();

	public abstract List<GTPAttribute> getResponseAttributeModel();

	/**
	 * Builds the incoming side from a MapEvent instead of bytes: each request-model attribute
	 * constructs its own element, and their bytes are joined into input. This path does not call
	 * validateIncoming.
	 */
	public GTPPacketBase getInstance(MapEvent m) throws GTPValidationException{
		
		GTPAttribute current_attr;
		int pos = 0;
		GTPElement current;
		int totallength=0;
		incomingRequest = new ArrayList<GTPElement>();
		incomingNameMapping.clear();
		Iterator<GTPAttribute> it = requestModel.iterator();
		while(it.hasNext())
		{
			current_attr = it.next();
			try
			{
				current = current_attr.constructElement(m);
			}catch(GTPValidationException ex)
			{
				// attributes that cannot be built from the event are skipped
				continue;
			}
						
			totallength+=current.getSize();
			
			incomingRequest.add(current); 
			// Skipped attributes take no index, so positions stay dense; for example, if the
			// second of three attributes is skipped, the third maps to 1.
			incomingNameMapping.put(current_attr.getName(), pos);
			pos++;
			
		}
		
		ByteBuffer bf = ByteBuffer.allocate(totallength);
		
		for (GTPElement element : incomingRequest)
			bf.put(element.getBytes());

		input = bf.array();

		return this;		
		
	}
	
	public byte[] getOutput() {
		return output;
	}
	
	
	/**
	 * Replaces input and incomingRequest, then parses and validates; each subclass
	 * getInstance(byte[]) shown calls this.
	 */
	protected void prepareInstance(byte[] input)
	throws GTPValidationException {
		this.input = input;
		incomingRequest = new ArrayList<GTPElement>();
		generateIncomingRequestList(input, getIncomingRequest());
		validateIncoming();
	}

	public void setInput(byte[] inputdata)
	{
		this.input=inputdata;		
	}
	
	public void setOutput(byte[] outputdata)
	{
		this.output=outputdata;		
	}
	
	

}
