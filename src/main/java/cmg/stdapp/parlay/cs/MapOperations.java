/*
 * Converts Parlay charging data between TpChargingParameter structures,
 * ChargingParameter/ChargingUnit objects and flat MapEvent entries. Arrays are flattened into keys
 * of the form prefix_index_field, e.g. element 2's value under
 * "ParlayChParamArray_2_ParamTypeValue". They are read back by scanning indexes from 0 up to the
 * first missing key, so writers and readers must use identical key names and contiguous indexes.
 * The scalar getters read one key as a long, int or double; they throw when the key is mandatory
 * and otherwise return -9997, -9998 or -9999 for a lookup exception, an unparsable value or a null
 * value. All methods are static and share no state.
 */
package cmg.stdapp.parlay.cs;

import cmg.protocols.parlay.cs.ChargingParameter;
import cmg.protocols.parlay.cs.ChargingUnit;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.cs.TpChargingParameter;
import org.telvivex.cs.TpChargingParameterValue;

public class MapOperations {
    // Converting from Parlay to CMG objects

    public static ChargingParameter[] convertChargingParameters(TpChargingParameter[] chargingParameters) {
        // The output has one ChargingParameter per input element, in the same order; a null array
        // fails on .length.
        ChargingParameter cp[] = new ChargingParameter[chargingParameters.length];
        for (int i = 0; i < chargingParameters.length; i++) {
            // Each element first gets its parameter ID. An unknown discriminator falls to default
            // and leaves only the ID set.
            cp[i] = new ChargingParameter(chargingParameters[i].ParameterID);
            // discriminator: 0 = int, 1 = float, 2 = string, 3 = boolean
            switch (chargingParameters[i].ParameterValue.discriminator().value()) {
                case 0:
                    cp[i].intValue(chargingParameters[i].ParameterValue.IntValue());
                    break;
                case 1:
                    cp[i].floatValue(chargingParameters[i].ParameterValue.FloatValue());
                    break;
                case 2:
                    cp[i].stringValue(chargingParameters[i].ParameterValue.StringValue());
                    break;
                case 3:
                    cp[i].booleanValue(chargingParameters[i].ParameterValue.BooleanValue());
                    break;
                default:
                    break;
            }
        }
        return cp;
    }

    // add the TpChargingParameter array to the MapEvent. Add prefix "ParlayChParamArray_" string.
    // Pass the TpChargingParameter[] to be converted to MapEvent and existing MapEvent to be updated
    public static MapEvent addToMap(TpChargingParameter[] chParamArray, MapEvent me) {
        // A null array leaves the map untouched and returns it as is.
        if (chParamArray == null)
            return me;

        int paramId = 0;
        int discriminator = 0;
        TpChargingParameterValue pValue = null;
        // Each element writes three keys: ParlayParameterID, ParamTypeValue and ParlayDataType.
        // E.g. element 0 with ID 7 and int 5 gives ParlayChParamArray_0_ParlayParameterID=7,
        // ParlayChParamArray_0_ParamTypeValue=5 and ParlayChParamArray_0_ParlayDataType=0.
        for (int u = 0; u < chParamArray.length; u++) {
            paramId = chParamArray[u].ParameterID;
            me.addParameter("ParlayChParamArray_" + u + "_" + "ParlayParameterID", Integer.valueOf(paramId));

            pValue = chParamArray[u].ParameterValue;
            discriminator = pValue.discriminator().value();
            switch (discriminator) {
                case 0:
                    me.addParameter("ParlayChParamArray_" + u + "_" + "ParamTypeValue",
                            Integer.valueOf(pValue.IntValue()));
                    break;
                case 1:
                    me.addParameter("ParlayChParamArray_" + u + "_" + "ParamTypeValue",
                            Float.valueOf(pValue.FloatValue()));
                    break;
                case 2:
                    me.addParameter("ParlayChParamArray_" + u + "_" + "ParamTypeValue", pValue.StringValue());
                    break;
                case 3:
                    me.addParameter("ParlayChParamArray_" + u + "_" + "ParamTypeValue",
                            Boolean.valueOf(pValue.BooleanValue()));
                    break;
                // An unknown discriminator writes no value key, but its data type key is still
                // written below.
                default:
                    break;
            }

            // The stored discriminator tells getTpChargingParameterFromMap which cast to apply
            // when reading the value back.
            me.addParameter("ParlayChParamArray_" + u + "_" + "ParlayDataType", Integer.valueOf(discriminator));

        }
        return me;
    }

    // add the ChargingUnits[] to the MapEvent without a key suffix.
    // Pass the ChargingUnits[] to be converted and existing MapEvent
    public static MapEvent addToMap(ChargingUnit[] chUnitArray, MapEvent me) {
        return addToMap(chUnitArray, me, "");
    }

    /**
     * extension is appended after the field name, e.g. "_OPT" gives
     * "ParlayChargingUnitsArray_0_ParamValue_OPT". The type is stored as an Integer and the amount
     * as a Double.
     */
    public static MapEvent addToMap(ChargingUnit[] chUnitArray, MapEvent me, String extension) {
        for (int u = 0; u < chUnitArray.length; u++) {
            me.addParameter("ParlayChargingUnitsArray_" + u + "_" + "ParamTypeValue" + extension,
                    Integer.valueOf(chUnitArray[u].type));
            me.addParameter("ParlayChargingUnitsArray_" + u + "_" + "ParamValue" + extension,
                    Double.valueOf(chUnitArray[u].amount));
        }
        return me;
    }


    public static ChargingUnit[] getChargingUnitArrayFromMap(MapEvent map) throws Exception {
        return getChargingUnitArrayFromMap(map, "");
    }

    public static ChargingUnit[] getOptChargingUnitArrayFromMap(MapEvent map) throws Exception {
        // Optional units live under the same keys with the "_OPT" suffix.
        return getChargingUnitArrayFromMap(map, "_OPT");
    }

    public static ChargingUnit[] getChargingUnitArrayFromMap(MapEvent map, String extension) throws Exception {
        // Read the ChargingUnit[] stored in a MapEvent.

        if (map == null)
            return null;

        // Units are collected in index order until the first index whose type key is absent; if
        // index 0 is absent, a zero-length array is returned.
        Vector<ChargingUnit> parameterHolder = new Vector<>();
        String tmpKey = "";
        int pos = 0;
        boolean found = false;
        while (true) {
            tmpKey = "ParlayChargingUnitsArray_" + pos + "_" + "ParamTypeValue" + extension;
            // The type entry must be an Integer; any other type raises a ClassCastException
            // outside the try, so it is not rewrapped.
            Integer chUnitType = (Integer) map.getParameter(tmpKey);

            if (chUnitType == null)
                break;
            else {
                double chUnitValue;
                try {
                    // The amount is read through toString, so both numbers and strings parse, e.g.
                    // Double 12.5 or "12.5" give 12.5. A missing amount key surfaces as an
                    // exception naming the type key.
                    String value = map.getParameter("ParlayChargingUnitsArray_" + pos + "_" + "ParamValue" + extension).toString();
                    if (value == null || value.length() < 1)
                        throw
                                new Exception("Key '" + "ParlayChargingUnitsArray_" + pos + "_" + "ParamValue" + extension + "' was null or empty.");
                    else
                        chUnitValue = java.lang.Double.parseDouble(value);
                } catch (Exception ex) {
                    throw
                            new Exception("getChargingUnitArrayFromMap exception getting value for '" + tmpKey + "' : " + ex);
                }
                ChargingUnit xUnit = new ChargingUnit();
                xUnit.amount = chUnitValue;
                xUnit.type = chUnitType.intValue();
                parameterHolder.addElement(xUnit);
                found = true;
                pos++;
                if (pos == 1 && !found)
                    return null;
            }
        }

        // The collected units are copied into an array of exact size, keeping their order.
        ChargingUnit toReturn[] = new ChargingUnit[parameterHolder.size()];
        for (int c = 0; c < parameterHolder.size(); c++) {
            toReturn[c] = parameterHolder.get(c);
        }

        return toReturn;
    }

    // get TpChargingParameter[] stored in a MapEvent under keys prefixed 'ParlayChParamArray_'
    public static TpChargingParameter[] getTpChargingParameterFromMap(MapEvent map) throws Exception {
        // A null map yields null rather than an empty array.
        if (map == null)
            return null;

        Vector<TpChargingParameter> parameterHolder = new Vector<>();
        String tmpKey = "";
        int pos = 0;
        int datatype = 0;
        boolean found = false;
        while (true) {
            tmpKey = "ParlayChParamArray_" + pos + "_" + "ParlayParameterID";
            // The ID key drives the scan: the first index without one ends the array.
            Integer chParamId = (Integer) map.getParameter(tmpKey);

            if (chParamId == null)
                break;
            else {
                TpChargingParameterValue paramValue = new TpChargingParameterValue();

                Object data = map.getParameter("ParlayChParamArray_" + pos + "_" + "ParamTypeValue");
                // The data type is read outside the try, so a missing or non-Integer entry raises
                // its own exception unwrapped.
                datatype = ((Integer) map.getParameter("ParlayChParamArray_" + pos + "_" + "ParlayDataType")).intValue();
                try {
                    // The value is cast according to the stored data type; a mismatch is rewrapped
                    // with the ID key in its message. An unknown data type leaves paramValue
                    // unset.
                    switch (datatype) {
                        case 0:
                            paramValue.IntValue(((Integer) data).intValue());
                            break;
                        case 1:
                            paramValue.FloatValue(((Float) data).floatValue());
                            break;
                        case 2:
                            paramValue.StringValue((String) data);
                            break;
                        case 3:
                            paramValue.BooleanValue(((Boolean) data).booleanValue());
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    throw
                            new Exception("getTpChargingParameterFromMap exception getting value for '" + tmpKey + "' : " + ex);
                }

                parameterHolder.addElement(new TpChargingParameter(chParamId.intValue(), paramValue));

                found = true;
                pos++;
                if (pos == 1 && !found)
                    return null;
            }
        }

        TpChargingParameter toReturn[] = new TpChargingParameter[parameterHolder.size()];
        for (int c = 0; c < parameterHolder.size(); c++) {
            toReturn[c] = parameterHolder.get(c);
        }
        return toReturn;
    }


    // extract value from MapEvent object for specified key
    public static long getlongFromMap(MapEvent me, String key, boolean mandatory, Logger logger) throws Exception {
        // There are three outcomes: a Number is converted with longValue (3.7 becomes 3); a String
        // is parsed; anything else, and every failure, goes to the mandatory check.
        long toReturn;
        Object obj;

        try {
            obj = me.getParameter(key);
        } catch (Exception k) {
            if (mandatory)
                throw
                        new Exception("Mandatory parameter '" + key + "' is missing in MapEvent");
            else {
                if (logger.isLoggable(Level.FINER)) logger.finer("Parameter '" + key + "' is missing in MapEvent");
                return -9997;
            }
        }

        if (obj != null) {
            if (obj instanceof Number)
                toReturn = ((Number) obj).longValue();
            else {
                try {
                    // A value that is neither a Number nor a String fails the cast inside this try
                    // and is treated like an unparsable string.
                    toReturn = Long.parseLong((String) obj);
                } catch (Exception f) {
                    if (mandatory)
                        throw
                                new Exception("Mandatory parameter '" + key + "' is not a String or Double in MapEvent");
                    else {
                        logger.info("Parameter '" + key + "' is not a String or Double in MapEvent");
                        return -9998;
                    }
                }
            }
            return toReturn;
        } else {
            if (mandatory)
                throw
                        new Exception("Mandatory parameter '" + key + "' is null in MapEvent");
            else {
                if (logger.isLoggable(Level.FINER)) logger.finer("Parameter '" + key + "' is null in MapEvent");
                return -9999;
            }
        }
    }

    // extract value from MapEvent object for specified key
    public static int getintFromMap(MapEvent me, String key, boolean mandatory, Logger logger) throws Exception {
        // Works like getlongFromMap, but narrows through intValue, so an out-of-range Long wraps,
        // e.g. 3000000000L becomes -1294967296.
        int toReturn;
        Object obj;

        try {
            obj = me.getParameter(key);
        } catch (Exception k) {
            if (mandatory)
                throw
                        new Exception("Mandatory parameter '" + key + "' is missing in MapEvent");
            else {
                if (logger.isLoggable(Level.FINER)) logger.finer("Parameter '" + key + "' is missing in MapEvent");
                return -9997;
            }
        }

        if (obj != null) {
            if (obj instanceof Number)
                toReturn = ((Number) obj).intValue();
            else {
                try {
                    // A non-String, non-Number value fails this cast and takes the same path as an
                    // unparsable string.
                    toReturn = Integer.parseInt((String) obj);
                } catch (Exception f) {
                    if (mandatory)
                        throw
                                new Exception("Mandatory parameter '" + key + "' is not a String in MapEvent");
                    else {
                        logger.info("Parameter '" + key + "' is not a String in MapEvent");
                        return -9998;
                    }
                }
            }
            return toReturn;
        } else {
            if (mandatory)
                throw
                        new Exception("Mandatory parameter '" + key + "' is null in MapEvent");
            else {
                // "ParlayAction" is read even when FINER logging is off; it may be absent and is
                // only used in the log line.
                Object action = me.getParameter("ParlayAction");
                if (logger.isLoggable(Level.FINER))
                    logger.finer("Parameter '" + key + "' is null in MapEvent for action  = " + action);
                return -9999;
            }
        }
    }

    // extract value from MapEvent object for specified key
    public static double getdoubleFromMap(MapEvent me, String key, boolean mandatory, Logger logger) throws Exception {
        // Works like getlongFromMap, but keeps fractions: a Number goes through doubleValue and a
        // String is parsed, e.g. "2.50" gives 2.5.
        double toReturn;
        Object obj;

        try {
            obj = me.getParameter(key);
        } catch (Exception k) {
            if (mandatory)
                throw
                        new Exception("Mandatory parameter '" + key + "' is missing in MapEvent");
            else {
                if (logger.isLoggable(Level.FINER)) logger.finer("Parameter '" + key + "' is missing in MapEvent");
                return -9997;
            }
        }

        if (obj != null) {
            if (obj instanceof Number)
                toReturn = ((Number) obj).doubleValue();
            else {
                try {
                    toReturn = Double.parseDouble((String) obj);
                } catch (Exception f) {
                    if (mandatory)
                        throw
                                new Exception("Mandatory parameter '" + key + "' is not a String or Double in MapEvent");
                    else {
                        logger.info("Parameter '" + key + "' is not a String or Double in MapEvent");
                        return -9998;
                    }
                }
            }
            return toReturn;
        } else {
            if (mandatory)
                throw
                        new Exception("Mandatory parameter '" + key + "' is null in MapEvent");
            else {
                // The action is looked up only to qualify the log line and to suppress it for the
                // two amount keys.
                Object action = me.getParameter("ParlayAction");
                // amounts may legitimately be absent for action 10, so no log then
                if (logger.isLoggable(Level.FINER) &&
                        !(Integer.valueOf(10).equals(action) && ("ParlayOptimalAmount".equals(key) || "ParlayAmount".equals(key))))
                    logger.finer("Parameter '" + key + "' is null in MapEvent for action = " + action);
                return -9999;
            }
        }
    }

}
