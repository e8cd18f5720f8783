package cmg.stdapp.rpc.remotetea;

import java.io.IOException;
import java.net.InetAddress;

import org.acplt.oncrpc.OncRpcClientStub;
import org.acplt.oncrpc.OncRpcException;

/**
 * ONC RPC client of the charging system's message service: procedure 1 sends a message chain and
 * returns the answer chain. The protocol is one of OncRpcProtocols (6 for TCP, 17 for UDP); the port
 * is asked from the portmapper of the host.
 */
public class rpcSvcClient extends OncRpcClientStub {

	public rpcSvcClient(InetAddress host, int program, int version, int protocol)
			throws OncRpcException, IOException {
		super(host, program, version, 0, protocol);
	}

	public GSAmsgPtr send_gsa_msg_1(GSAmsgPtr argument) throws OncRpcException {
		GSAmsgPtr result = new GSAmsgPtr();
		client.call(1, argument, result);
		return result;
	}
}
