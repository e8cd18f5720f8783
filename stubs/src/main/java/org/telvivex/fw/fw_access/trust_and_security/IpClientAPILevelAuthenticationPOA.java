/*
 * This skeleton has no _this methods, which the POA class that the IDL-to-Java mapping generates
 * has for obtaining the servant's object reference.
 */
package org.telvivex.fw.fw_access.trust_and_security;

/*
 * Stand-in for IpClientAPILevelAuthenticationPOA of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the skeleton that hands the
 * ORB's requests for IpClientAPILevelAuthentication to the servant.
 */
public abstract class IpClientAPILevelAuthenticationPOA extends org.omg.PortableServer.Servant implements org.telvivex.fw.fw_access.trust_and_security.IpClientAPILevelAuthenticationOperations, org.omg.CORBA.portable.InvokeHandler
{
	private static final String[] ids = {
		"IDL:org/telvivex/fw/fw_access/trust_and_security/IpClientAPILevelAuthentication:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return ids.clone();
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler rh)
	{
		org.omg.CORBA.portable.OutputStream out;
		switch (method)
		{
		case "authenticate":
		{
			byte[] challenge = org.telvivex.TpOctetSetHelper.read(in);
			byte[] result = authenticate(challenge);
			out = rh.createReply();
			org.telvivex.TpOctetSetHelper.write(out, result);
			break;
		}
		case "challenge":
		{
			byte[] challenge = org.telvivex.TpOctetSetHelper.read(in);
			byte[] result = challenge(challenge);
			out = rh.createReply();
			org.telvivex.TpOctetSetHelper.write(out, result);
			break;
		}
		case "abortAuthentication":
		{
			abortAuthentication();
			out = rh.createReply();
			break;
		}
		case "authenticationSucceeded":
		{
			authenticationSucceeded();
			out = rh.createReply();
			break;
		}
		default:
			throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		}
		return out;
	}
}
