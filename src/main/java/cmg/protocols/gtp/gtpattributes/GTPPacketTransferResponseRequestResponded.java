/*
 * Checks an element against the RequestResponded definition. The size must not exceed the maximum
 * length, then the integer value must equal
 * GTPConstants.GTPPacketTransferResponseRequestResponded_Value; any failure becomes a
 * GTPValidationException.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

public class GTPPacketTransferResponseRequestResponded extends GTPBaseAttribute {

	
	  public GTPPacketTransferResponseRequestResponded() {
      super("GTPPacketTransferResponseRequestResponded",1,GTPConstants.Type.Int);
  }
	
	
	@Override
	public void validate(GTPElement element) throws GTPValidationException {		
	
	  	// Size is checked first, so an oversized element fails before its value is read.
	  	if (element.getSize()>getMaxLength())
	  		throw new  GTPValidationException(getName() + "greater than expected length");
	  	try{
	  		int value=element.getIntValue();
	  		if (value!=GTPConstants.GTPPacketTransferResponseRequestResponded_Value)
	  			throw new GTPValidationException(getName() + "value different than expected");
	  	}catch(IllegalTypeFormatException ex)
	  	{
	  		
	  		// An unreadable integer gets the same message as a mismatched value.
	  		throw new GTPValidationException(getName()+ "value different than expected");
	  	}
			
		
	}
}
