/*
 * Defines the response sequence attribute, which allows up to two bytes of integer data and has no
 * fixed expected value.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

public class GTPPacketTransferResponseSequence extends GTPBaseAttribute {

	
	  public GTPPacketTransferResponseSequence() {
      super("GTPPacketTransferResponseSequence",2,GTPConstants.Type.Int);
  }
	
	
	@Override
	public void validate(GTPElement element) throws GTPValidationException {		
	
	  	// An element larger than the maximum length fails here; smaller ones go on to the int
	  	// read.
	  	if (element.getSize()>getMaxLength())
	  		throw new  GTPValidationException(getName() + "greater than expected length");
	  	try{
	  		// only checks that the value can be read as an int
	  		element.getIntValue();
	  	}catch(IllegalTypeFormatException ex)
	  	{
	  		
	  		// A failed read is the only value error this attribute raises.
	  		throw new GTPValidationException(getName()   + "value different than expected");
	  	}
			
		
	}
}
