package cmg.stdapp.diameter.common;

import cmg.stdapp.diameter.model.ModelException;
import cmg.stdapp.diameter.model.Parser;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;

import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * Common defines and util methods used by the frontend and backend callouts.
 * 
 */
public class RarAsrUtil {
    public static final String COMMAND_CODE = "Command-Code";

    /**
     * Diameter Re-Auth and Abort-Session command codes; the answers RAA and ASA carry the same
     * codes.
     */
    public static final int RAR_CODE = 258;
    public static final int ASR_CODE = 274;

    // Empty private constructor to avoid the class being instantiated
    private RarAsrUtil() {
    }

    /**
     * Which role the parser should have
     */
    public enum ParserType {
        FRONTEND, BACKEND
    }

    /**
     * Create a parser for using with the RARAsrFramework
     * @param protocolDefinition protocolDefinition
     * @param logger logger
     * @param type    FRONTEND or BACKEND
     * @return new parser
     * @throws ModelException ModelException
     */
    public static Parser createRarAsrParser(Document protocolDefinition,
            Logger logger, ParserType type, String originHost, String originRealm)
            throws ModelException {
        // Both roles get the same two AVP sets but in swapped order and with the opposite flag,
        // since a frontend sends RAR/ASR and a backend answers them.
        switch (type) {
        case FRONTEND:
            return new Parser(protocolDefinition, false,
                    createRarAsrAvps(originHost, originRealm), 
                    createRaaAsaAvps(originHost, originRealm),
                    logger);
        case BACKEND:
            return new Parser(protocolDefinition, true,
                    createRaaAsaAvps(originHost, originRealm),
                    createRarAsrAvps(originHost, originRealm),
                    logger);
        }
        // Reached only for an enum value not handled above; a null type throws
        // NullPointerException at the switch instead.
        return null;
    }

    /**
     * Create AVPs to be used to create Answers for RAR and ASR (RAA and ASA)
     * @param originHost originHost that will be used
     * @param originRealm originRealm that will be used
     * @return AVPs, in this case SessionID, ResultCode, OriginHost and OriginRealm
     */
    private static Avp[] createRaaAsaAvps(String originHost, String originRealm) {
        Avp[] aDefaultOutputAvps = { new SessionIdAvp(),
                new ResultCodeAvp(5012),
                new OriginHostAvp(originHost != null ? originHost : "127.0.0.1"),
                new OriginRealmAvp(originRealm != null ?
                        originRealm : "realm.example")};
        return aDefaultOutputAvps;
    }

    /**
     * Create AVPs to be used when creating RAR or ASR
     * @param originHost originHost that will be used
     * @param originRealm originRealm that will be used
     * @return AVPs, in this case SessionID, OriginHost and OriginRealm
     */
    private static Avp[] createRarAsrAvps(String originHost, String originRealm) {
        // Same defaults as the answer set, but without Result-Code, which only answers carry.
        Avp[] aDefaultOutputAvps = { new SessionIdAvp(),
                new OriginHostAvp(originHost != null ? originHost : "127.0.0.1"),
                new OriginRealmAvp(originRealm != null ?
                        originRealm : "realm.example") };
        return aDefaultOutputAvps;
    }
}
