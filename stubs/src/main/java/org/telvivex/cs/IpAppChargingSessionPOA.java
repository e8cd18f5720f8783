package org.telvivex.cs;

/*
 * Stand-in for IpAppChargingSessionPOA of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the skeleton that hands the ORB's
 * requests for IpAppChargingSession to the servant. _ior_value() is the VisiBroker member that
 * IpChargingSessionImpl reads the client's host from.
 */
public abstract class IpAppChargingSessionPOA extends org.omg.PortableServer.Servant implements org.telvivex.cs.IpAppChargingSessionOperations, org.omg.CORBA.portable.InvokeHandler
{
	/**
	 * Unlike the skeleton that the OMG IDL-to-Java mapping generates, this stub has no _this() or
	 * _this(ORB) method, so code that needs an IpAppChargingSession reference for this servant
	 * gets it from Servant._this_object() or POA.servant_to_reference() and narrows it with
	 * IpAppChargingSessionHelper.
	 */
	private static final String[] ids = {
		"IDL:org/telvivex/cs/IpAppChargingSession:1.0",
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
		case "reserveAmountRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingPrice reservedAmount = org.telvivex.cs.TpChargingPriceHelper.read(in);
			int sessionTimeLeft = in.read_long();
			int requestNumberNextRequest = in.read_long();
			reserveAmountRes(sessionID, requestNumber, reservedAmount, sessionTimeLeft, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "reserveAmountErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			reserveAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "reserveUnitRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpVolume[] reservedVolumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
			int sessionTimeLeft = in.read_long();
			int requestNumberNextRequest = in.read_long();
			reserveUnitRes(sessionID, requestNumber, reservedVolumes, sessionTimeLeft, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "reserveUnitErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			reserveUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "debitAmountRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingPrice debitedAmount = org.telvivex.cs.TpChargingPriceHelper.read(in);
			org.telvivex.cs.TpChargingPrice reservedAmountLeft = org.telvivex.cs.TpChargingPriceHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			debitAmountRes(sessionID, requestNumber, debitedAmount, reservedAmountLeft, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "debitAmountErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			debitAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "debitUnitRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpVolume[] debitedVolumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
			org.telvivex.cs.TpVolume[] reservedVolumesLeft = org.telvivex.cs.TpVolumeSetHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			debitUnitRes(sessionID, requestNumber, debitedVolumes, reservedVolumesLeft, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "debitUnitErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			debitUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "directDebitAmountRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingPrice debitedAmount = org.telvivex.cs.TpChargingPriceHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			directDebitAmountRes(sessionID, requestNumber, debitedAmount, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "directDebitAmountErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			directDebitAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "directDebitUnitRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpVolume[] debitedVolumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			directDebitUnitRes(sessionID, requestNumber, debitedVolumes, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "directDebitUnitErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			directDebitUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "creditAmountRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingPrice creditedAmount = org.telvivex.cs.TpChargingPriceHelper.read(in);
			org.telvivex.cs.TpChargingPrice reservedAmountLeft = org.telvivex.cs.TpChargingPriceHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			creditAmountRes(sessionID, requestNumber, creditedAmount, reservedAmountLeft, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "creditAmountErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			creditAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "creditUnitRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpVolume[] creditedVolumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
			org.telvivex.cs.TpVolume[] reservedVolumesLeft = org.telvivex.cs.TpVolumeSetHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			creditUnitRes(sessionID, requestNumber, creditedVolumes, reservedVolumesLeft, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "creditUnitErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			creditUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "directCreditAmountRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingPrice creditedAmount = org.telvivex.cs.TpChargingPriceHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			directCreditAmountRes(sessionID, requestNumber, creditedAmount, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "directCreditAmountErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			directCreditAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "directCreditUnitRes":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpVolume[] creditedVolumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			directCreditUnitRes(sessionID, requestNumber, creditedVolumes, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "directCreditUnitErr":
		{
			int sessionID = in.read_long();
			int requestNumber = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			int requestNumberNextRequest = in.read_long();
			directCreditUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
			out = rh.createReply();
			break;
		}
		case "rateRes":
		{
			int sessionID = in.read_long();
			org.telvivex.cs.TpPriceVolume[] rates = org.telvivex.cs.TpPriceVolumeSetHelper.read(in);
			int validityTimeLeft = in.read_long();
			rateRes(sessionID, rates, validityTimeLeft);
			out = rh.createReply();
			break;
		}
		case "rateErr":
		{
			int sessionID = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			rateErr(sessionID, error);
			out = rh.createReply();
			break;
		}
		case "extendLifeTimeRes":
		{
			int sessionID = in.read_long();
			int sessionTimeLeft = in.read_long();
			extendLifeTimeRes(sessionID, sessionTimeLeft);
			out = rh.createReply();
			break;
		}
		case "extendLifeTimeErr":
		{
			int sessionID = in.read_long();
			org.telvivex.cs.TpChargingError error = org.telvivex.cs.TpChargingErrorHelper.read(in);
			extendLifeTimeErr(sessionID, error);
			out = rh.createReply();
			break;
		}
		case "sessionEnded":
		{
			int sessionID = in.read_long();
			org.telvivex.cs.TpSessionEndedCause reason = org.telvivex.cs.TpSessionEndedCauseHelper.read(in);
			sessionEnded(sessionID, reason);
			out = rh.createReply();
			break;
		}
		default:
			throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		}
		return out;
	}
}
