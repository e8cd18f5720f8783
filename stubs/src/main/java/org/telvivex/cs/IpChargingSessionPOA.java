/*
 * Dispatches IpChargingSession requests to the servant's operations. Unlike a POA skeleton
 * generated under the standard IDL-to-Java mapping, it declares no _this() or _this(ORB) method
 * for getting the object reference from the servant.
 */
package org.telvivex.cs;

/*
 * Stand-in for IpChargingSessionPOA of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the skeleton that hands the ORB's
 * requests for IpChargingSession to the servant.
 */
public abstract class IpChargingSessionPOA extends org.omg.PortableServer.Servant implements org.telvivex.cs.IpChargingSessionOperations, org.omg.CORBA.portable.InvokeHandler
{
	private static final String[] ids = {
		"IDL:org/telvivex/cs/IpChargingSession:1.0",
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
			case "creditAmountReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpChargingPrice amount = org.telvivex.cs.TpChargingPriceHelper.read(in);
				boolean closeReservation = in.read_boolean();
				int requestNumber = in.read_long();
				creditAmountReq(sessionID, applicationDescription, amount, closeReservation, requestNumber);
				out = rh.createReply();
				break;
			}
			case "creditUnitReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpVolume[] volumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
				boolean closeReservation = in.read_boolean();
				int requestNumber = in.read_long();
				creditUnitReq(sessionID, applicationDescription, volumes, closeReservation, requestNumber);
				out = rh.createReply();
				break;
			}
			case "debitAmountReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpChargingPrice amount = org.telvivex.cs.TpChargingPriceHelper.read(in);
				boolean closeReservation = in.read_boolean();
				int requestNumber = in.read_long();
				debitAmountReq(sessionID, applicationDescription, amount, closeReservation, requestNumber);
				out = rh.createReply();
				break;
			}
			case "debitUnitReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpVolume[] volumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
				boolean closeReservation = in.read_boolean();
				int requestNumber = in.read_long();
				debitUnitReq(sessionID, applicationDescription, volumes, closeReservation, requestNumber);
				out = rh.createReply();
				break;
			}
			case "directCreditAmountReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpChargingParameter[] chargingParameters = org.telvivex.cs.TpChargingParameterSetHelper.read(in);
				org.telvivex.cs.TpChargingPrice amount = org.telvivex.cs.TpChargingPriceHelper.read(in);
				int requestNumber = in.read_long();
				directCreditAmountReq(sessionID, applicationDescription, chargingParameters, amount, requestNumber);
				out = rh.createReply();
				break;
			}
			case "directCreditUnitReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpChargingParameter[] chargingParameters = org.telvivex.cs.TpChargingParameterSetHelper.read(in);
				org.telvivex.cs.TpVolume[] volumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
				int requestNumber = in.read_long();
				directCreditUnitReq(sessionID, applicationDescription, chargingParameters, volumes, requestNumber);
				out = rh.createReply();
				break;
			}
			case "directDebitAmountReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpChargingParameter[] chargingParameters = org.telvivex.cs.TpChargingParameterSetHelper.read(in);
				org.telvivex.cs.TpChargingPrice amount = org.telvivex.cs.TpChargingPriceHelper.read(in);
				int requestNumber = in.read_long();
				directDebitAmountReq(sessionID, applicationDescription, chargingParameters, amount, requestNumber);
				out = rh.createReply();
				break;
			}
			case "directDebitUnitReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpChargingParameter[] chargingParameters = org.telvivex.cs.TpChargingParameterSetHelper.read(in);
				org.telvivex.cs.TpVolume[] volumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
				int requestNumber = in.read_long();
				directDebitUnitReq(sessionID, applicationDescription, chargingParameters, volumes, requestNumber);
				out = rh.createReply();
				break;
			}
			case "extendLifeTimeReq":
			{
				int sessionID = in.read_long();
				extendLifeTimeReq(sessionID);
				out = rh.createReply();
				break;
			}
			case "getAmountLeft":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpChargingPrice result = getAmountLeft(sessionID);
				out = rh.createReply();
				org.telvivex.cs.TpChargingPriceHelper.write(out, result);
				break;
			}
			case "getLifeTimeLeft":
			{
				int sessionID = in.read_long();
				int result = getLifeTimeLeft(sessionID);
				out = rh.createReply();
				out.write_long(result);
				break;
			}
			case "getUnitLeft":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpVolume[] result = getUnitLeft(sessionID);
				out = rh.createReply();
				org.telvivex.cs.TpVolumeSetHelper.write(out, result);
				break;
			}
			case "rateReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpChargingParameter[] chargingParameters = org.telvivex.cs.TpChargingParameterSetHelper.read(in);
				rateReq(sessionID, chargingParameters);
				out = rh.createReply();
				break;
			}
			case "release":
			{
				int sessionID = in.read_long();
				int requestNumber = in.read_long();
				release(sessionID, requestNumber);
				out = rh.createReply();
				break;
			}
			case "reserveAmountReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpChargingParameter[] chargingParameters = org.telvivex.cs.TpChargingParameterSetHelper.read(in);
				org.telvivex.cs.TpChargingPrice preferredAmount = org.telvivex.cs.TpChargingPriceHelper.read(in);
				org.telvivex.cs.TpChargingPrice minimumAmount = org.telvivex.cs.TpChargingPriceHelper.read(in);
				int requestNumber = in.read_long();
				reserveAmountReq(sessionID, applicationDescription, chargingParameters, preferredAmount, minimumAmount, requestNumber);
				out = rh.createReply();
				break;
			}
			case "reserveUnitReq":
			{
				int sessionID = in.read_long();
				org.telvivex.cs.TpApplicationDescription applicationDescription = org.telvivex.cs.TpApplicationDescriptionHelper.read(in);
				org.telvivex.cs.TpChargingParameter[] chargingParameters = org.telvivex.cs.TpChargingParameterSetHelper.read(in);
				org.telvivex.cs.TpVolume[] volumes = org.telvivex.cs.TpVolumeSetHelper.read(in);
				int requestNumber = in.read_long();
				reserveUnitReq(sessionID, applicationDescription, chargingParameters, volumes, requestNumber);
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
		catch (org.telvivex.P_INVALID_SESSION_ID e)
		{
			out = rh.createExceptionReply();
			org.telvivex.P_INVALID_SESSION_IDHelper.write(out, e);
		}
		catch (org.telvivex.P_INVALID_AMOUNT e)
		{
			out = rh.createExceptionReply();
			org.telvivex.P_INVALID_AMOUNTHelper.write(out, e);
		}
		catch (org.telvivex.P_INVALID_CURRENCY e)
		{
			out = rh.createExceptionReply();
			org.telvivex.P_INVALID_CURRENCYHelper.write(out, e);
		}
		catch (org.telvivex.cs.P_INVALID_REQUEST_NUMBER e)
		{
			out = rh.createExceptionReply();
			org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.write(out, e);
		}
		catch (org.telvivex.cs.P_INVALID_VOLUME e)
		{
			out = rh.createExceptionReply();
			org.telvivex.cs.P_INVALID_VOLUMEHelper.write(out, e);
		}
		return out;
	}
}
