/*
 * Holds one pending call shared by the servlet thread and the response engine: its parameters, the
 * answer map, and a state that becomes 1 once the call is answered.
 */
package cmg.stdapp.http.server;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Map;

public class HttpRequest implements HttpRequestSession {
    private final Integer sessionID;
    public Map parameters;
    public MapEvent response;
    private short state;
    private final HttpSessionHandlerContainer sHandlerContainer = HttpSessionHandlerContainer.getInstance();

    @Override
    public Integer getSessionID() {
        return sessionID;
    }

    /**
     * Takes its session ID from the port's session handler; that ID is the key under which this
     * request is kept pending.
     */
    public HttpRequest(final Integer port) {
        sessionID = sHandlerContainer.getSessionhandler(port).getSessionID();
    }

    public short getState() {
        return state;
    }

    @Override
    public void setResponse(final MapEvent ev) {

        response = ev;
    }

    @Override
    public MapEvent getResponse() {
        return response;
    }

    @Override
    public void setState(final short stateIn) {
        state = stateIn;

    }

}
