package cmg.stdapp.webservices.frontend.mapper;

import cmg.stdapp.webservices.frontend.external.WebServiceExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The active web services front ends by the name of their web service, where a deployed web
 * service finds the front end that runs its calls.
 */
public final class WebServiceFEMapper {

	private static final Map<String, WebServiceExecutor> frontEnds = new ConcurrentHashMap<String, WebServiceExecutor>();

	private WebServiceFEMapper() {
	}

	public static WebServiceExecutor getFrontEnd(String aServiceId) {
		return frontEnds.get(aServiceId);
	}

	public static void addFrontEnd(String aServiceId, WebServiceExecutor aFrontEnd) {
		frontEnds.put(aServiceId, aFrontEnd);
	}

	public static void removeFrontEnd(String aServiceId) {
		frontEnds.remove(aServiceId);
	}
}
