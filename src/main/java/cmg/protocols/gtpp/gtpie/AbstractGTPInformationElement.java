package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.gtpattributes.GTPAttribute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the base class represents all Information Elements
 * in GTPP Protocol. <br>This takes care for handling attributes
 * within attributes. 
 *  
 */

public abstract class AbstractGTPInformationElement {

	/**
	 * Insertion order is wire order: attributes are parsed, validated and encoded in the order
	 * init() puts them.
	 */
	protected Map<String, GTPAttribute> attributeMap = new LinkedHashMap<>();
	protected boolean isValuePopulated;
	private byte[] value;
	/** Default parameter less Constructor.
	 * 
	 */
	public AbstractGTPInformationElement() {
		// This runs before subclass instance fields are initialised, so init() may use only static
		// fields and locals.
		this.init();
	}
	
	/** This method initialized the LinkedHashMap for 
	 * storing the Attributes which makes up the Information Element.
	 */
	protected abstract void init();
	public abstract boolean isMandatory();
	/** This method invokes the validate methods of each of the
	 * attribute present within the Information Element.
	 * @throws Throws GTPValidationException in case of 
	 * mandatory attribute is not populated during validation.
	 */
	public void validate() throws GTPValidationException{	
		// Checks attributes in map order and stops at the first one that throws.
		for(Map.Entry<String, GTPAttribute> entry: attributeMap.entrySet()){
			GTPAttribute attribute = entry.getValue();
			attribute.validate();						
		}
	}
	
	/** This method populates each of the attributes from the byte
	 * array.
	 * @param Byte array
	 * @return Number of bytes consumed.
	 * @throws GTPValidationException in case of parsing error
	 */
	public int populateValues(byte[] input) throws GTPValidationException{
		int bytesRead = 0;
		int totalBytesRead = 0;
		byte unreadBytes[] = input;
		// Null or empty input populates nothing and returns 0, and it leaves isValuePopulated
		// unchanged.
		if(input!=null && input.length>0){
			for(Map.Entry<String, GTPAttribute> entry: attributeMap.entrySet()){
				GTPAttribute attribute = entry.getValue();
				// Each attribute reads from the start of the bytes not yet consumed.
				bytesRead = attribute.populateValue(unreadBytes,isMandatory());
				totalBytesRead = totalBytesRead + bytesRead;
				// For example, 5 input bytes with attributes consuming 2 and then 4 gives -1,
				// which rejects the element.
				int remainingBytes = input.length - totalBytesRead;
				if(remainingBytes <=(-1))
					throw new GTPValidationException("Invalid Message Length", "Invalid Message Length");
				unreadBytes = new byte[remainingBytes];
				GTPUtil.moveBytestoArray(input, unreadBytes, totalBytesRead, 0,remainingBytes );			
			}
		}
		// Byte parsing can set this flag but never clears it.
		if(totalBytesRead>0)
			isValuePopulated = true;
		return totalBytesRead;
	}
	public int populateValues(Map<String,Object> input) throws GTPValidationException{		
		int bytesRead = 0;
		int totalBytesRead = 0;
		try{
			for(Map.Entry<String, GTPAttribute> entry: attributeMap.entrySet()){
				GTPAttribute attribute = entry.getValue();
				bytesRead = attribute.populateValue(input,isMandatory());
				totalBytesRead = totalBytesRead + bytesRead;										
			}
			if(totalBytesRead>0)
				isValuePopulated = true;
			return totalBytesRead;
		}catch(GTPValidationException gve){
			isValuePopulated = false;
			return 0;
		}
	}
	public boolean isValuePopulated(){
		return isValuePopulated;
	}
	public GTPAttribute getAttributeByAttributeName(String attributeName){
		return attributeMap.get(attributeName);
	}
	
	/** This method returns the byte array representation of the 
	 * Information Element by calling the encode method of each of the 
	 * attributes present within the Information Element
	 * @return Byte value of the information elements.
	 */
	public byte[] encode(){	
		// The bytes are rebuilt on every call, so they follow the current attribute values.
		prepareValue();
		return value;	
	}
	private void prepareValue(){
		ByteArrayOutputStream bf = new ByteArrayOutputStream();
		for(Map.Entry<String, GTPAttribute> entry: attributeMap.entrySet()){
			GTPAttribute attribute = entry.getValue();			
			// ByteArrayOutputStream does not throw here; the catch only satisfies the checked
			// signature of write.
			try {
				bf.write(attribute.getBytes());
			} catch (IOException e) {}				
		}		
		value = bf.toByteArray();
	}
}
