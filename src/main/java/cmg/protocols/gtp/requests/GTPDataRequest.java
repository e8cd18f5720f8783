/*
 * Declares requests that encode a MapEvent into bytes, decode themselves back into a MapEvent and
 * expose their GTPPayLoad.
 */
package cmg.protocols.gtp.requests;

import cmg.protocols.gtp.GTPValidationException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public interface GTPDataRequest extends GTPRequest

{
	public byte[] encode(MapEvent map) throws GTPValidationException;

	public MapEvent decode() throws GTPValidationException;

	public GTPPayLoad getPacketPayload();

}
