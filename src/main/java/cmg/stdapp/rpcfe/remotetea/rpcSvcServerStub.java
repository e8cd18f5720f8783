/*
 * Serves one ONC RPC program over both UDP and TCP on the same address and port. Version 1 calls
 * go either to a null procedure or to the abstract send_gsa_msg_1 handler that subclasses supply.
 * The constructors fill the inherited info and transports arrays, which the OncRpcServerStub base
 * uses to register and run the server.
 */
package cmg.stdapp.rpcfe.remotetea;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrVoid;
import org.acplt.oncrpc.server.OncRpcCallInformation;
import org.acplt.oncrpc.server.OncRpcDispatchable;
import org.acplt.oncrpc.server.OncRpcServerStub;
import org.acplt.oncrpc.server.OncRpcServerTransport;
import org.acplt.oncrpc.server.OncRpcServerTransportRegistrationInfo;
import org.acplt.oncrpc.server.OncRpcTcpServerTransport;
import org.acplt.oncrpc.server.OncRpcUdpServerTransport;

public abstract class rpcSvcServerStub
		extends OncRpcServerStub
		implements OncRpcDispatchable
{
	Logger myLogger;

	public rpcSvcServerStub(Logger parentLogger)
		   throws OncRpcException, IOException {
		// Port 0 is passed to both transports, which leaves the choice of port to the system.
		this(0, parentLogger);
	}

	public rpcSvcServerStub(int port, Logger parentLogger)
		   throws OncRpcException, IOException {
		this(null, port, parentLogger);
	}

	public rpcSvcServerStub(InetAddress bindAddr, int port, Logger parentLogger)
		   throws OncRpcException, IOException {
		myLogger = parentLogger;
		// Only one program number is registered, at version 1, which is why dispatchOncRpcCall
		// checks the version and procedure but not the program argument.
		info = new OncRpcServerTransportRegistrationInfo [] {
			new OncRpcServerTransportRegistrationInfo(536871424, 1),
		};
		// Both transports use this stub as their dispatcher and share the same registration info,
		// and each gets a 32768-byte buffer.
		transports = new OncRpcServerTransport [] {
			new OncRpcUdpServerTransport(this, bindAddr, port, info, 32768),
			new OncRpcTcpServerTransport(this, bindAddr, port, info, 32768),
		};
	}

	public void dispatchOncRpcCall(OncRpcCallInformation call, int program, int version, int procedure)
		throws OncRpcException, IOException
	{
		if (version == 1) {
			switch (procedure) {
			// Procedure 0 is the RPC null procedure: it takes empty arguments and gives an empty
			// reply, so a client can ping the server.
			case 0: {
				call.retrieveCall(new XdrVoid());
				call.reply(new XdrVoid());
				break;
				}
			case 1: {
				GSAmsgPtr argument = new GSAmsgPtr();
				// The call must be decoded into argument before the handler runs; the object the
				// handler returns, which may be a different one, is what the reply encodes.
				call.retrieveCall(argument);
			   
			   argument = send_gsa_msg_1(argument);
			   call.reply(argument);
			   break;
			}
			// Unknown procedures and versions are logged and answered with the matching RPC error
			// instead of throwing.
			default:
				myLogger.severe("Unsupported RPC procedure: " + procedure);
				call.failProcedureUnavailable();
			}
		} else {
			myLogger.severe("Unsupported RPC version: " + version);
			call.failProgramUnavailable();
		}
	}


	public abstract GSAmsgPtr send_gsa_msg_1(GSAmsgPtr argument);

}
