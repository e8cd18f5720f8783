/*
 * Identifies a message handler by a host and realm pair. The pair comes either from two given
 * strings or from the Origin-Host and Origin-Realm AVPs of a request. Equality and hash code both
 * use the pair, so keys built from requests with the same origin match in hash-based maps.
 */
package cmg.stdapp.diameter.frontend;

import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

public final class DiameterActivityMessageHandlerKey {

    private final String host;
    private final String realm;

    private DiameterActivityMessageHandlerKey(String host, String realm) {
        this.host = host;
        this.realm = realm;
    }

    public static DiameterActivityMessageHandlerKey DiameterActivityMessageHandlerKeyBoth(String host, String realm){
        return new DiameterActivityMessageHandlerKey(host, realm);
    }
    
    // Key from Origin-Host (264) and Origin-Realm (296) of the request
    public static DiameterActivityMessageHandlerKey messageHandlerkeyMaker(DiameterRequest aRequest) throws AvpDataException {
        return new DiameterActivityMessageHandlerKey(aRequest.getAvp(264).getAsUTF8String().toString(), aRequest.getAvp(296).getAsUTF8String().toString());
    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        final DiameterActivityMessageHandlerKey key = (DiameterActivityMessageHandlerKey)obj;
        // Each field matches when both values are null or both hold equal strings, so two keys
        // built with a null host and a null realm are equal.
        return (host == key.host || (host != null && host.equals(key.host))) && (realm == key.realm || (realm != null && realm.equals(key.realm)));
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field counts as 0, which keeps the hash consistent with equals; two all-null keys
        // give 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((host == null) ? 0 : host.hashCode());
        result = prime * result + ((realm == null) ? 0 : realm.hashCode());
        return result;
    }
    
}
