/*
 * Only id, narrow, read and write are here. A Helper under the IDL-to-Java mapping also has type,
 * insert and extract, so this stub cannot put a lifecycle manager reference into an Any or take
 * one out of it.
 */
package org.telvivex.fw.fw_service.service_lifecycle;

/*
 * Stand-in for IpServiceInstanceLifecycleManagerHelper of the Parlay API (IDL-generated there, not
 * served), written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id,
 * narrowing and marshalling of IpServiceInstanceLifecycleManager references.
 */
public abstract class IpServiceInstanceLifecycleManagerHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/fw_service/service_lifecycle/IpServiceInstanceLifecycleManager:1.0";
	}

	public static org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager)
			return (org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return stub(obj);
	}

	public static org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager ? (org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager) obj : stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager value)
	{
		out.write_Object(value);
	}

	private static org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager stub(org.omg.CORBA.Object obj)
	{
		_IpServiceInstanceLifecycleManagerStub stub = new _IpServiceInstanceLifecycleManagerStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
