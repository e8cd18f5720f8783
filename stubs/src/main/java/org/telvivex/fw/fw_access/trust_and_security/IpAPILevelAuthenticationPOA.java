/*
 * This skeleton has no _this methods, which the POA class that the IDL-to-Java mapping generates
 * has for obtaining the servant's object reference.
 */
package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpAPILevelAuthenticationPOA of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the skeleton that hands the
 * ORB's requests for IpAPILevelAuthentication to the servant.
 */
public abstract class IpAPILevelAuthenticationPOA extends org.omg.PortableServer.Servant implements org.telvivex.fw.fw_access.trust_and_security.IpAPILevelAuthenticationOperations, org.omg.CORBA.portable.InvokeHandler
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_access/trust_and_security/IpAPILevelAuthentication:1.0",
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
			case "selectEncryptionMethod":
			{
				String encryptionCaps = in.read_string();
				String result = selectEncryptionMethod(encryptionCaps);
				out = rh.createReply();
				out.write_string(result);
				break;
			}
			case "requestAccess":
			{
				String accessType = in.read_string();
				org.telvivex.IpInterface clientAccessInterface = org.telvivex.IpInterfaceHelper.read(in);
				org.telvivex.IpInterface result = requestAccess(accessType, clientAccessInterface);
				out = rh.createReply();
				org.telvivex.IpInterfaceHelper.write(out, result);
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
		catch (org.telvivex.fw.P_INVALID_AUTH_TYPE e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_INVALID_AUTH_TYPEHelper.write(out, e);
		}
		catch (org.telvivex.P_INVALID_INTERFACE_TYPE e)
		{
			out = rh.createExceptionReply();
			org.telvivex.P_INVALID_INTERFACE_TYPEHelper.write(out, e);
		}
		return out;
	}
}
