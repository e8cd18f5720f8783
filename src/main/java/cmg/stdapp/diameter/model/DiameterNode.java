/*
 * Base for nodes bound to one AVP definition: it holds the name, code, vendor id and M flag, and
 * stamps them onto a template AVP that emptyAvp() returns. The key starts out equal to the name.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.logging.Logger;

abstract class DiameterNode extends ModelNode
{
	public static final int VENDORID_NOT_SET;

	static 
	{
		// 0 means no vendor, and for it setVendorId is skipped.
		VENDORID_NOT_SET = 0;
	}

	public DiameterNode(String name, int avpCode, boolean mFlag, Avp emptyAvp, Logger aLogger)
	{
		this(name, avpCode, VENDORID_NOT_SET, mFlag, emptyAvp, aLogger);
	}

	public DiameterNode(String name, int avpCode, int vendorId, boolean mFlag, Avp emptyAvp, Logger aLogger)
	{
		super(aLogger);
		m_name = name;
		m_avpCode = avpCode;
		m_vendorId = vendorId;
		m_mflag = mFlag;
		// Changes the AVP object passed in and keeps that same object as the template.
		emptyAvp.setAvpCode(avpCode);
		if(vendorId != VENDORID_NOT_SET)
			emptyAvp.setVendorId(vendorId);
		emptyAvp.setMBit(mFlag);
		m_emptyAvp = emptyAvp;
		setKey(name);
	}

	public String getName()
	{
		return m_name;
	}

	public int getAvpCode()
	{
		return m_avpCode;
	}

	public int getVendorId()
	{
		return m_vendorId;
	}

	public boolean isMFlagSet()
	{
		return m_mflag;
	}

	Avp emptyAvp()
	{
		return m_emptyAvp;
	}

	public abstract int getAvpType();

	/**
	 * Changes only the name, not the key set by the constructor.
	 */
	public void setName(String key)
	{
		m_name = key;
	}

	private String m_name;
	private final int m_avpCode;
	private final int m_vendorId;
	private final boolean m_mflag;
	private final Avp m_emptyAvp;
}
