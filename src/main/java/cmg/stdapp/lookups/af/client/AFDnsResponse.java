package cmg.stdapp.lookups.af.client;

/**
 * DNS response from the account finder towards the client
 * 
 * 
 */
public interface AFDnsResponse {
    /**
     * Gets the querried msisdn
     */
    String getMsisdnValue();

    /**
     * Gets the DNS response destination address
     */
    String getSdpAddressValue();

    /**
     * Gets the querried destination id
     */
    String getSdpIdValue();

    /**
     * Returns true if the account finder answered the request
     */
    boolean receivedAnswer();

    /**
     * Gets the time the response message was received.
     */
    long getResponseTime();

    /**
     * Gets the time just before the query was sent.
     */
    long getPrepTime();

    /**
     * Get query send time i.e. receive time of account finder
     */
    long getQueriedTime();
}
