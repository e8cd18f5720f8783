/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.util;

/** Where the stack of the SCAP API writes its log. */
public interface DiameterLoggerInterface extends com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerInterface {
}
