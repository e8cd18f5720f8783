/*
 * Builds a Float64 AVP with code 603 holding a cost amount, which the constructor stores through
 * setValue.
 */
package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Float64;

/**
 * The CostAVP class describes the AVP Cost
 * 
 * 
 */
public class CostAvp extends Float64 {

	private static final long serialVersionUID = 2712602439755353470L;
	
	public static int AVP_CODE = 603;
	
	public CostAvp(double cost) {
		super(CostAvp.AVP_CODE, 193);
		setValue(cost);
	}
}
