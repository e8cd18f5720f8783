package cmg.stdapp.http.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used primarily as a return type by the response creator instances.
 * Each response creator method/instance will create headers and a body where the client will find the wanted values for their HTTP requests from the HTTP server.
 * 
 */
public class ResponseObject {

    /**
     * -1 means unset. isCustomErrorCodeSet() counts only values of 400 or more, isStatusCodeSet()
     * any positive value.
     */
    private int myCustomErrorCode = -1;
    private int myStatusCode = -1;
    private String myBody;
    private Map<String, List<String>> myHeaders;
    
    /**
     * Create a response-object with an empty map of headers.
     * 
     * @param responseBody - the body that the response should hold.
     */
    public ResponseObject(String responseBody) {
        // The new map is mutable, so headers can be added later through getHeaders().
        this(new HashMap<String, List<String>>(), responseBody);
    }
    
    /**
     * Create a response object from a headers and body.
     * <p>
     * If the headers parameter is null; a new header-map will be created, the headers in such cases
     * must be defined at a later stage.
     * 
     * @param headers - the headers of the HTTP-response.
     * @param responseBody - the body of the HTTP-response
     */
    public ResponseObject(Map<String, List<String>> headers, String responseBody) {
        //if headers is null, we create a new HashMap here, so it can be accessed without checking for null later on.
        myHeaders = headers == null ? new HashMap<String, List<String>>() : headers;
        // The body is stored as given and may be null.
        myBody = responseBody;
    }
    
    /**
     * Example: customErrorcode 404 counts as set but 200 does not; statusCode 0 or -1 counts as
     * unset.
     */
    public ResponseObject(Map<String, List<String>> headers, String responseBody, int customErrorcode, int statusCode) {
        //if headers is null, we create a new HashMap here, so it can be accessed without checking for null later on.
        myHeaders = headers == null ? new HashMap<String, List<String>>() : headers;
        myBody = responseBody;
        myCustomErrorCode = customErrorcode;
        myStatusCode = statusCode;
    }
    
    /**
     * Returns the body of this response.
     * 
     * @return -  the body of this response.
     */
    public String getBody() {
        return myBody;
    }
    
    /**
     * Checks if there was any headers defined on this object.
     * 
     * @return - true if the response does not have a header, false if the response does have headers.
     */
    public boolean isHeadersEmpty() {
        // The constructors never leave myHeaders null, so this is true only for an empty map.
        return myHeaders == null || myHeaders.size() <= 0;
    }
    
    public boolean isCustomErrorCodeSet() {
        return (this.myCustomErrorCode >= 400 ? true : false);
    }
    
    public int getCustomErrorCode() {
        return this.myCustomErrorCode;
    }
    
    public boolean isStatusCodeSet() {
        return (this.myStatusCode > 0 ? true : false);
    }
    
    public int getStatusCode() {
        return this.myStatusCode;
    }
        
    /**
     * Returns the headers of the response.
     * 
     * @return - the headers.
     */
    public Map<String, List<String>> getHeaders() {
        // Returns the stored map itself, so callers' changes alter this response's headers.
        return myHeaders;
    }
}
