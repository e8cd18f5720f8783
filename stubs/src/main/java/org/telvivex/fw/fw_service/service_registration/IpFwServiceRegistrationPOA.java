/*
 * This skeleton has no _this methods. A POA skeleton under the IDL-to-Java mapping has them to
 * return the servant's object reference.
 */
package org.telvivex.fw.fw_service.service_registration;

/*
 * Stand-in for IpFwServiceRegistrationPOA of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the skeleton that hands the ORB's
 * requests for IpFwServiceRegistration to the servant.
 */
public abstract class IpFwServiceRegistrationPOA extends org.omg.PortableServer.Servant implements org.telvivex.fw.fw_service.service_registration.IpFwServiceRegistrationOperations, org.omg.CORBA.portable.InvokeHandler
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_service/service_registration/IpFwServiceRegistration:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return ids.clone();
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler rh)
	{
		org.omg.CORBA.portable.OutputStream out;
		try
		{
			switch (method)
			{
			case "registerService":
			{
				String serviceTypeName = in.read_string();
				org.telvivex.fw.TpServiceProperty[] servicePropertyList = org.telvivex.fw.TpServicePropertyListHelper.read(in);
				String result = registerService(serviceTypeName, servicePropertyList);
				out = rh.createReply();
				out.write_string(result);
				break;
			}
			case "announceServiceAvailability":
			{
				String serviceID = in.read_string();
				org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManager serviceInstanceLifecycleManagerRef = org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManagerHelper.read(in);
				announceServiceAvailability(serviceID, serviceInstanceLifecycleManagerRef);
				out = rh.createReply();
				break;
			}
			case "unannounceService":
			{
				String serviceID = in.read_string();
				unannounceService(serviceID);
				out = rh.createReply();
				break;
			}
			case "unregisterService":
			{
				String serviceID = in.read_string();
				unregisterService(serviceID);
				out = rh.createReply();
				break;
			}
			default:
				throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
			}
		}
		catch (org.telvivex.TpCommonExceptions e)
		{
			out = rh.createExceptionReply();
			org.telvivex.TpCommonExceptionsHelper.write(out, e);
		}
		catch (org.telvivex.fw.P_PROPERTY_TYPE_MISMATCH e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_PROPERTY_TYPE_MISMATCHHelper.write(out, e);
		}
		catch (org.telvivex.fw.P_DUPLICATE_PROPERTY_NAME e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_DUPLICATE_PROPERTY_NAMEHelper.write(out, e);
		}
		catch (org.telvivex.fw.P_ILLEGAL_SERVICE_TYPE e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_ILLEGAL_SERVICE_TYPEHelper.write(out, e);
		}
		catch (org.telvivex.fw.P_UNKNOWN_SERVICE_TYPE e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_UNKNOWN_SERVICE_TYPEHelper.write(out, e);
		}
		catch (org.telvivex.fw.P_MISSING_MANDATORY_PROPERTY e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_MISSING_MANDATORY_PROPERTYHelper.write(out, e);
		}
		catch (org.telvivex.fw.P_ILLEGAL_SERVICE_ID e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_ILLEGAL_SERVICE_IDHelper.write(out, e);
		}
		catch (org.telvivex.fw.P_UNKNOWN_SERVICE_ID e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_UNKNOWN_SERVICE_IDHelper.write(out, e);
		}
		catch (org.telvivex.P_INVALID_INTERFACE_TYPE e)
		{
			out = rh.createExceptionReply();
			org.telvivex.P_INVALID_INTERFACE_TYPEHelper.write(out, e);
		}
		return out;
	}
}
