/*
 * Validates a one-byte integer attribute. An element passes only if its size is within the
 * attribute's maximum length and its integer value equals
 * GTPConstants.GTPPacketTransferResponsePrivateIE_Value; every other outcome raises
 * GTPValidationException.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

public class GTPPacketTransferResponsePrivateIE extends GTPBaseAttribute {

	
	  public GTPPacketTransferResponsePrivateIE() {
      super("GTPPacketTransferResponsePrivateIE",1,GTPConstants.Type.Int);
  }
	
	
	@Override
	public void validate(GTPElement element) throws GTPValidationException {		

	  	// Size is checked first, so an oversized element fails before its value is read.
	  	if (element.getSize()>getMaxLength())
	  		throw new  GTPValidationException(getName() + "greater than expected length");
	  	try{
	  		int value=element.getIntValue();
	  		if (value!=GTPConstants.GTPPacketTransferResponsePrivateIE_Value)
	  			throw new GTPValidationException(getName()  + "value different than expected");
	  	}catch(IllegalTypeFormatException ex)
	  	{
	  		
	  		// A value that cannot be read as an int gets the same message as a wrong value, so
	  		// callers cannot tell the two apart.
	  		throw new GTPValidationException(getName()  + "value different than expected");
	  	}
			
		
	}
}
