/*
 * Each charging-session operation is sent through the ORB as a response-expected request, with its
 * arguments written in parameter order. The reply yields a price, a volume set or an int where the
 * method returns one. A declared user exception is rebuilt from its id, and an unknown id becomes
 * MARSHAL. A RemarshalException repeats the same call, and the reply stream is released in
 * finally. _ids hands out a clone, so callers cannot change the shared id array.
 */
package org.telvivex.cs;

/*
 * Stand-in for _IpChargingSessionStub of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling
 * IpChargingSession through the ORB.
 */
public class _IpChargingSessionStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.cs.IpChargingSession
{
	private static final String[] ids = {
		"IDL:org/telvivex/cs/IpChargingSession:1.0",
		"IDL:org/telvivex/IpService:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public void setCallback(org.telvivex.IpInterface appInterface)
		throws org.telvivex.TpCommonExceptions
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("setCallback", true);
			org.telvivex.IpInterfaceHelper.write(out, appInterface);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			setCallback(appInterface);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void setCallbackWithSessionID(org.telvivex.IpInterface appInterface, int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("setCallbackWithSessionID", true);
			org.telvivex.IpInterfaceHelper.write(out, appInterface);
			out.write_long(sessionID);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			setCallbackWithSessionID(appInterface, sessionID);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void creditAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingPrice amount, boolean closeReservation, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("creditAmountReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpChargingPriceHelper.write(out, amount);
			out.write_boolean(closeReservation);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_AMOUNTHelper.id()))
				throw org.telvivex.P_INVALID_AMOUNTHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_CURRENCYHelper.id()))
				throw org.telvivex.P_INVALID_CURRENCYHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			creditAmountReq(sessionID, applicationDescription, amount, closeReservation, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void creditUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpVolume[] volumes, boolean closeReservation, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("creditUnitReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpVolumeSetHelper.write(out, volumes);
			out.write_boolean(closeReservation);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_VOLUMEHelper.id()))
				throw org.telvivex.cs.P_INVALID_VOLUMEHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			creditUnitReq(sessionID, applicationDescription, volumes, closeReservation, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void debitAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingPrice amount, boolean closeReservation, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("debitAmountReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpChargingPriceHelper.write(out, amount);
			out.write_boolean(closeReservation);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_AMOUNTHelper.id()))
				throw org.telvivex.P_INVALID_AMOUNTHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_CURRENCYHelper.id()))
				throw org.telvivex.P_INVALID_CURRENCYHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			debitAmountReq(sessionID, applicationDescription, amount, closeReservation, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void debitUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpVolume[] volumes, boolean closeReservation, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("debitUnitReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpVolumeSetHelper.write(out, volumes);
			out.write_boolean(closeReservation);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_VOLUMEHelper.id()))
				throw org.telvivex.cs.P_INVALID_VOLUMEHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			debitUnitReq(sessionID, applicationDescription, volumes, closeReservation, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directCreditAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpChargingPrice amount, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directCreditAmountReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpChargingParameterSetHelper.write(out, chargingParameters);
			org.telvivex.cs.TpChargingPriceHelper.write(out, amount);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_AMOUNTHelper.id()))
				throw org.telvivex.P_INVALID_AMOUNTHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_CURRENCYHelper.id()))
				throw org.telvivex.P_INVALID_CURRENCYHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directCreditAmountReq(sessionID, applicationDescription, chargingParameters, amount, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directCreditUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpVolume[] volumes, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directCreditUnitReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpChargingParameterSetHelper.write(out, chargingParameters);
			org.telvivex.cs.TpVolumeSetHelper.write(out, volumes);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_VOLUMEHelper.id()))
				throw org.telvivex.cs.P_INVALID_VOLUMEHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directCreditUnitReq(sessionID, applicationDescription, chargingParameters, volumes, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directDebitAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpChargingPrice amount, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directDebitAmountReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpChargingParameterSetHelper.write(out, chargingParameters);
			org.telvivex.cs.TpChargingPriceHelper.write(out, amount);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_AMOUNTHelper.id()))
				throw org.telvivex.P_INVALID_AMOUNTHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_CURRENCYHelper.id()))
				throw org.telvivex.P_INVALID_CURRENCYHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directDebitAmountReq(sessionID, applicationDescription, chargingParameters, amount, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directDebitUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpVolume[] volumes, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directDebitUnitReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpChargingParameterSetHelper.write(out, chargingParameters);
			org.telvivex.cs.TpVolumeSetHelper.write(out, volumes);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_VOLUMEHelper.id()))
				throw org.telvivex.cs.P_INVALID_VOLUMEHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directDebitUnitReq(sessionID, applicationDescription, chargingParameters, volumes, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void extendLifeTimeReq(int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("extendLifeTimeReq", true);
			out.write_long(sessionID);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			extendLifeTimeReq(sessionID);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public org.telvivex.cs.TpChargingPrice getAmountLeft(int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("getAmountLeft", true);
			out.write_long(sessionID);
			in = _invoke(out);
			return org.telvivex.cs.TpChargingPriceHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return getAmountLeft(sessionID);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public int getLifeTimeLeft(int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("getLifeTimeLeft", true);
			out.write_long(sessionID);
			in = _invoke(out);
			return in.read_long();
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return getLifeTimeLeft(sessionID);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public org.telvivex.cs.TpVolume[] getUnitLeft(int sessionID)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("getUnitLeft", true);
			out.write_long(sessionID);
			in = _invoke(out);
			return org.telvivex.cs.TpVolumeSetHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return getUnitLeft(sessionID);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void rateReq(int sessionID, org.telvivex.cs.TpChargingParameter[] chargingParameters)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("rateReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpChargingParameterSetHelper.write(out, chargingParameters);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			rateReq(sessionID, chargingParameters);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void release(int sessionID, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("release", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			release(sessionID, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void reserveAmountReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpChargingPrice preferredAmount, org.telvivex.cs.TpChargingPrice minimumAmount, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.P_INVALID_AMOUNT, org.telvivex.P_INVALID_CURRENCY, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("reserveAmountReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpChargingParameterSetHelper.write(out, chargingParameters);
			org.telvivex.cs.TpChargingPriceHelper.write(out, preferredAmount);
			org.telvivex.cs.TpChargingPriceHelper.write(out, minimumAmount);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_AMOUNTHelper.id()))
				throw org.telvivex.P_INVALID_AMOUNTHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_CURRENCYHelper.id()))
				throw org.telvivex.P_INVALID_CURRENCYHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			reserveAmountReq(sessionID, applicationDescription, chargingParameters, preferredAmount, minimumAmount, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void reserveUnitReq(int sessionID, org.telvivex.cs.TpApplicationDescription applicationDescription, org.telvivex.cs.TpChargingParameter[] chargingParameters, org.telvivex.cs.TpVolume[] volumes, int requestNumber)
		throws org.telvivex.TpCommonExceptions, org.telvivex.P_INVALID_SESSION_ID, org.telvivex.cs.P_INVALID_VOLUME, org.telvivex.cs.P_INVALID_REQUEST_NUMBER
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("reserveUnitReq", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpApplicationDescriptionHelper.write(out, applicationDescription);
			org.telvivex.cs.TpChargingParameterSetHelper.write(out, chargingParameters);
			org.telvivex.cs.TpVolumeSetHelper.write(out, volumes);
			out.write_long(requestNumber);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(org.telvivex.TpCommonExceptionsHelper.id()))
				throw org.telvivex.TpCommonExceptionsHelper.read(in);
			if (e.getId().equals(org.telvivex.P_INVALID_SESSION_IDHelper.id()))
				throw org.telvivex.P_INVALID_SESSION_IDHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_VOLUMEHelper.id()))
				throw org.telvivex.cs.P_INVALID_VOLUMEHelper.read(in);
			if (e.getId().equals(org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.id()))
				throw org.telvivex.cs.P_INVALID_REQUEST_NUMBERHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			reserveUnitReq(sessionID, applicationDescription, chargingParameters, volumes, requestNumber);
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
