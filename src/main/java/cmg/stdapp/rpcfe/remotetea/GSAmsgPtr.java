package cmg.stdapp.rpcfe.remotetea;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * XDR form of an optional pointer to a msgnode: a boolean that says whether a node follows, then
 * the node. A message is the chain of nodes reached through these pointers; an empty pointer ends it.
 */
public class GSAmsgPtr implements XdrAble {
	public msgnode value;

	public GSAmsgPtr() {
	}

	public GSAmsgPtr(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		xdr.xdrEncodeBoolean(value != null);
		if (value != null) {
			value.xdrEncode(xdr);
		}
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = xdr.xdrDecodeBoolean() ? new msgnode(xdr) : null;
	}
}
