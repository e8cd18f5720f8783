/*
 * Only id, narrow, read and write are here. A Helper under the IDL-to-Java mapping also has type,
 * insert and extract, so this stub cannot put a registration reference into an Any or take one out
 * of it.
 */
package org.telvivex.fw.fw_service.service_registration;

/*
 * Stand-in for IpFwServiceRegistrationHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id, narrowing
 * and marshalling of IpFwServiceRegistration references.
 */
public abstract class IpFwServiceRegistrationHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/fw_service/service_registration/IpFwServiceRegistration:1.0";
	}

	public static org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration)
			return (org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return stub(obj);
	}

	public static org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration ? (org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration) obj : stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration value)
	{
		out.write_Object(value);
	}

	private static org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration stub(org.omg.CORBA.Object obj)
	{
		_IpFwServiceRegistrationStub stub = new _IpFwServiceRegistrationStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
