package org.telvivex.cs;

/*
 * Stand-in for IpChargingManagerPOA of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the skeleton that hands the ORB's
 * requests for IpChargingManager to the servant.
 */
public abstract class IpChargingManagerPOA extends org.omg.PortableServer.Servant implements org.telvivex.cs.IpChargingManagerOperations, org.omg.CORBA.portable.InvokeHandler
{
	/**
	 * Unlike the skeleton that the OMG IDL-to-Java mapping generates, this stub has no _this() or
	 * _this(ORB) method, so a reference to this servant comes from Servant._this_object() or the
	 * POA and is narrowed with IpChargingManagerHelper.
	 */
	private static final String[] ids = {
		"IDL:org/telvivex/cs/IpChargingManager:1.0",
		"IDL:org/telvivex/IpService:1.0",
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
			case "setCallback":
			{
				org.telvivex.IpInterface appInterface = org.telvivex.IpInterfaceHelper.read(in);
				setCallback(appInterface);
				out = rh.createReply();
				break;
			}
			case "setCallbackWithSessionID":
			{
				org.telvivex.IpInterface appInterface = org.telvivex.IpInterfaceHelper.read(in);
				int sessionID = in.read_long();
				setCallbackWithSessionID(appInterface, sessionID);
				out = rh.createReply();
				break;
			}
			case "createChargingSession":
			{
				org.telvivex.cs.IpAppChargingSession appChargingSession = org.telvivex.cs.IpAppChargingSessionHelper.read(in);
				String sessionDescription = in.read_string();
				org.telvivex.cs.TpMerchantAccountID merchantAccount = org.telvivex.cs.TpMerchantAccountIDHelper.read(in);
				org.telvivex.TpAddress user = org.telvivex.TpAddressHelper.read(in);
				org.telvivex.cs.TpCorrelationID correlationID = org.telvivex.cs.TpCorrelationIDHelper.read(in);
				org.telvivex.cs.TpChargingSessionID result = createChargingSession(appChargingSession, sessionDescription, merchantAccount, user, correlationID);
				out = rh.createReply();
				org.telvivex.cs.TpChargingSessionIDHelper.write(out, result);
				break;
			}
			case "createSplitChargingSession":
			{
				org.telvivex.cs.IpAppChargingSession appChargingSession = org.telvivex.cs.IpAppChargingSessionHelper.read(in);
				String sessionDescription = in.read_string();
				org.telvivex.cs.TpMerchantAccountID merchantAccount = org.telvivex.cs.TpMerchantAccountIDHelper.read(in);
				org.telvivex.TpAddress[] users = org.telvivex.TpAddressSetHelper.read(in);
				org.telvivex.cs.TpCorrelationID correlationID = org.telvivex.cs.TpCorrelationIDHelper.read(in);
				org.telvivex.cs.TpChargingSessionID result = createSplitChargingSession(appChargingSession, sessionDescription, merchantAccount, users, correlationID);
				out = rh.createReply();
				org.telvivex.cs.TpChargingSessionIDHelper.write(out, result);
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
		catch (org.telvivex.P_INVALID_SESSION_ID e)
		{
			out = rh.createExceptionReply();
			org.telvivex.P_INVALID_SESSION_IDHelper.write(out, e);
		}
		catch (org.telvivex.cs.P_INVALID_USER e)
		{
			out = rh.createExceptionReply();
			org.telvivex.cs.P_INVALID_USERHelper.write(out, e);
		}
		catch (org.telvivex.cs.P_INVALID_ACCOUNT e)
		{
			out = rh.createExceptionReply();
			org.telvivex.cs.P_INVALID_ACCOUNTHelper.write(out, e);
		}
		return out;
	}
}
