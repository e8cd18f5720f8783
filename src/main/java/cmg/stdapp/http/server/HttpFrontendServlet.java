/*
 * Receives HTTP GET and POST requests on ports that have a registered HttpServer and turns each
 * into a parameter map. It hands that map through the port's session handler to business logic,
 * then blocks the request thread until an answer arrives or the port's timeout passes. Per-port
 * settings (send-header flag, decoder, logger and server) live in static maps filled by the static
 * setters, so they must be registered before traffic arrives on a port. doGet builds the map from
 * the body, request metadata and query string, opens a transaction, calls execute, and writes the
 * returned body, headers and status. The wait ends when HttpResponseEngine stores the answer on
 * the same HttpRequest and notifies it.
 */
package cmg.stdapp.http.server;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.stdapp.http.server.util.HttpHelper;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.server.HttpConstants;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.util.StackTraceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles the input events to the http front end, filtering them and passing them on to whoever claimed the request.
 */
public class HttpFrontendServlet extends HttpServlet implements ServiceInitiator {

    private static final long serialVersionUID = 8568765898386335643L;
    /**
     * This flag is unboxed directly in doGet, so each port in serverList also needs an entry here.
     * A true value adds request metadata and headers to the parameter map.
     */
    private static final Map<Integer, Boolean> sendHeaderList = new HashMap<Integer, Boolean>();
    /**
     * Chooses how the query string becomes parameters for each port. If a port has no entry, doGet
     * returns early and writes no response body at all.
     */
    private static final Map<Integer, ContentDecoder> decodeLanguageList = new HashMap<Integer, ContentDecoder>();
    private static final Map<Integer, Logger> loggerList = new HashMap<Integer, Logger>();
    /**
     * Only ports present here are served; a request on any other port falls through doGet with
     * nothing written.
     */
    private static final Map<Integer, HttpServer> serverList = new HashMap<Integer, HttpServer>();
    /**
     * This is a shared singleton that gives the session handler for each port; execute and
     * HttpRequest look up the same handler by port.
     */
    private final HttpSessionHandlerContainer sHandlerContainer = HttpSessionHandlerContainer.getInstance();

    /**
     * Names a query-string decoding mode by its configuration text; setDecoder maps a configured
     * string to one of these values.
     */
    public enum ContentDecoder {
        HTTPParams("HTTP params"), PlainText("PlainText"), XML("XML");

        private String myLongName;

        private ContentDecoder(final String aLongName) {
            myLongName = aLongName;
        }

        @Override
        public String toString() {
            return myLongName;
        }

        /**
         * This is an exact, case-sensitive match on the long name: "HTTP params" returns
         * HTTPParams, but "http params" returns null.
         */
        public static ContentDecoder getContent(final String aString) {
            for (final ContentDecoder theEnum : ContentDecoder.values()) {
                if (theEnum.myLongName.equals(aString)) {
                    return theEnum;
                }
            }
            return null;
        }

    }

    /**
     * These are the content types accepted for POST bodies and allowed as the response content
     * type.
     */
    public enum SupportedContent {
        TextPlain("text/plain"), TextHtml("text/html"), TextXml("text/xml"), ApplicationXWwwFormUrlEncoded("application/x-www-form-urlencoded");

        private String myLongName;

        private SupportedContent(final String aLongName) {
            myLongName = aLongName;
        }

        @Override
        public String toString() {
            return myLongName;
        }

        public static SupportedContent getContent(final String aString) {
            for (final SupportedContent theEnum : SupportedContent.values()) {
                if (theEnum.myLongName.equals(aString)) {
                    return theEnum;
                }
            }
            return null;
        }

        /**
         * Null is rejected up front because extractContentType would otherwise call indexOf on it.
         * Parameters are stripped before comparing, so "text/xml; charset=UTF-8" is accepted as
         * "text/xml". Matching is case-sensitive.
         */
        public static boolean supportsContentType(final String aContentType) {
            if (aContentType == null) {
                return false;
            }
            final String aContentTypeStrip = extractContentType(aContentType);
            for (final SupportedContent theEnum : SupportedContent.values()) {
                if (theEnum.myLongName.equals(aContentTypeStrip)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Cuts at the first ';' and trims, so "text/plain ; charset=UTF-8" gives "text/plain".
         * With no ';', or one at index 0, the string is returned untouched, and any surrounding
         * spaces then make it unsupported.
         */
        private static String extractContentType(final String aContentType) {
            final int indexOfSep = aContentType.indexOf(";");
            if (indexOfSep > 0) {
                return aContentType.substring(0, indexOfSep).trim();
            } else {
                return aContentType;
            }
        }
    }

    public static void setSendHeader(final Integer port, final Boolean shouldSendHeader) {
        sendHeaderList.put(port, shouldSendHeader);
    }

    public static void setMyLogger(final Integer port, final Logger logger) {
        loggerList.put(port, logger);
    }

    /**
     * Registering a server is what makes doGet serve that port, and removeServer stops it. A
     * second registration for the same port replaces the first.
     */
    public static void setServer(final Integer port, final HttpServer httpServer) {
        serverList.put(port, httpServer);
    }

    public static void removeServer(final Integer port) {
        serverList.remove(port);
    }

    /**
     * @see javax.servlet.GenericServlet#init()
     */
    @Override
    public void init() throws ServletException {
    }

    /**
     * Flushes after writing so the text reaches the client even though the writer is not closed
     * here.
     */
    private void print(final PrintWriter out, final String name) throws IOException {
        out.print(name);
        out.flush();
    }

    /**
     * Unknown decoder names are ignored, which leaves any earlier decoder for the port in place.
     */
    public static void setDecoder(final Integer port, final String decoder) {
        final ContentDecoder theContentType = ContentDecoder.getContent(decoder);
        if (theContentType != null) {
            decodeLanguageList.put(port, theContentType);
        }
    }

    /**
     * Sends one request to business logic and blocks until it is answered. The HttpRequest takes a
     * session ID from the port's handler and is registered as pending before sendRequest, so an
     * answer that comes back at once can still find it. If sendRequest reports failure, a
     * ResponseObject carrying only an error text is returned.
     */
    private ResponseObject execute(final Map<String, Object> parametersIn, final Integer serverPort, final MasterTransaction transaction) {
        final Logger myLogger = getLogger(serverPort);

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Inside execute() of HTTP fron End Servlet");
        }
        final HttpRequest req = new HttpRequest(serverPort);
        req.parameters = parametersIn;
        final HttpSessionHandler sm = sHandlerContainer.getSessionhandler(serverPort);
        sm.addSessionPendingRequest(req);
        final boolean answer = sm.sendRequest(req, transaction);
        if (!answer) {
            return new ResponseObject("Request failed to process");
        }
        // The state is checked inside the lock that HttpResponseEngine also takes when it
        // notifies. An answer delivered before this block is therefore seen as state 1, and no
        // wait happens.
        synchronized (req) {
            if (!(req.getState() == 1)) {
                try {
                    // Waits at most the port's timeout, in milliseconds. An interrupt or other
                    // exception is only logged; the state check below decides the outcome.
                    req.wait(HttpConstants.getTimeOut(serverPort));
                } catch (final InterruptedException interruptedException) {
                    myLogger.severe("GeneralSOAP, Exception while waiting for answer :" + interruptedException);
                } catch (final Exception exception) {
                    myLogger.severe("GeneralSOAP, Exception while waiting for answer :" + exception);
                }
            }
        }
        // A state other than 1 means no answer arrived before the wait ended, so a timeout text is
        // returned in place of the business response.
        if (!(req.getState() == 1)) {
            return new ResponseObject(
            "Request timed out since it was not processed within " + HttpConstants.getTimeOut(serverPort) + " milliseconds.");
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Returning HashMap to client: " + req.response.getParameterContainer());
        }
        // The answer supplies HttpFeErrorCode and HttpResponseStatusCode as ints, HttpFeHeaders as
        // a header string, HttpFEResponseHeader as a ready-made map, and HttpResponse as the body.
        final Map<String, Object> mapEvent = req.response.getParameterContainer();
        final int customErrorCode = getCustomErrorCode(myLogger, mapEvent);
        final int statusCode = getStatusCode(myLogger, mapEvent);
        Map<String, List<String>> outgoingHeaders = null;
        if (mapEvent.containsKey("HttpFeHeaders")) {
            outgoingHeaders = parseOutgoingHeaders((String)mapEvent.get("HttpFeHeaders"));
        }
        // When a HttpFEResponseHeader map is present, it replaces the headers parsed from
        // HttpFeHeaders. A value that is not a Map is caught and logged, and the parsed headers
        // are kept.
        try {
            if (mapEvent.containsKey("HttpFEResponseHeader")) {
                outgoingHeaders = (Map<String, List<String>>)mapEvent.get("HttpFEResponseHeader");
            }
        } catch (final Exception e) {
            myLogger.log(Level.WARNING, "Could not read header values from HttpFEResponseHeader. Reason: " + e.getMessage());
        }
        return new ResponseObject(outgoingHeaders, (String)mapEvent.get("HttpResponse"), customErrorCode, statusCode);
    }

    /**
     * @param myLogger Not null logger to use.
     * @param mapEvent Map containing the potential error code.
     */
    private int getCustomErrorCode(final Logger myLogger, final Map<String, Object> mapEvent) {
        // -1 is passed on when the key is missing or its value is not an integer.
        return getAsInt(myLogger, mapEvent, "HttpFeErrorCode", -1);
    }

    /**
     * @param myLogger Not null logger to use.
     * @param mapEvent Map containing the potential status code.
     */
    private int getStatusCode(final Logger myLogger, final Map<String, Object> mapEvent) {
        return getAsInt(myLogger, mapEvent, "HttpResponseStatusCode", -1);
    }

    /**
     * @param myLogger Not null logger to use.
     * @param map Map containing the key (to be retrieved)
     * @param key used to check the map for the value.
     * @param defaultValue if object is not found will be used.
     */
    private int getAsInt(final Logger myLogger, final Map<String, Object> map, final String key, final int defaultValue) {
        // Any value type is accepted through its string form, so Integer 404 or "404" gives 404. A
        // value such as "404 " or "abc" logs a warning and returns defaultValue.
        final Object value = map.get(key);
        if (value != null) {
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (final NumberFormatException e) {
                myLogger.warning(key + " is not an Integer:" + String.valueOf(value) + ", using defaultValue: " + defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * Parses "name:value" pairs separated by ';' into a map from names to value lists, splitting
     * each pair at its first ':' so values may contain further colons. For example,
     * "X-A:1;X-A:2;X-B" gives X-A=[1,2] and X-B=[]. Nothing is trimmed, so "X-A: 1" keeps the
     * value " 1".
     */
    private Map<String, List<String>> parseOutgoingHeaders(final String outgoingHeaders) {
        final String[] tokens = outgoingHeaders.split(";");
        final Map<String, List<String>> output = new HashMap<String, List<String>>();
        for (int i = 0; i < tokens.length; i++) {
            final int index = tokens[i].indexOf(":");
            // a token without ':' is a header without a value
            final String header = index > -1 ? tokens[i].substring(0, index) : tokens[i];
            if (!output.containsKey(header)) {
                output.put(header, new ArrayList<String>());
            }
            // The cast holds because this method only stores ArrayList values.
            @SuppressWarnings("unchecked")
            final
            ArrayList<String> headerValues = (ArrayList<String>)output.get(header);
            if (index > -1) {
                headerValues.add(tokens[i].substring(index + 1, tokens[i].length()));
            }
        }
        return output;
    }

    /**
     * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    @Override
    public void doPost(final HttpServletRequest anIncomingRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        // POST shares the GET path; doGet checks getMethod so that the body is read only for POST.
        doGet(anIncomingRequest, httpServletResponse);

    }

    @Override
    public void doGet(final HttpServletRequest anIncomingRequest, final HttpServletResponse aResponse) throws IOException, ServletException {
        // All per-port settings and the session handler are looked up by this server port.
        final Integer theServerPort = anIncomingRequest.getServerPort();
        final Logger theLogger = getLogger(theServerPort);
        if (serverList.containsKey(theServerPort)) {
            if (theLogger.isLoggable(Level.FINER)) {
                theLogger.finer("Inside doGet() of HTTP Front End Servlet.");
            }
            // text/plain is the default content type; it may be replaced below by the request's
            // own content type.
            aResponse.setContentType(SupportedContent.TextPlain.toString());
            HashMap<String, Object> aHashMapRequest = new HashMap<String, Object>();

            if ("POST".equals(anIncomingRequest.getMethod())) {
                // A missing or unsupported content type is refused with 501 before the body is
                // read.
                if (!SupportedContent.supportsContentType(anIncomingRequest.getContentType())) {
                    if (theLogger.isLoggable(Level.FINER)) {
                        theLogger.severe("Unsupported content type: " + anIncomingRequest.getContentType() + ".");
                    }
                    aResponse.sendError(501, "501 (Not Implemented)");
                    return;
                }
                try {
                    // The raw body is stored under HttpRequestBody; for POST the query string is
                    // still decoded below as well.
                    final Object theBody = getPostBody(anIncomingRequest);
                    if (theBody != null) {
                        aHashMapRequest.put("HttpRequestBody", theBody);
                    }
                } catch (final IOException theException) {
                    if (theLogger.isLoggable(Level.SEVERE)) {
                        theLogger.severe("Failed to read body of POST message in HTTP Front End.");
                    }
                    aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Failed to read body of POST message.");
                    return;
                }

            }

            if (sendHeaderList.get(theServerPort)) {
                aHashMapRequest.put("HttpRequestMethod", anIncomingRequest.getMethod());
                aHashMapRequest.put("HttpRequestURI", anIncomingRequest.getRequestURI());
                aHashMapRequest.put("HttpProtocol", anIncomingRequest.getProtocol());
                aHashMapRequest.put("HttpContentLength", anIncomingRequest.getContentLength());
                aHashMapRequest.put("HttpContextPath", anIncomingRequest.getContextPath());
                aHashMapRequest.put("HttpContentType", anIncomingRequest.getContentType());
                aHashMapRequest.put("HttpServerName", anIncomingRequest.getServerName());
                aHashMapRequest.put("HttpServerPort", theServerPort);
                aHashMapRequest.put("HttpRemoteAddress", anIncomingRequest.getRemoteAddr());
                aHashMapRequest.put("HttpRemoteHost", anIncomingRequest.getRemoteHost());
                // Each header is stored twice: its first value under HttpHeader_<name>, and all of
                // its values in the HttpFERequestHeader map.
                Enumeration headersEnumeration = anIncomingRequest.getHeaderNames();
                final Map<String, List<String>> requestHeaders = new HashMap<String, List<String>>();
                while (headersEnumeration.hasMoreElements()) {
                    final String header = (String)headersEnumeration.nextElement();
                    final Enumeration headerValues = anIncomingRequest.getHeaders(header);
                    final ArrayList<String> listOfHeaderValues = new ArrayList<String>();
                    while (headerValues.hasMoreElements()) {
                        final String nextElement = (String)headerValues.nextElement();
                        listOfHeaderValues.add(nextElement);
                    }
                    requestHeaders.put(header, listOfHeaderValues);
                    aHashMapRequest.put("HttpHeader_" + header, anIncomingRequest.getHeader(header));
                }
                aHashMapRequest.put("HttpFERequestHeader", requestHeaders);
            }
            // This is the default text written if nothing replaces it; a successful execute later
            // overwrites it with the business body.
            String responseString = "Timeout";
            try {
                String urlEncReq = "";
                // A missing query string is not an error. The request still goes to business
                // logic, and the map then holds only body and header entries.
                if (anIncomingRequest.getQueryString() != null) {

                    if (theLogger.isLoggable(Level.FINER)) {
                        theLogger.finer("Decoding: " + anIncomingRequest.getQueryString());
                    }
                    // The whole query string is percent-decoded here; HTTP parameters are split
                    // from the raw string first and each key and value decoded after.
                    urlEncReq = URLDecoder.decode(anIncomingRequest.getQueryString(), "UTF-8");
                    // With no decoder registered for the port, the method returns and no body is
                    // written.
                    final ContentDecoder decoder = decodeLanguageList.get(theServerPort);

                    if (decoder == null) {
                        if (theLogger.isLoggable(Level.FINER)) {
                            theLogger.finer("There is no parser registered for server on port " + theServerPort + " in the container.");
                        }
                        return;
                    }
                    switch (decoder) {
                        case HTTPParams:
                            // If parsing fails, the request ends with an explanatory text and
                            // business logic is never called.
                            try {
                                aHashMapRequest = (HashMap)HttpHelper.convertToMap(aHashMapRequest, anIncomingRequest.getQueryString());
                            } catch (final Exception exc) {
                                responseString = "Request does not match parser rules. Reconfigure HTTP frontend or change request.";
                                theLogger.warning(responseString + " " + exc);
                                print(aResponse.getWriter(), responseString);
                                return;
                            }
                            break;
                        case PlainText:
                            // PlainText passes the whole decoded query string under the
                            // HttpRequest key.
                            aHashMapRequest.put("HttpRequest", urlEncReq);
                            break;
                        // XML reaches this branch and adds nothing from the query string.
                        default:
                            if (theLogger.isLoggable(Level.FINER)) {
                                theLogger.finer("Not supported decode language: " + decoder);
                            }
                            break;
                    }
                } else {
                    if (theLogger.isLoggable(Level.FINER)) {
                        theLogger.finer("Query string was null for HTTP request on " + anIncomingRequest.getRequestURI() + ":"
                        + anIncomingRequest.getLocalPort());
                    }
                    responseString = "Request was empty";
                }
            } catch (final NullPointerException nullPointerException) {
                if (theLogger.isLoggable(Level.FINER)) {
                    theLogger.log(Level.FINER, "NullPointerException in HTTP FE when decoding a request on " + anIncomingRequest.getRequestURI()
                            + ":" + anIncomingRequest.getLocalPort(), nullPointerException);
                }
                responseString = "Request was empty";
            } catch (final Exception exception) {
                if (theLogger.isLoggable(Level.SEVERE)) {
                    theLogger.severe("Failed to URLdecode request: " + anIncomingRequest.getQueryString() + " Exception : " + exception);
                }
            }
            final MasterTransaction transaction;
            ResponseObject theResponseObject;
            try {
                HttpServer theHttpActivity = serverList.get(theServerPort);
                // Opening the transaction can fail. Congestion and any other failure both answer
                // 503 without calling business logic.
                transaction = theHttpActivity.createTransaction(new HTTPRequestInfo(anIncomingRequest, this, theHttpActivity.getShortName()));
                theResponseObject = null;
            } catch (final CongestionException congestionException) {
                theLogger.severe("Congestion occurred from Http frontend: " + congestionException);
                aResponse.sendError(503, "503 (Service Unavailable)");
                return;
            } catch (final Exception exception) {
                theLogger.severe("Failed to pass on information from Http frontend: " + StackTraceUtil.getStackTrace(exception));
                aResponse.sendError(503, "503 (Service Unavailable)");
                return;
            }
            try {
                // Response headers from business logic are added one value at a time, so a
                // repeated name is sent as repeated headers.
                theResponseObject = execute(aHashMapRequest, theServerPort, transaction);
                if (theResponseObject != null) {
                    responseString = theResponseObject.getBody();
                    if (!theResponseObject.isHeadersEmpty()) {
                        final Map<String, List<String>> headers = theResponseObject.getHeaders();
                        final Set<Map.Entry<String, List<String>>> headerSet = headers.entrySet();
                        for (final Map.Entry<String, List<String>> entry : headerSet) {
                            final List<String> values = entry.getValue();
                            for (final String value : values) {
                                aResponse.addHeader(entry.getKey(), value);
                            }
                        }
                    }
                } else {
                    theLogger.warning("HttpResponse parameter not set by business logic.");
                    responseString = "No response created by business logic (HttpResponse field not set).";
                }
            } catch (final Exception exception) {
                // Any failure while waiting for or reading the answer is reported to the client as
                // the response text itself.
                theLogger.severe("HttpResponse parameter could not be read. " + exception);
                responseString = "HttpResponse parameter could not be read. " + exception;
            }
            // doGet stores the request's content type under HttpContentType when headers are sent.
            // A supported type is then echoed as the response type with its parameters included,
            // e.g. "text/xml; charset=UTF-8".
            final String responseContextType = (String)aHashMapRequest.get("HttpContentType");
            if (responseContextType != null && !responseContextType.equals("") && SupportedContent.supportsContentType(responseContextType)) {
                aResponse.setContentType(responseContextType);
            }
            // Only the value "false", in any case, fixes the content length; a missing or
            // different value leaves chunking to the container.
            final String httpChunking = (String)aHashMapRequest.get("HttpChunked");
            // Setting a length makes the response unchunked. The length counts bytes in the
            // response's charset, the one its writer uses.
            if (httpChunking != null && !httpChunking.equals("") && httpChunking.equalsIgnoreCase("false")) {
                // prevent the container from trying to chunk
                aResponse.setContentLength(responseString.getBytes(aResponse.getCharacterEncoding()).length);
            }
            final PrintWriter out = aResponse.getWriter();
            if (theResponseObject != null) {
                // A custom error code takes precedence over a status code: sendError is used with
                // the body as the message, and nothing is printed.
                if (theResponseObject.isCustomErrorCodeSet()) {
                    aResponse.sendError(theResponseObject.getCustomErrorCode(), responseString);
                    return;
                }
                // Otherwise, a status code that is set is applied before the body is written.
                if (theResponseObject.isStatusCodeSet()) {
                    aResponse.setStatus(theResponseObject.getStatusCode());
                }
            }
            print(out, responseString);
            return;
        }
    }

    /**
     * Reads the body one character at a time through the request reader, so it is decoded with the
     * request's character encoding. An empty body yields an empty string.
     */
    private String getPostBody(final HttpServletRequest anIncomingRequest) throws IOException {
        final BufferedReader theRequestStream = anIncomingRequest.getReader();

        int theByte = theRequestStream.read();

        final StringBuilder theStringBuilder = new StringBuilder();

        while (theByte != -1) {
            theStringBuilder.append((char)theByte);
            theByte = theRequestStream.read();
        }

        return theStringBuilder.toString();
    }

    @Override
    public String getIdentifier() {
        return "HTTP F-E";
    }

    /**
     * A port with no registered logger gets a newly created logger on every call, because it is
     * not stored back into loggerList.
     */
    private Logger getLogger(final int port) {
        Logger toReturn = loggerList.get(port);
        if (toReturn == null) {
            toReturn = LoggerFactory.createLogger("business.HttpFrontendServlet:" + port);
            toReturn.finer("HttpFrontendServlet could not get a logger for port " + port);
        }
        return toReturn;
    }

}
