package cmg.stdapp.webservices.frontend.external;

import cmg.stdapp.webservices.frontend.request.WebServiceRequest;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * What a deployed web service sees of its front end (found through WebServiceFEMapper by the
 * web service's name): it hands in the parameters of a call, which run through the workflow,
 * and gets the request back with the workflow's parameters and its state.
 */
public interface WebServiceExecutor {

	WebServiceRequest processWebServiceRequest(HashMap<String, Object> requestParameters);

	void logMessage(Level level, String message);
}
