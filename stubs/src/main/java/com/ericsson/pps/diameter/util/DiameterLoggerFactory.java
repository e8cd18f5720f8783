/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.util;

/** Gives the stack of the SCAP API its loggers; instance(className) installs a subclass, as in the RFC API. */
public class DiameterLoggerFactory extends com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerFactory {
}
