/*
 * This skeleton has no _this methods. A POA skeleton under the IDL-to-Java mapping has them to
 * return the servant's object reference.
 */
package org.telvivex.fw.fw_service.service_lifecycle;

/*
 * Stand-in for IpServiceInstanceLifecycleManagerPOA of the Parlay API (IDL-generated there, not
 * served), written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the skeleton that
 * hands the ORB's requests for IpServiceInstanceLifecycleManager to the servant.
 */
public abstract class IpServiceInstanceLifecycleManagerPOA extends org.omg.PortableServer.Servant implements org.telvivex.fw.fw_service.service_lifecycle.IpServiceInstanceLifecycleManagerOperations, org.omg.CORBA.portable.InvokeHandler
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_service/service_lifecycle/IpServiceInstanceLifecycleManager:1.0",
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
			case "createServiceManager":
			{
				String application = in.read_string();
				org.telvivex.fw.TpServiceProperty[] servicePropertyList = org.telvivex.fw.TpServicePropertyListHelper.read(in);
				String serviceInstanceID = in.read_string();
				org.telvivex.IpService result = createServiceManager(application, servicePropertyList, serviceInstanceID);
				out = rh.createReply();
				org.telvivex.IpServiceHelper.write(out, result);
				break;
			}
			case "destroyServiceManager":
			{
				String serviceInstanceID = in.read_string();
				destroyServiceManager(serviceInstanceID);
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
		catch (org.telvivex.fw.P_INVALID_PROPERTY e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_INVALID_PROPERTYHelper.write(out, e);
		}
		return out;
	}
}
