package cmg.stdapp.wsfe.parlayx;

import cmg.stdapp.wsfe.WebServicesMain;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;
import cmg.stdapp.wsfe.parlayx.responses.ParlayXResponse;

import java.math.BigDecimal;

/**
 * Represents a session with a Parlay X web service.
 * It takes care of the current state of the session
 * as well as the current version, the billing text
 * and the reserved amount and volume.
 * <p>Requests are sent with</p>
 * <br><code>session.invokeRequest(request);</code>
 * <p>When a session is created it is given a unique ID. This ID is used when removing a session
 * from the SessionHandler.</p>
 * <code>
 * 	ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
 * </code>
 */
public class ParlayXSessionImpl implements ParlayXSession{
    /**
     * Lets ';' go only between billing texts, never before the first one.
     */
    private boolean firstBillingText = true;
	public int operation;
    private String reservationID;
    private final StringBuilder billingText = new StringBuilder();
    private final Integer sessionID;
    /**
     * Exact zero. Amounts change only through BigDecimal add and subtract.
     */
    private BigDecimal reservedAmount = new BigDecimal(0.0);
    /**
     * Volume changes are plain long arithmetic, with no range check.
     */
    private long reservedVolume;
    private long timeoutAt;
    private ParlayXResponse response;
    private ParlayXRequest request;
    private short version;
    public Object data;
    public short state;

    /**
     * @see ParlayXSession#getState()
     */
    public short getState() {
        return state;
    }

    /**
     * @see ParlayXSession#getOperation()
     */
    public int getOperation() {
        return operation;
    }

    /**
     * @see ParlayXSession#setState(short)
     */
    public void setState(short stateIn) {
        state = stateIn;
    }

    /**
     * @see ParlayXSession#setVersion(short)
     */
    public void setVersion(short versionIn) {
    	version = versionIn;
    }

    /**
     * @see ParlayXSession#getVersion()
     */
    public short getVersion() {
        return version;
    }

    /**
     * @see ParlayXSession#setResponse(ParlayXResponse)
     */
    public void setResponse(ParlayXResponse responseIn) {
        response = responseIn;
    }

    /**
     * @see ParlayXSession#getResponse()
     */
    public ParlayXResponse getResponse(){
        return response;
    }

    /**
     * @see ParlayXSession#setParlayXRequest(ParlayXRequest)
     */
    public void setParlayXRequest(ParlayXRequest req){
        request = req;
    }

    /**
     * @see ParlayXSession#getLatestParlayXRequest()
     */
    public ParlayXRequest getLatestParlayXRequest(){
        return request;
    }

    /**
     * @see ParlayXSession#setReservationID(java.lang.String)
     */
    public void setReservationID(String id) {
        reservationID = id;
    }

    /**
     * @see ParlayXSession#getReservationID()
     */
    public String getReservationID() {
        return reservationID;
    }

    /**
     * @see ParlayXSession#getSessionID()
     */
    public Integer getSessionID() {
        return sessionID;
    }
    
    /**
     * @see ParlayXSession#addBillingText(java.lang.String)
     */
    public void addBillingText(String text) {
        // Texts accumulate over every invoked request. Adding "a" then "b" gives "a;b".
        if(firstBillingText) {
            billingText.append(text);
            firstBillingText = false;
        }else{
            billingText.append(';').append(text);
        }
    }

    /**
     * @see ParlayXSession#getBillingText()
     */
    public String getBillingText() {
        return billingText.toString();
    }

    /**
     * @see ParlayXSession#getReservedAmount()
     */
    public BigDecimal getReservedAmount() {
        return reservedAmount;
    }

    /**
     * @see ParlayXSession#getReservedVolume()
     */
    public long getReservedVolume() {
        return reservedVolume;
    }

    /**
     * @see ParlayXSession#appendReservation(BigDecimal)
     */
    public void appendReservation(BigDecimal amount){
        this.reservedAmount = reservedAmount.add(amount);
    }

    /**
     * @see ParlayXSession#appendReservation(long)
     */
    public void appendReservation(long amount){
        this.reservedVolume += amount;
    }

    /**
     * @see ParlayXSession#subtractReservation(BigDecimal)
     */
    public void subtractReservation(BigDecimal amount) {
        this.reservedAmount = reservedAmount.subtract(amount);
    }

    /**
     * @see ParlayXSession#subtractReservation(long)
     */
    public void subtractReservation(long volume) {
        this.reservedVolume -= volume;
    }

    /**
     * @see ParlayXSession#setTimeout(long)
     */
    public void setTimeout(long timeout){
        timeoutAt = timeout;
    }

    /**
     * The argument is ignored. Returns the absolute time set by setTimeout.
     */
    public long getTimeout(long timeout){
        return timeoutAt;
    }

    /**
     * Creates a version 1 session with a unique session ID.
     */
    public ParlayXSessionImpl(){
        this.setVersion((short) 1);
        // The ID comes from the shared handler's counter, so it is unique among sessions.
        sessionID = ParlayXSessionHandler.getInstance().getUniqueSessionID();
    }

    /**
     * Creates a session of the given version with a unique session ID.
     * @param versionIn the Parlay X version of the session
     */
    public ParlayXSessionImpl(short versionIn){
        this.setVersion(versionIn);
        sessionID = ParlayXSessionHandler.getInstance().getUniqueSessionID();
    }

    /**
     * Set the operation of the latest invoked <code>ParlayXRequest</code>.
     * @param operationIn
     */
    public void setOperation(int operationIn) {
    	this.operation = operationIn;
    }

    /**
     * Request, operation and billing text must be set before convertParlayXRequest reads them back
     * from this session. When no web service is deployed for this version, only a warning is
     * logged and nothing is sent.
     */
    public void invokeRequest(ParlayXRequest req) {
        req.setSessionID(sessionID);
        setParlayXRequest(req);
        setOperation(req.operation);
        addBillingText(req.getBillingText());
        String wsID = WebServicesMain.getWsID(getVersion());
        if(null != wsID){
            ParlayXSessionHandler.sendRequest(req, ParlayXutil.convertParlayXRequest(this));
        }else{
        	ParlayXSessionHandler.getInstance().log(
            "A lookup for deployed Parlay X version " + getVersion() + " Web Service failed. Check the Activity configuration.");
        }
    }
    
    public static void endSession() {

    }
}
