package org.telvivex.fw.fw_service.service_lifecycle;

/*
 * Stand-in for _IpServiceInstanceLifecycleManagerStub of the Parlay API (IDL-generated there, not
 * served), written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub,
 * calling IpServiceInstanceLifecycleManager through the ORB.
 */
public class _IpServiceInstanceLifecycleManagerStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_service/service_lifecycle/IpServiceInstanceLifecycleManager:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public org.telvivex.IpService createServiceManager(String application, org.telvivex.fw.TpServiceProperty[] servicePropertyList, String serviceInstanceID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_INVALID_PROPERTY
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("createServiceManager", true);
			out.write_string(application);
			org.telvivex.fw.TpServicePropertyListHelper.write(out, servicePropertyList);
			out.write_string(serviceInstanceID);
			in = _invoke(out);
			return org.telvivex.IpServiceHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_INVALID_PROPERTYHelper.id()))
				throw org.telvivex.fw.P_INVALID_PROPERTYHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return createServiceManager(application, servicePropertyList, serviceInstanceID);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void destroyServiceManager(String serviceInstanceID)
		throws org.telvivex.TpCommonExceptions
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("destroyServiceManager", true);
			out.write_string(serviceInstanceID);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			destroyServiceManager(serviceInstanceID);
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
