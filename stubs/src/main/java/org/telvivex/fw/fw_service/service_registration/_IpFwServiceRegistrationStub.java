package org.telvivex.fw.fw_service.service_registration;

/*
 * Stand-in for _IpFwServiceRegistrationStub of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling
 * IpFwServiceRegistration through the ORB.
 */
public class _IpFwServiceRegistrationStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistration
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_service/service_registration/IpFwServiceRegistration:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public String registerService(String serviceTypeName, org.telvivex.fw.TpServiceProperty[] servicePropertyList)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_PROPERTY_TYPE_MISMATCH, org.telvivex.fw.P_DUPLICATE_PROPERTY_NAME, org.telvivex.fw.P_ILLEGAL_SERVICE_TYPE, org.telvivex.fw.P_UNKNOWN_SERVICE_TYPE, org.telvivex.fw.P_MISSING_MANDATORY_PROPERTY
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("registerService", true);
			out.write_string(serviceTypeName);
			org.telvivex.fw.TpServicePropertyListHelper.write(out, servicePropertyList);
			in = _invoke(out);
			return in.read_string();
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_PROPERTY_TYPE_MISMATCHHelper.id()))
				throw org.telvivex.fw.P_PROPERTY_TYPE_MISMATCHHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_DUPLICATE_PROPERTY_NAMEHelper.id()))
				throw org.telvivex.fw.P_DUPLICATE_PROPERTY_NAMEHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_ILLEGAL_SERVICE_TYPEHelper.id()))
				throw org.telvivex.fw.P_ILLEGAL_SERVICE_TYPEHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_UNKNOWN_SERVICE_TYPEHelper.id()))
				throw org.telvivex.fw.P_UNKNOWN_SERVICE_TYPEHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_MISSING_MANDATORY_PROPERTYHelper.id()))
				throw org.telvivex.fw.P_MISSING_MANDATORY_PROPERTYHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return registerService(serviceTypeName, servicePropertyList);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void announceServiceAvailability(String serviceID, org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager serviceInstanceLifecycleManagerRef)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_ILLEGAL_SERVICE_ID, org.telvivex.fw.P_UNKNOWN_SERVICE_ID, org.telvivex.P_INVALID_INTERFACE_TYPE
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("announceServiceAvailability", true);
			out.write_string(serviceID);
			org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManagerHelper.write(out, serviceInstanceLifecycleManagerRef);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_ILLEGAL_SERVICE_IDHelper.id()))
				throw org.telvivex.fw.P_ILLEGAL_SERVICE_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_UNKNOWN_SERVICE_IDHelper.id()))
				throw org.telvivex.fw.P_UNKNOWN_SERVICE_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_INTERFACE_TYPEHelper.id()))
				throw org.telvivex.P_INVALID_INTERFACE_TYPEHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			announceServiceAvailability(serviceID, serviceInstanceLifecycleManagerRef);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void unannounceService(String serviceID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_ILLEGAL_SERVICE_ID, org.telvivex.fw.P_UNKNOWN_SERVICE_ID
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("unannounceService", true);
			out.write_string(serviceID);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_ILLEGAL_SERVICE_IDHelper.id()))
				throw org.telvivex.fw.P_ILLEGAL_SERVICE_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_UNKNOWN_SERVICE_IDHelper.id()))
				throw org.telvivex.fw.P_UNKNOWN_SERVICE_IDHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			unannounceService(serviceID);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void unregisterService(String serviceID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.fw.P_ILLEGAL_SERVICE_ID, org.telvivex.fw.P_UNKNOWN_SERVICE_ID
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("unregisterService", true);
			out.write_string(serviceID);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_ILLEGAL_SERVICE_IDHelper.id()))
				throw org.telvivex.fw.P_ILLEGAL_SERVICE_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.fw.P_UNKNOWN_SERVICE_IDHelper.id()))
				throw org.telvivex.fw.P_UNKNOWN_SERVICE_IDHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			unregisterService(serviceID);
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
