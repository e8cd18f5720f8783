/*
 * This skeleton has no _this methods, which the POA class that the IDL-to-Java mapping generates
 * has for obtaining the servant's object reference.
 */
package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpClientAccessPOA of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the skeleton that hands the ORB's requests
 * for IpClientAccess to the servant.
 */
public abstract class IpClientAccessPOA extends org.omg.PortableServer.Servant implements org.telvivex.fw.fw_access.trust_and_security.IpClientAccessOperations, org.omg.CORBA.portable.InvokeHandler
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_access/trust_and_security/IpClientAccess:1.0",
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
			case "terminateAccess":
			{
				String accessID = in.read_string();
				String signingAlgorithm = in.read_string();
				byte[] digitalSignature = org.telvivex.TpOctetSetHelper.read(in);
				terminateAccess(accessID, signingAlgorithm, digitalSignature);
				out = rh.createReply();
				break;
			}
			default:
				throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
			}
		}
		catch (org.telvivex.fw.P_INVALID_SIGNATURE e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_INVALID_SIGNATUREHelper.write(out, e);
		}
		catch (org.telvivex.fw.P_INVALID_SIGNING_ALGORITHM e)
		{
			out = rh.createExceptionReply();
			org.telvivex.fw.P_INVALID_SIGNING_ALGORITHMHelper.write(out, e);
		}
		catch (org.telvivex.TpCommonExceptions e)
		{
			out = rh.createExceptionReply();
			org.telvivex.TpCommonExceptionsHelper.write(out, e);
		}
		return out;
	}
}
