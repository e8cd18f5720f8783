/*
 * Only id, narrow, read and write exist here; an IDL-to-Java generated Helper also has type,
 * insert and extract for TypeCode and Any use.
 */
package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpAPILevelAuthenticationHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id, narrowing
 * and marshalling of IpAPILevelAuthentication references.
 */
public abstract class IpAPILevelAuthenticationHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/fw_access/trust_and_security/IpAPILevelAuthentication:1.0";
	}

	public static org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication)
			return (org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return stub(obj);
	}

	public static org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication ? (org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication) obj : stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication value)
	{
		out.write_Object(value);
	}

	private static org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthentication stub(org.omg.CORBA.Object obj)
	{
		_IpAPILevelAuthenticationStub stub = new _IpAPILevelAuthenticationStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
