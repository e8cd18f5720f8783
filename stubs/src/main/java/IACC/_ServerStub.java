/*
 * Client proxy for Server. Each operation opens a request that expects a reply, marshals its
 * arguments, invokes through the delegate that ServerHelper set, and reads the result. A user
 * exception reply is matched by its repository id and rethrown, an unknown id becomes MARSHAL, and
 * a RemarshalException repeats the whole call. Unlike idlj-generated stubs, it has no readObject
 * or writeObject to carry the object reference across Java serialization.
 */
package IACC;

/*
 * Stand-in for _ServerStub of the IACC interface (IDL-generated there, not served), written from its
 * callers in cmg.stdapp.nokia_iacc: the client stub, calling Server through the ORB.
 */
public class _ServerStub extends org.omg.CORBA.portable.ObjectImpl implements IACC.Server
{
	private static final String[] ids = {
		"IDL:IACC/Server:1.0"};

	public String[] _ids()
	{
		return ids.clone();
	}

	public String isServerUp()
		throws IACC.RemoteException
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("isServerUp", true);
			in = _invoke(out);
			return in.read_string();
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(IACC.RemoteExceptionHelper.id()))
				throw IACC.RemoteExceptionHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return isServerUp();
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public IACC.Subscriber[] hasCredit2(IACC.Subscriber[] attributes, int aDesc)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("hasCredit2", true);
			IACC.SubscriberListHelper.write(out, attributes);
			out.write_long(aDesc);
			in = _invoke(out);
			return IACC.SubscriberListHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(IACC.IACCExceptionHelper.id()))
				throw IACC.IACCExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionExhaustedExceptionHelper.id()))
				throw IACC.ConnectionExhaustedExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionNotAvailableExceptionHelper.id()))
				throw IACC.ConnectionNotAvailableExceptionHelper.read(in);
			if (e.getId().equals(IACC.RemoteExceptionHelper.id()))
				throw IACC.RemoteExceptionHelper.read(in);
			if (e.getId().equals(IACC.TimeoutExceptionHelper.id()))
				throw IACC.TimeoutExceptionHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return hasCredit2(attributes, aDesc);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public IACC.Subscriber[] commitReservation2(IACC.Subscriber[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("commitReservation2", true);
			IACC.SubscriberListHelper.write(out, attributes);
			in = _invoke(out);
			return IACC.SubscriberListHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(IACC.IACCExceptionHelper.id()))
				throw IACC.IACCExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionExhaustedExceptionHelper.id()))
				throw IACC.ConnectionExhaustedExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionNotAvailableExceptionHelper.id()))
				throw IACC.ConnectionNotAvailableExceptionHelper.read(in);
			if (e.getId().equals(IACC.RemoteExceptionHelper.id()))
				throw IACC.RemoteExceptionHelper.read(in);
			if (e.getId().equals(IACC.TimeoutExceptionHelper.id()))
				throw IACC.TimeoutExceptionHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return commitReservation2(attributes);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public IACC.Subscriber[] cancelReservation2(IACC.Subscriber[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("cancelReservation2", true);
			IACC.SubscriberListHelper.write(out, attributes);
			in = _invoke(out);
			return IACC.SubscriberListHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(IACC.IACCExceptionHelper.id()))
				throw IACC.IACCExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionExhaustedExceptionHelper.id()))
				throw IACC.ConnectionExhaustedExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionNotAvailableExceptionHelper.id()))
				throw IACC.ConnectionNotAvailableExceptionHelper.read(in);
			if (e.getId().equals(IACC.RemoteExceptionHelper.id()))
				throw IACC.RemoteExceptionHelper.read(in);
			if (e.getId().equals(IACC.TimeoutExceptionHelper.id()))
				throw IACC.TimeoutExceptionHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return cancelReservation2(attributes);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public IACC.OneAttribute[] hasCredit(IACC.OneAttribute[] attributes, int aDesc)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("hasCredit", true);
			IACC.OneAttributeListHelper.write(out, attributes);
			out.write_long(aDesc);
			in = _invoke(out);
			return IACC.OneAttributeListHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(IACC.IACCExceptionHelper.id()))
				throw IACC.IACCExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionExhaustedExceptionHelper.id()))
				throw IACC.ConnectionExhaustedExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionNotAvailableExceptionHelper.id()))
				throw IACC.ConnectionNotAvailableExceptionHelper.read(in);
			if (e.getId().equals(IACC.RemoteExceptionHelper.id()))
				throw IACC.RemoteExceptionHelper.read(in);
			if (e.getId().equals(IACC.TimeoutExceptionHelper.id()))
				throw IACC.TimeoutExceptionHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return hasCredit(attributes, aDesc);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public IACC.OneAttribute[] commitReservation(IACC.OneAttribute[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("commitReservation", true);
			IACC.OneAttributeListHelper.write(out, attributes);
			in = _invoke(out);
			return IACC.OneAttributeListHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(IACC.IACCExceptionHelper.id()))
				throw IACC.IACCExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionExhaustedExceptionHelper.id()))
				throw IACC.ConnectionExhaustedExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionNotAvailableExceptionHelper.id()))
				throw IACC.ConnectionNotAvailableExceptionHelper.read(in);
			if (e.getId().equals(IACC.RemoteExceptionHelper.id()))
				throw IACC.RemoteExceptionHelper.read(in);
			if (e.getId().equals(IACC.TimeoutExceptionHelper.id()))
				throw IACC.TimeoutExceptionHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return commitReservation(attributes);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public IACC.OneAttribute[] cancelReservation(IACC.OneAttribute[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("cancelReservation", true);
			IACC.OneAttributeListHelper.write(out, attributes);
			in = _invoke(out);
			return IACC.OneAttributeListHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(IACC.IACCExceptionHelper.id()))
				throw IACC.IACCExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionExhaustedExceptionHelper.id()))
				throw IACC.ConnectionExhaustedExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionNotAvailableExceptionHelper.id()))
				throw IACC.ConnectionNotAvailableExceptionHelper.read(in);
			if (e.getId().equals(IACC.RemoteExceptionHelper.id()))
				throw IACC.RemoteExceptionHelper.read(in);
			if (e.getId().equals(IACC.TimeoutExceptionHelper.id()))
				throw IACC.TimeoutExceptionHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return cancelReservation(attributes);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public IACC.OneAttribute[] makeTopUp(IACC.OneAttribute[] attributes)
		throws IACC.IACCException, IACC.ConnectionExhaustedException, IACC.ConnectionNotAvailableException, IACC.RemoteException, IACC.TimeoutException
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("makeTopUp", true);
			IACC.OneAttributeListHelper.write(out, attributes);
			in = _invoke(out);
			return IACC.OneAttributeListHelper.read(in);
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(IACC.IACCExceptionHelper.id()))
				throw IACC.IACCExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionExhaustedExceptionHelper.id()))
				throw IACC.ConnectionExhaustedExceptionHelper.read(in);
			if (e.getId().equals(IACC.ConnectionNotAvailableExceptionHelper.id()))
				throw IACC.ConnectionNotAvailableExceptionHelper.read(in);
			if (e.getId().equals(IACC.RemoteExceptionHelper.id()))
				throw IACC.RemoteExceptionHelper.read(in);
			if (e.getId().equals(IACC.TimeoutExceptionHelper.id()))
				throw IACC.TimeoutExceptionHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return makeTopUp(attributes);
		}
		finally
		{
			_releaseReply(in);
		}
	}

	public String getVersion()
		throws IACC.RemoteException
	{
		org.omg.CORBA.portable.InputStream in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream out = _request("getVersion", true);
			in = _invoke(out);
			return in.read_string();
		}
		catch (org.omg.CORBA.portable.ApplicationException e)
		{
			in = e.getInputStream();
			if (e.getId().equals(IACC.RemoteExceptionHelper.id()))
				throw IACC.RemoteExceptionHelper.read(in);
			throw new org.omg.CORBA.MARSHAL(e.getId());
		}
		catch (org.omg.CORBA.portable.RemarshalException e)
		{
			return getVersion();
		}
		finally
		{
			_releaseReply(in);
		}
	}
}
