/*
 * Turns a textual dump of AVPs into a map event, using AVP definitions registered through init.
 * init fills two static maps: a copy of the name-to-definition map extended with "code.vendorId"
 * keys, and a map from AvpId to definition. parse reads the string with DiameterUtil and wraps the
 * AVPs together with the extended name map. init must run before parse, and because the state is
 * static, a later init replaces it for all callers.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class AvpAnyDecoder {
    
    private static Map<String, AvpDefEntry> nameAvpMapping;
    private static HashMap<AvpId, AvpDefEntry> codeDefMapping;
    
    public static void init(String aDiameterFE, Map<String, AvpDefEntry> aNameAvpMapping) {
        
        // Copy the mapping so that the code.vendor-id keys can be added
        // without changing the given map.
        nameAvpMapping = new HashMap<String, AvpDefEntry>(aNameAvpMapping);
        
        codeDefMapping = new HashMap<AvpId, AvpDefEntry>();
        init(aNameAvpMapping, nameAvpMapping, codeDefMapping);
    }
    
    
    /**
     * Definitions sharing a code and vendor id overwrite each other in the code map, and the last
     * one iterated wins.
     */
    static void init(Map<String, AvpDefEntry> aSourceNameAvpMapping, Map<String, AvpDefEntry> aTargetNameAvpMapping, Map<AvpId, AvpDefEntry> aTargetCodeDefMapping) {
        AvpId avpId;
        AvpDefEntry def;
        for (Map.Entry<String, AvpDefEntry> e : aSourceNameAvpMapping.entrySet()) {
            avpId = new AvpId(e.getValue().getCode(), e.getValue().getVendorId());
            aTargetCodeDefMapping.put(avpId, e.getValue());
        }
        
        
        // The definitions are first copied into an array, so alias keys can be added even when the
        // target name map is the source map itself.
        AvpDefEntry[] defs = aSourceNameAvpMapping.values().toArray(new AvpDefEntry[]{});
        
        // Add entries with keys like code.vendor-id
        for (AvpDefEntry e: defs) {
            def = e;
            // For example, code 263 with vendor id 0 gets the key "263.0".
            String index = def.getCode() + "." + def.getVendorId();
            aTargetNameAvpMapping.put(index, def);
        }
    }
    
    
    public static Map parse(String aDataStr, Logger myLogger) {
        List<Avp> avps = DiameterUtil.parseAvpAny(aDataStr, myLogger);
        Map evt = new GroupedAvpMapEvent(avps, nameAvpMapping);
        return evt;
    }
    
}   // class AvpAnyDecoder
