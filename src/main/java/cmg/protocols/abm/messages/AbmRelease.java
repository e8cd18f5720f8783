/*
 * Defines the release request that the factory builds for transaction type 13. Its static list
 * carries the charge fields except the optional RT. It makes RATING required and adds RN, RT and
 * SI as required, in the order they appear in the DATA attribute.
 */
package cmg.protocols.abm.messages;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.List;

public class AbmRelease extends AbstractAbmMessage {
    public static final String MESSAGE_TYPE = "CHARGE";
    /**
     * The factory reads COUNTER_ID and COUNTER_NAME for its signature table.
     */
    public static final Integer COUNTER_ID = 2;
    public static final String COUNTER_NAME = "Release";

    /**
     * Static because the base constructor calls getOperationParameters while this subclass is not
     * yet initialised.
     */
    protected static final List<Parameter> operationParameters = new ArrayList<Parameter>();

    static {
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
        // Required here, so an event without ABM_RATING is rejected with IllegalArgumentException.
        operationParameters.add(new Parameter(RATING, true));
        operationParameters.add(new Parameter(BNO, false));
        operationParameters.add(new Parameter(RN, true));
        operationParameters.add(new Parameter(RT, true));
        operationParameters.add(new Parameter(SI, true));
        }

    public AbmRelease(MapEvent event, long mapEventCounter, List<String> customParameters) throws IllegalArgumentException {
        super(event, mapEventCounter, customParameters);
    }

    /**
     * buildMessage writes this into MSG_TYPE.
     */
    public String getType() {
        return MESSAGE_TYPE;
    }

    protected List<Parameter> getOperationParameters() {
        return operationParameters;
    }
}
