/*
 * Pairs a Parlay X status code, fixed at construction, with the MAP event holding the reply's
 * parameters, which is attached later through setMapEvent.
 */
package cmg.stdapp.wsfe.parlayx.responses;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public class ParlayXResponse {

    public ParlayXResponse(int statusIn){
        status=statusIn;
    }

    public int status = 0;

    //all parameters contained in the MAP event
    public MapEvent response;

    public void setMapEvent(MapEvent ev){
        response = ev;
    }
}
