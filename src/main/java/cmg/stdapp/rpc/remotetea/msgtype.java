package cmg.stdapp.rpc.remotetea;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * XDR form of one message item: a string of any length, such as "SUCCESS" or "subscriber_number=46701".
 */
public class msgtype implements XdrAble {
	public String value;

	public msgtype() {
	}

	public msgtype(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		xdr.xdrEncodeString(value);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = xdr.xdrDecodeString();
	}
}
