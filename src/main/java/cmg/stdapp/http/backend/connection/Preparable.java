/*
 * Supplies an executor with its callback, its XML-RPC specification and map events looked up by
 * map name.
 */
package cmg.stdapp.http.backend.connection;

import cmg.stdapp.http.backend.connection.xmlrpc.XmlRpcSpecification;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public interface Preparable {
    Callback getCallback();

    XmlRpcSpecification getSpecification();

    MapEvent getMapEvent(String aMapName);

}
