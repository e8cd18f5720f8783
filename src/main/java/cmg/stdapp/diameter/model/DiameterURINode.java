/*
 * A UTF-8 string node that reports AVP type 12.
 */
package cmg.stdapp.diameter.model;

import java.util.logging.Logger;

class DiameterURINode extends UTF8StringNode
{
	public DiameterURINode(String name, int avpCode, int vendorId, boolean mFlag, Logger aLogger)
	{
		super(name, avpCode, vendorId, mFlag, aLogger);
	}

	public int getAvpType()
	{
		return 12;
	}
}
