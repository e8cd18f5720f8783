/*
 * Sends one HTTP GET or POST per call, built from an HttpExecutor's event parameters and headers,
 * and reports the outcome through that executor's callback. call reads the method type, body,
 * path, query string and headers, and runs the request on the client inherited from Connection. It
 * then reads the body into a buffer and classifies the result by status code or by exception.
 * Outside the early exits, the request ends in either handleFailedCallback or handleHttpCallback,
 * made after the finally block releases the connection. testConnection checks host resolution and
 * URL syntax before the inherited status check, and close shuts down the connection manager.
 */
package cmg.stdapp.http.backend.connection.http;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.http.backend.connection.Connection;
import cmg.stdapp.http.backend.connection.Executor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class HttpConnection extends Connection {

    /**
     * Service URI built by the full constructor from base URL plus service location; call uses
     * only its path, and the logger-only constructor leaves it null.
     */
    private URI uri = null;

    /**
     * Whether the method path is reset to the default service location after each call.
     */
    private boolean needResetPath = false;

    public HttpConnection(Logger aLogger) throws UnknownHostException, ActivitySetupException {
        super(aLogger);
    }

    public HttpConnection(Logger aLogger, String anURL, String aServiceLocation, String aHostName,
                          int aResponseTimeout, boolean aXmlRpcSpecificParam) throws UnknownHostException,
            ActivitySetupException {
        super(aLogger, anURL, aServiceLocation, aHostName, aResponseTimeout, aXmlRpcSpecificParam);
        try {
            uri = new URI(anURL + aServiceLocation);
        } catch (URISyntaxException e) {
            throw new ActivitySetupException("Invalid URL when creating HttpConnections: " + anURL);
        }
    }

    @Override
    public void close() {

        try {
            // A NullPointerException here, as when no connection manager exists, is swallowed so
            // close can be called regardless.
            myConnectionManager.shutdown();
        } catch (NullPointerException aNullPointerException) {
            // Nothing to do
        }
    }

    @Override
    public HttpReturnParams call(Executor anExecutor) {
        HttpReturnParams retParams = new HttpReturnParams();
        boolean success = true;
        if (anExecutor instanceof HttpExecutor) {
            HttpExecutor theExecutor = (HttpExecutor) anExecutor;

            // Obtain the header parameters and put them in a Map
            Map<String, String> headerParameters = theExecutor.prepareParametersFromMapEvent();
            StringBuilder responseData = new StringBuilder();

            Map<String, String> failureParameters = null;

            String uriPath = uri.getPath();

            // Handle the Get
            GetMethod myGetMethod = new GetMethod(uriPath);
            myGetMethod.setFollowRedirects(true);

            // Handle the Post
            PostMethod myPostMethod = new PostMethod(uriPath);
            StringRequestEntity body;

            // Extract the method type
            HttpMethod method;
            // Any value other than POST, compared case-insensitively, selects GET; a POST body is
            // HttpBodyContent with HttpContentType and a null charset.
            if (headerParameters.get("HttpRequestMethod").equalsIgnoreCase("POST")) {
                method = myPostMethod;
                body = null;
                try {
                    body = new StringRequestEntity(headerParameters.get("HttpBodyContent"),
                            headerParameters.get("HttpContentType"), null);
                } catch (UnsupportedEncodingException e1) {
                    // An unsupported encoding ends the call at once with failure code 2, before
                    // any request is sent and without reaching the finally block below.
                    String mess = generateFailErrorMessageAndLog(myPostMethod.getQueryString(), responseData, "", e1);
                    failureParameters = failedCallbackParameter(mess, 2);
                    anExecutor.getCallback().handleFailedCallback(failureParameters, anExecutor.getTransactionId());
                    retParams.setSuccess(false);
                    return retParams;
                }
                myPostMethod.setRequestEntity(body);
            } else {
                method = myGetMethod;
            }

            // Check if the user defined its own service location and update the method with the new path.
            String userSetServLoc = (String) theExecutor.getMapEvent().getParameter("HttpServLoc");
            if (userSetServLoc != null) {
                // HttpServLoc replaces the URI path only on this freshly created method object, so
                // it affects this request alone.
                method.setPath(userSetServLoc);
            }

            // Extract the Query String
            String queryString = (String) theExecutor.getMapEvent().getParameter("HttpReqParams");
            if (queryString != null) {
                method.setQueryString(queryString);
            }

            try {
                // Extract the headers from the event (if there are any).
                Map<String, List<String>> headers = theExecutor.getHeader();
                if (headers != null) {
                    // The event contains headers, lets add them!
                    Set<Map.Entry<String, List<String>>> headerSet = headers.entrySet();
                    for (Map.Entry<String, List<String>> entry : headerSet) {
                        // The first value of each header replaces any existing header of that name
                        // and later values are added, so {Accept: [a, b]} sends two Accept
                        // headers.
                        boolean isHeaderSet = true;
                        List<String> values = entry.getValue();
                        for (String value : values) {
                            if(isHeaderSet)
                            {
                                method.setRequestHeader(entry.getKey(), value);
                                isHeaderSet = false;
                            } else {
                                method.addRequestHeader(entry.getKey(), value);
                            }
                        }
                    }
                } else if (headerParameters != null) {
                    // The event did not contain any headers, lets see if the execute event had some.
                    Map<String, String> extraHeaders = createExtraParameters(headerParameters);
                    for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                        method.setRequestHeader(entry.getKey(), entry.getValue());
                    }
                }

                // The ignorecookies system property is read on every call and switches the shared
                // client to ignore cookies; nothing here switches it back.
                String ignoreCookies = System.getProperty("ignorecookies");
                if (ignoreCookies != null && "true".equalsIgnoreCase(ignoreCookies)) {
                    myHttpClient.getParams().setCookiePolicy("ignoreCookies");
                }


                // Execute the message and fetch the result
                myHttpClient.executeMethod(method);

                // Fills responseData and returns null when the stream was read to its end, the
                // fixed "Nothing" text when there was no body, or a non-null line when reading
                // failed partway.
                String bodyLine = readResponseBody(responseData, method);

                // Lets handle on the HTTP response code by failing if it was not a valid one.
                if (!String.valueOf(method.getStatusCode()).startsWith("2")
                        && !String.valueOf(method.getStatusCode()).startsWith("1")
                        && !String.valueOf(method.getStatusCode()).startsWith("3")) {

                    // Any other response code is handled as an error.
                    failureParameters = new HashMap<String, String>();
                    failureParameters.put("HttpResultMessage", responseData.toString());
                    failureParameters.put("HttpStatusCode", String.valueOf(method.getStatusCode()));
                    success = false;
                    retParams.setHttpStatusCode(method.getStatusCode());
                } else if (bodyLine != null && !bodyLine.equals("Nothing: getResponseBodyAsStream() returned null.")) {
                    throw new IOException("Response body could not be read completely");
                } else {
                    success = true;
                }
            } catch (HttpException ex) {
                // Each handler calls readResponseBody again, appending whatever can still be read
                // to responseData before it goes into the message.
                String line = readResponseBody(responseData, method);
                String mess = generateFailErrorMessageAndLog(method.getQueryString(), responseData, line, ex);
                failureParameters = failedCallbackParameter(mess, 2);
                success = false;
            } catch (SocketTimeoutException e) {
                // Socket timeouts use code 1 and a message carrying the response timeout; the
                // extra warning leaves out an exception message that is null or the text "null".
                String failureMessage = generateTimoutErrorMessageAndLog(e);
                failureParameters = failedCallbackParameter(failureMessage, 1);
                myLogger.warning("Http connection timed out" + ((e.getMessage() != null && !e.getMessage().equals("null")) ? " : " + e.getMessage() : ""));
                success = false;
            } catch (ConnectTimeoutException e) {
                String line = readResponseBody(responseData, method);
                String mess = generateFailErrorMessageAndLog(method.getQueryString(), responseData, line, e);
                failureParameters = failedCallbackParameter(mess, 1);
                // Connect timeouts and refused connections also use code 1 and mark the event with
                // HttpResponse "Time Out" and HttpResultCode 1.
                theExecutor.getMapEvent().addParameter("HttpResponse", "Time Out");
                theExecutor.getMapEvent().addParameter("HttpResultCode", Integer.valueOf(1));
                success = false;
            } catch (java.net.ConnectException e) {
                String line = readResponseBody(responseData, method);
                String mess = generateFailErrorMessageAndLog(method.getQueryString(), responseData, line, e);
                failureParameters = failedCallbackParameter(mess, 1);
                theExecutor.getMapEvent().addParameter("HttpResponse", "Time Out");
                theExecutor.getMapEvent().addParameter("HttpResultCode", Integer.valueOf(1));
                success = false;
            } catch (IOException ex) {
                String line = readResponseBody(responseData, method);
                String mess = generateFailErrorMessageAndLog(method.getQueryString(), responseData, line, ex);
                failureParameters = failedCallbackParameter(mess, 2);
                success = false;
            } catch (NullPointerException e) {
                String line = readResponseBody(responseData, method);
                String mess = generateFailErrorMessageAndLog(method.getQueryString(), responseData, line, e);
                failureParameters = failedCallbackParameter(mess, 2);
                success = false;
            } finally {
                // Runs on success and on every caught failure, so the connection is released
                // before any callback; the path reset applies only when needResetPath is true.
                if (needResetPath) {
                    method.setPath(getMyDefaultServiceLocation());
                }
                method.releaseConnection();
            }
            if (!success) {
                anExecutor.getCallback().handleFailedCallback(failureParameters, anExecutor.getTransactionId());
            } else {
                // The success message is built only when INFO is enabled, and the response text
                // follows the transaction ID with no separator.
                if (myLogger.isLoggable(Level.INFO)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("Http Back-End request for ").append(getMyURIString()).append(" was successfully executed. Transaction ID: ").append(anExecutor.getTransactionId());
                    builder.append("response: ").append(responseData.toString());
                    myLogger.info(builder.toString());
                }
                // Status code and response headers are read from the method after its connection
                // was released in the finally block.
                theExecutor.getCallback().handleHttpCallback(responseData.toString(), theExecutor.getTransactionId(), method.getStatusCode(), method.getResponseHeaders());
            }
        } else {
            // An executor of another type cannot supply HTTP parameters, so it is logged and
            // failed with code 2 without sending a request.
            StringBuffer theCastFailure = new StringBuffer("Received wrong executor in HttpConnection, expected HttpExecutor but got ");
            theCastFailure.append(anExecutor.getClass());

            if (myLogger.isLoggable(Level.SEVERE)) {
                myLogger.severe(theCastFailure.toString());
            }

            Map<String, String> theParameters = failedCallbackParameter(theCastFailure.toString(), 2);
            anExecutor.getCallback().handleFailedCallback(theParameters, anExecutor.getTransactionId());

            success = false;
        }

        retParams.setSuccess(success);
        return retParams;
    }

    /**
     * Appends body lines to responseData with line breaks dropped, so "a\nb" becomes "ab". An
     * IOException is logged as a closing error and the last line read, or "", is returned.
     */
    private String readResponseBody(StringBuilder responseData, HttpMethod myMethod) {
        BufferedReader theErrorStream;
        String line = "";
        try {
            if (myMethod.getResponseBodyAsStream() != null) {
                theErrorStream = new BufferedReader(new InputStreamReader(myMethod.getResponseBodyAsStream()));
                while ((line = theErrorStream.readLine()) != null) {
                    responseData.append(line);
                }
                theErrorStream.close();
            } else {
                line = "Nothing: getResponseBodyAsStream() returned null.";
            }
        } catch (IOException ex) {
            if (myLogger.isLoggable(Level.WARNING)) {
                myLogger.warning("Error closing error stream");
            }
        }
        return line;
    }

    /**
     * Combines exception class and message, the body read so far, the read marker, the response
     * timeout and the given query string labelled Uri, logs it at WARNING and returns it for the
     * failure parameters.
     */
    private String generateFailErrorMessageAndLog(String theTempUriString, StringBuilder responseData, String line, Exception e) {
        StringBuilder mess = new StringBuilder("Failed during execution of request: ");
        mess.append(e.getClass());
        mess.append(" ");
        mess.append(e.getMessage());
        mess.append("\nMore information::responseData==");
        mess.append(responseData);
        mess.append(" ::last line==");
        mess.append(line);
        mess.append(" ::response and connect time:");
        mess.append(getMyResponseTimeout());
        mess.append("\nUri: ");
        mess.append(theTempUriString);
        String returnMess = mess.toString();
        if (myLogger.isLoggable(Level.WARNING)) {
            myLogger.warning(returnMess);
        }
        return returnMess;
    }

    /**
     * Logs the timeout, then returns a message that adds the configured response timeout.
     */
    private String generateTimoutErrorMessageAndLog(SocketTimeoutException e) {
        if (myLogger.isLoggable(Level.WARNING)) {
            myLogger.warning("Failed during execution of request: SocketTimeoutException: " + e.getMessage());
        }
        StringBuilder failureMessage = new StringBuilder("Failed during execution of request: ");
        failureMessage.append(e.getMessage());
        failureMessage.append(" Response timeout: ");
        failureMessage.append(getMyResponseTimeout());
        return failureMessage.toString();
    }

    @Override
    public boolean testConnection() {
        try {
            InetAddress.getByName(getHost()).getHostAddress();
            URI theURI = new URI(getMyURIString());
            theURI.toURL().openConnection();
            return checkConnectionStatus();
        } catch (URISyntaxException aURISyntaxException) {
            return false;
        } catch (MalformedURLException aMalformedURLException) {
            return false;
        } catch (IOException aIOException) {
            return false;
        }
    }
}
