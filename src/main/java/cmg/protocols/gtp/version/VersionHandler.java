/*
 * Puts the first GTP header byte for a protocol version into a map event as decimal text, under
 * the same key that GTPHeaderFirstByte reads when encoding.
 */
package cmg.protocols.gtp.version;

import cmg.protocols.gtpp.GTPConstants;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * 
 * This class does set the version specific header value.
 * 
 */
public class VersionHandler {

	public void createVersionSpecificHeader(MapEvent event, int version) {
		if(event != null){
			String gtpHeaderFirstByte = "GTPHeaderFirstByte";
			String value = null;
			if(version == GTPConstants.GTPVersion_V0){
				value = GTPConstants.GTPHeader_FirstHeaderByte_V0;
			}else if(version == GTPConstants.GTPVersion_V1){
				value = GTPConstants.GTPHeader_FirstHeaderByte_V1;
			}else if(version == GTPConstants.GTPVersion_V2){
				value = GTPConstants.GTPHeader_FirstHeaderByte_V2;
			}
			// Any version other than 0, 1 or 2 still puts the key, with a null value.
			event.put(gtpHeaderFirstByte, value);
		}
	}
}
