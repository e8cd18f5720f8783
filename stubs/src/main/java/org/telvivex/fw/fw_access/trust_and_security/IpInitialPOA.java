/*
 * This skeleton has no _this methods, which the POA class that the IDL-to-Java mapping generates
 * has for obtaining the servant's object reference.
 */
package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpInitialPOA of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the skeleton that hands the ORB's requests
 * for IpInitial to the servant.
 */
public abstract class IpInitialPOA extends org.omg.PortableServer.Servant implements org.telvivex.fw.fw_access.trust_and_security.IpInitialOperations, org.omg.CORBA.portable.InvokeHandler
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_access/trust_and_security/IpInitial:1.0",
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
			case "initiateAuthentication":
			{
				org.telvivex.fw.TpAuthDomain clientDomain = org.telvivex.fw.TpAuthDomainHelper.read(in);
				String authType = in.read_string();
				org.telvivex.fw.TpAuthDomain result = initiateAuthentication(clientDomain, authType);
				out = rh.createReply();
				org.telvivex.fw.TpAuthDomainHelper.write(out, result);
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
		catch (org.telvivex.fw.P_INVALID_DOMAIN_ID e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_INVALID_DOMAIN_IDHelper.write(out, e);
		}
		catch (org.telvivex.fw.P_INVALID_AUTH_TYPE e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_INVALID_AUTH_TYPEHelper.write(out, e);
		}
		return out;
	}
}
