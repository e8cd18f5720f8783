/*
 * Defines the get-info request that the factory builds for transaction type 6. The static list
 * names the ABM_-prefixed event fields to copy, which of them are required, and their order in the
 * DATA attribute; it is the same set as the charge request.
 */
package cmg.protocols.abm.messages;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.List;

public class AbmGetInfo extends AbstractAbmMessage {
    public static final String MESSAGE_TYPE = "GET_INFO";
    public static final Integer COUNTER_ID = 2;
    public static final String COUNTER_NAME = "Get_Info";

    /**
     * Static because the base constructor calls getOperationParameters before this subclass's
     * instance fields are initialised.
     */
    protected static final List<Parameter> operationParameters = new ArrayList<Parameter>();

    static {
        // Only TT, PA, TDT and CUR are required. TDT is always present, because the base
        // constructor adds it when it is missing.
        operationParameters.add(new Parameter(TT, true));
        operationParameters.add(new Parameter(PA, true));
        operationParameters.add(new Parameter(TDT, true));
        operationParameters.add(new Parameter(TTID1, false));
        operationParameters.add(new Parameter(TTID2, false));
        operationParameters.add(new Parameter(CUR, true));
        operationParameters.add(new Parameter(BT1, false));
        operationParameters.add(new Parameter(BT2, false));
        operationParameters.add(new Parameter(UN, false));
        operationParameters.add(new Parameter(UT, false));
        operationParameters.add(new Parameter(DA, false));
        operationParameters.add(new Parameter(TA, false));
        operationParameters.add(new Parameter(RT, false));
        operationParameters.add(new Parameter(RATING, false));
        operationParameters.add(new Parameter(BNO, false));
        }

    public AbmGetInfo(MapEvent event, long mapEventCounter, List<String> customParameters) throws IllegalArgumentException {
        super(event, mapEventCounter, customParameters);
    }

    /**
     * buildMessage writes this into the MSG_TYPE element.
     */
    public String getType() {
        return MESSAGE_TYPE;
    }

    protected List<Parameter> getOperationParameters() {
        return operationParameters;
    }
}
