/*
 * Extracts an MSISDN, a destination id and a destination address from the answer records of a
 * decoded DNS reply, together with the three timestamps taken around the query. Answer records of
 * type 5 give the MSISDN when their data contains "msisdn" and the destination id otherwise;
 * records of type 1 give the address. The reply counts as answered when at least one of the three
 * values was found.
 */
package cmg.stdapp.lookups.af.fsc;

import cmg.stdapp.lookups.af.client.AFDnsResponse;

import com.ericsson.charging.auv.accountadminext.communicationid.util.DnsResponse;
import com.ericsson.charging.auv.accountadminext.communicationid.util.Identifier;
import com.ericsson.charging.auv.accountadminext.communicationid.util.ResourceRecord;
import com.ericsson.fsc.jdns.common.RecordType;

import java.util.Collection;

/**
 * Dns response from the account finder server to the client
 * 
 * 
 */
public class FSC_AFDnsResponse implements AFDnsResponse {
    private long queriedTime;
    private long responseReceivedTime;
    private long prepTime;
    private String msisdn = null;
    private String sdpId = null;
    private String sdpAddress = null;
    /**
     * Stays true only if at least one of the three values was found in the reply.
     */
    private boolean answer = true;

    public FSC_AFDnsResponse(DnsResponse theResponse, Identifier theLookedUpSubscriptionIdType, long thePrepTime, long theQueriedTime,
            long theResponseReceivedTime) {
        queriedTime = theQueriedTime;
        responseReceivedTime = theResponseReceivedTime;
        prepTime = thePrepTime;
        if (theResponse.countRecords(RecordType.Answer, 5) > 0) {
            Collection<ResourceRecord> collection = theResponse.getRecords(RecordType.Answer, 5);
            for (ResourceRecord aRecord : collection) {
                String data = aRecord.getData();
                if (data != null) {
                    if (data.contains("msisdn")) {
                        // No MSISDN is taken when the lookup was itself by MSISDN.
                        if (theLookedUpSubscriptionIdType != Identifier.Msisdn) {
                            msisdn = parseMsisdnAnswer(data);
                        }
                    } else {
                        // With several such records, the last non-null one wins; the same holds
                        // for the address below.
                        sdpId = data;
                    }
                }
            }

        }

        if (theResponse.countRecords(RecordType.Answer, 1) > 0) {
            Collection<ResourceRecord> collection = theResponse.getRecords(RecordType.Answer, 1);
            for (ResourceRecord aRecord : collection) {
                String data = aRecord.getData();
                if (data != null) {
                    sdpAddress = data;
                }
            }
        }
        if (msisdn == null && sdpAddress == null && sdpId == null) {
            answer = false;
        }
    }

    /**
     * Its length, 15 characters, is what parseMsisdnAnswer cuts from the end of the record data.
     */
    private static final String MSISDN_TAIL = ".msisdn.sub.cs.";

    /**
     * The last 15 characters are cut without comparing them to the tail, then every dot is
     * removed: "1.2.3.msisdn.sub.cs." gives "1.2.3" and then "123".
     */
    private String parseMsisdnAnswer(String theData) {
        return theData.substring(0, theData.length() - MSISDN_TAIL.length()).replace(".", "");
    }

    /**
     * @see cmg.stdapp.lookups.af.client.AFDnsResponse#receivedAnswer()
     */
    @Override
    public boolean receivedAnswer() {
        return answer;
    }

    /**
     * @see cmg.stdapp.lookups.af.client.AFDnsResponse#getMsisdnValue()
     */
    @Override
    public String getMsisdnValue() {
        return msisdn;
    }

    /**
     * @see cmg.stdapp.lookups.af.client.AFDnsResponse#getSdpAddressValue()
     */
    @Override
    public String getSdpAddressValue() {
        return sdpAddress;
    }

    /**
     * @see cmg.stdapp.lookups.af.client.AFDnsResponse#getSdpIdValue()
     */
    @Override
    public String getSdpIdValue() {
        return sdpId;
    }

    /**
     * @see cmg.stdapp.lookups.af.client.AFDnsResponse#getQueriedTime()
     */
    @Override
    public long getQueriedTime() {
        return queriedTime;
    }

    /**
     * @see cmg.stdapp.lookups.af.client.AFDnsResponse#getResponseTime()
     */
    @Override
    public long getResponseTime() {
        return responseReceivedTime;
    }

    /**
     * @see cmg.stdapp.lookups.af.client.AFDnsResponse#getPrepTime()
     */
    @Override
    public long getPrepTime() {
        return prepTime;
    }
}
