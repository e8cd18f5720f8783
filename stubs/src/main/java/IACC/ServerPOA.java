/*
 * Dispatches each request by operation name: it reads the arguments with the list helpers, calls
 * the servant's operation, and writes into the reply either the result or the caught IDL user
 * exception through that exception's helper.
 */
package IACC;

/*
 * Stand-in for ServerPOA of the IACC interface (IDL-generated there, not served), written from its
 * callers in cmg.stdapp.nokia_iacc: the skeleton that hands the ORB's requests for Server to the
 * servant.
 */
public abstract class ServerPOA extends org.omg.PortableServer.Servant implements IACC.ServerOperations, org.omg.CORBA.portable.InvokeHandler
{
	private static final String[] ids = {
		"IDL:IACC/Server:1.0"};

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
			case "isServerUp":
			{
				String result = isServerUp();
				out = rh.createReply();
				out.write_string(result);
				break;
			}
			case "hasCredit2":
			{
				IACC.Subscriber[] attributes = IACC.SubscriberListHelper.read(in);
				int aDesc = in.read_long();
				IACC.Subscriber[] result = hasCredit2(attributes, aDesc);
				out = rh.createReply();
				IACC.SubscriberListHelper.write(out, result);
				break;
			}
			case "commitReservation2":
			{
				IACC.Subscriber[] attributes = IACC.SubscriberListHelper.read(in);
				IACC.Subscriber[] result = commitReservation2(attributes);
				out = rh.createReply();
				IACC.SubscriberListHelper.write(out, result);
				break;
			}
			case "cancelReservation2":
			{
				IACC.Subscriber[] attributes = IACC.SubscriberListHelper.read(in);
				IACC.Subscriber[] result = cancelReservation2(attributes);
				out = rh.createReply();
				IACC.SubscriberListHelper.write(out, result);
				break;
			}
			case "hasCredit":
			{
				IACC.OneAttribute[] attributes = IACC.OneAttributeListHelper.read(in);
				int aDesc = in.read_long();
				IACC.OneAttribute[] result = hasCredit(attributes, aDesc);
				out = rh.createReply();
				IACC.OneAttributeListHelper.write(out, result);
				break;
			}
			case "commitReservation":
			{
				IACC.OneAttribute[] attributes = IACC.OneAttributeListHelper.read(in);
				IACC.OneAttribute[] result = commitReservation(attributes);
				out = rh.createReply();
				IACC.OneAttributeListHelper.write(out, result);
				break;
			}
			case "cancelReservation":
			{
				IACC.OneAttribute[] attributes = IACC.OneAttributeListHelper.read(in);
				IACC.OneAttribute[] result = cancelReservation(attributes);
				out = rh.createReply();
				IACC.OneAttributeListHelper.write(out, result);
				break;
			}
			case "makeTopUp":
			{
				IACC.OneAttribute[] attributes = IACC.OneAttributeListHelper.read(in);
				IACC.OneAttribute[] result = makeTopUp(attributes);
				out = rh.createReply();
				IACC.OneAttributeListHelper.write(out, result);
				break;
			}
			case "getVersion":
			{
				String result = getVersion();
				out = rh.createReply();
				out.write_string(result);
				break;
			}
			default:
				throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
			}
		}
		catch (IACC.RemoteException e)
		{
			out = rh.createExceptionReply();
			IACC.RemoteExceptionHelper.write(out, e);
		}
		catch (IACC.IACCException e)
		{
			out = rh.createExceptionReply();
			IACC.IACCExceptionHelper.write(out, e);
		}
		catch (IACC.ConnectionExhaustedException e)
		{
			out = rh.createExceptionReply();
			IACC.ConnectionExhaustedExceptionHelper.write(out, e);
		}
		catch (IACC.ConnectionNotAvailableException e)
		{
			out = rh.createExceptionReply();
			IACC.ConnectionNotAvailableExceptionHelper.write(out, e);
		}
		catch (IACC.TimeoutException e)
		{
			out = rh.createExceptionReply();
			IACC.TimeoutExceptionHelper.write(out, e);
		}
		return out;
	}
}
