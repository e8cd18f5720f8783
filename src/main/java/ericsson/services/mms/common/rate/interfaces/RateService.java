package ericsson.services.mms.common.rate.interfaces;

import ericsson.services.mms.common.rate.RateException;

import java.util.Map;

/**
 * The attributes map is raw, so callers must cast each value to String or Vector themselves.
 */
public interface RateService {
    /*
     * Rates an event
     * @param attributes the attributes as received from the interface
     * the values of the attribute are String or Vectors of Strings
     * @param spi The id of the interface
     * @return The result
     * @throws RateException
     */
    public RateResult rate(Map attributes, String spi) throws RateException;
}
