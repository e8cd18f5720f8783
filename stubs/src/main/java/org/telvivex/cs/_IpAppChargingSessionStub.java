/*
 * Client-side proxy that sends each IpAppChargingSession callback through the ORB: every method
 * opens a request that expects a reply, writes its arguments in declaration order (arrays go
 * through the set helpers, which write the length first), and invokes. An application exception is
 * turned into MARSHAL carrying its repository id, a remarshal request makes the method call itself
 * again with the same arguments, and the reply stream is released in the finally block, including
 * when no reply was received and it is still null.
 */
package org.telvivex.cs;

/*
 * Stand-in for _IpAppChargingSessionStub of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the client stub, calling
 * IpAppChargingSession through the ORB. _ior_value() is the VisiBroker member that
 * IpChargingSessionImpl reads the client's host from.
 */
public class _IpAppChargingSessionStub extends org.omg.CORBA.portable.ObjectImpl implements org.telvivex.cs.IpAppChargingSession
{
	private static final String[] ids = {
		"IDL:org/telvivex/cs/IpAppChargingSession:1.0",
		"IDL:org/telvivex/IpInterface:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public com.inprise.vbroker.IOP.IORValue _ior_value()
	{
		return new com.inprise.vbroker.IOP.IORValue(this);
	}

	public void reserveAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice reservedAmount, int sessionTimeLeft, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("reserveAmountRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingPriceHelper.write(out, reservedAmount);
			out.write_long(sessionTimeLeft);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			reserveAmountRes(sessionID, requestNumber, reservedAmount, sessionTimeLeft, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void reserveAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("reserveAmountErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			reserveAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void reserveUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] reservedVolumes, int sessionTimeLeft, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("reserveUnitRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpVolumeSetHelper.write(out, reservedVolumes);
			out.write_long(sessionTimeLeft);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			reserveUnitRes(sessionID, requestNumber, reservedVolumes, sessionTimeLeft, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void reserveUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("reserveUnitErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			reserveUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void debitAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice debitedAmount, org.telvivex.cs.TpChargingPrice reservedAmountLeft, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("debitAmountRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingPriceHelper.write(out, debitedAmount);
			org.telvivex.cs.TpChargingPriceHelper.write(out, reservedAmountLeft);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			debitAmountRes(sessionID, requestNumber, debitedAmount, reservedAmountLeft, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void debitAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("debitAmountErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			debitAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void debitUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] debitedVolumes, org.telvivex.cs.TpVolume[] reservedVolumesLeft, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("debitUnitRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpVolumeSetHelper.write(out, debitedVolumes);
			org.telvivex.cs.TpVolumeSetHelper.write(out, reservedVolumesLeft);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			debitUnitRes(sessionID, requestNumber, debitedVolumes, reservedVolumesLeft, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void debitUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("debitUnitErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			debitUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directDebitAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice debitedAmount, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directDebitAmountRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingPriceHelper.write(out, debitedAmount);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directDebitAmountRes(sessionID, requestNumber, debitedAmount, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directDebitAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directDebitAmountErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directDebitAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directDebitUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] debitedVolumes, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directDebitUnitRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpVolumeSetHelper.write(out, debitedVolumes);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directDebitUnitRes(sessionID, requestNumber, debitedVolumes, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directDebitUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directDebitUnitErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directDebitUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void creditAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice creditedAmount, org.telvivex.cs.TpChargingPrice reservedAmountLeft, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("creditAmountRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingPriceHelper.write(out, creditedAmount);
			org.telvivex.cs.TpChargingPriceHelper.write(out, reservedAmountLeft);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			creditAmountRes(sessionID, requestNumber, creditedAmount, reservedAmountLeft, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void creditAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("creditAmountErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			creditAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void creditUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] creditedVolumes, org.telvivex.cs.TpVolume[] reservedVolumesLeft, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("creditUnitRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpVolumeSetHelper.write(out, creditedVolumes);
			org.telvivex.cs.TpVolumeSetHelper.write(out, reservedVolumesLeft);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			creditUnitRes(sessionID, requestNumber, creditedVolumes, reservedVolumesLeft, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void creditUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("creditUnitErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			creditUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directCreditAmountRes(int sessionID, int requestNumber, org.telvivex.cs.TpChargingPrice creditedAmount, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directCreditAmountRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingPriceHelper.write(out, creditedAmount);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directCreditAmountRes(sessionID, requestNumber, creditedAmount, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directCreditAmountErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directCreditAmountErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directCreditAmountErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directCreditUnitRes(int sessionID, int requestNumber, org.telvivex.cs.TpVolume[] creditedVolumes, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directCreditUnitRes", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpVolumeSetHelper.write(out, creditedVolumes);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directCreditUnitRes(sessionID, requestNumber, creditedVolumes, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void directCreditUnitErr(int sessionID, int requestNumber, org.telvivex.cs.TpChargingError error, int requestNumberNextRequest)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("directCreditUnitErr", true);
			out.write_long(sessionID);
			out.write_long(requestNumber);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			out.write_long(requestNumberNextRequest);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			directCreditUnitErr(sessionID, requestNumber, error, requestNumberNextRequest);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void rateRes(int sessionID, org.telvivex.cs.TpPriceVolume[] rates, int validityTimeLeft)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("rateRes", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpPriceVolumeSetHelper.write(out, rates);
			out.write_long(validityTimeLeft);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			rateRes(sessionID, rates, validityTimeLeft);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void rateErr(int sessionID, org.telvivex.cs.TpChargingError error)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("rateErr", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			rateErr(sessionID, error);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void extendLifeTimeRes(int sessionID, int sessionTimeLeft)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("extendLifeTimeRes", true);
			out.write_long(sessionID);
			out.write_long(sessionTimeLeft);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			extendLifeTimeRes(sessionID, sessionTimeLeft);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void extendLifeTimeErr(int sessionID, org.telvivex.cs.TpChargingError error)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("extendLifeTimeErr", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpChargingErrorHelper.write(out, error);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			extendLifeTimeErr(sessionID, error);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public void sessionEnded(int sessionID, org.telvivex.cs.TpSessionEndedCause reason)
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("sessionEnded", true);
			out.write_long(sessionID);
			org.telvivex.cs.TpSessionEndedCauseHelper.write(out, reason);
			in = _invoke(out);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			sessionEnded(sessionID, reason);
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
