/*
 * Builds a private IE value by joining a byte[] identifier, stored under GTPPPrivateIEIdentifier,
 * with a byte[] payload stored under this attribute's own name. It then writes the combined length
 * into the dependent attribute. Both map entries are required, and a missing or non-byte[] entry
 * raises GTPValidationException. setDependentAttribute must be called before populateValue.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Represents the GTPP Private IE Value attribute.
 * 
 * 
 */
public class GTPPrivateIEValue extends GTPBaseAttribute {

        /**
         * Name of this attribute
         */
        public static final String ATTRIBUTE_NAME = "GTPPrivateIEValue";

		public static final int Length = 0;

        public GTPPrivateIEValue()
        {
                super(ATTRIBUTE_NAME, Length);
        }

        public void validate() throws GTPValidationException 
        {
         	return;
        }

        public void setDependentAttribute( GTPAttribute attribute) 
        {
        	this.dependentAttribute = attribute;
        }

        public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException
        {
        	String privateIEIdentifier = "GTPPPrivateIEIdentifier"; 
        	
        	byte[] privateIEExtensionIdentifer = null;
        	byte[] privateIEValue = null;

        	if(keyValues.containsKey(privateIEIdentifier))
        	{
        		Object val = keyValues.get(privateIEIdentifier);
        		// A null stored under the key fails instanceof and is reported as an incorrect
        		// value rather than a missing one.
        		if(val instanceof byte[])
        		{
            		privateIEExtensionIdentifer = (byte[]) val;
        		}
        		else
        		{
        			throw new GTPValidationException(" Incorrect Value found for key: "+privateIEIdentifier);
        		}
        	}
        	else
        	{
        		throw new GTPValidationException("Value not found for key: "+privateIEIdentifier);        		
        	}
        	
            if(keyValues.containsKey(this.getName()))
			{
         		Object val = keyValues.get(this.getName());
        		if(val instanceof byte[])
        		{
            		privateIEValue = (byte[]) val;
            		
            		value = new byte[privateIEValue.length+privateIEExtensionIdentifer.length];
            		
            		// The identifier fills the front of the buffer, and the payload follows at an
            		// offset equal to the identifier's length.
            		GTPUtil.moveBytestoArray(privateIEExtensionIdentifer, value, 0, 0, privateIEExtensionIdentifer.length);
            		GTPUtil.moveBytestoArray(privateIEValue, value, 0, privateIEExtensionIdentifer.length, privateIEValue.length);
            		// Example: a 2-byte identifier and a 3-byte payload give 5, encoded in the
            		// dependent's maximum width, such as two bytes for GTPPrivateIELength. A null
            		// dependent attribute throws NullPointerException here.
            		this.dependentAttribute.setValue(GTPUtil.convertIntToByteArray(value.length, dependentAttribute.getMaxLength()));
        			return value.length;
        		}
        		else
        		{
        			throw new GTPValidationException(" Incorrect Value found for key: "+this.getName());
        		}
			}
			else
			{
				throw new GTPValidationException("Value not found for key: "+this.getName());
			}
        }

}
