/*
 * Defines the commit request that the factory builds for transaction type 12. Its static list
 * fixes the order of the ABM_ fields copied into the message and marks which are required. Beyond
 * the charge set, it requires RATING and adds RN, RT and SI as required.
 */
package cmg.protocols.abm.messages;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.List;

public class AbmCommit extends AbstractAbmMessage {
    public static final String MESSAGE_TYPE = "CHARGE";
    public static final Integer COUNTER_ID = 1;
    public static final String COUNTER_NAME = "Commit";

    /**
     * Static because the base constructor reads it through getOperationParameters before subclass
     * instance fields exist.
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
        operationParameters.add(new Parameter(RT, false));
        operationParameters.add(new Parameter(RATING, true));
        operationParameters.add(new Parameter(BNO, false));
        operationParameters.add(new Parameter(RN, true));
        // RT is listed twice. The base constructor checks each entry, so this required entry
        // rejects an event lacking ABM_RT. buildParameterList removes RT on its first entry, so RT
        // is written only once.
        operationParameters.add(new Parameter(RT, true));
        operationParameters.add(new Parameter(SI, true));
        }

    public AbmCommit(MapEvent event, long mapEventCounter, List<String> customParameters) throws IllegalArgumentException {
        super(event, mapEventCounter, customParameters);
    }

    public String getType() {
        return MESSAGE_TYPE;
    }

    protected List<Parameter> getOperationParameters() {
        return operationParameters;
    }
}
