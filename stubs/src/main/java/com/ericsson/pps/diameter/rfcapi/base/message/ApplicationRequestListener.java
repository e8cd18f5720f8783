/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

/** Handles the requests of an application and realm; a returned answer is sent, null means the listener answers later. */
public interface ApplicationRequestListener {
	DiameterAnswer processRequest(DiameterRequest request);
}
