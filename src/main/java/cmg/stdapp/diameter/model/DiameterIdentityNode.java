/*
 * A UTF-8 string node that reports AVP type 11.
 */
package cmg.stdapp.diameter.model;

import java.util.logging.Logger;

class DiameterIdentityNode extends UTF8StringNode
{
	public DiameterIdentityNode(String name, int avpCode, int vendorId, boolean mFlag, Logger aLogger)
	{
		super(name, avpCode, vendorId, mFlag, aLogger);
	}

	public int getAvpType()
	{
		return 11;
	}
}
