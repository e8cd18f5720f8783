/*
 * Only id, narrow, read and write exist here; an IDL-to-Java generated Helper also has type,
 * insert and extract for TypeCode and Any use.
 */
package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpClientAccessHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id, narrowing and
 * marshalling of IpClientAccess references.
 */
public abstract class IpClientAccessHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/fw_access/trust_and_security/IpClientAccess:1.0";
	}

	public static org.telvivex.fw.fw_access.trust_and_security.IpClientAccess narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.telvivex.fw.fw_access.trust_and_security.IpClientAccess)
			return (org.telvivex.fw.fw_access.trust_and_security.IpClientAccess) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return stub(obj);
	}

	public static org.telvivex.fw.fw_access.trust_and_security.IpClientAccess read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof org.telvivex.fw.fw_access.trust_and_security.IpClientAccess ? (org.telvivex.fw.fw_access.trust_and_security.IpClientAccess) obj : stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.fw_access.trust_and_security.IpClientAccess value)
	{
		out.write_Object(value);
	}

	private static org.telvivex.fw.fw_access.trust_and_security.IpClientAccess stub(org.omg.CORBA.Object obj)
	{
		_IpClientAccessStub stub = new _IpClientAccessStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
