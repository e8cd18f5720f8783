package cmg.stdapp.gtp.gtpprime.backend;

import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFProperty;
import cmg.stdapp.gtp.gtpprime.backend.cgf.GTPPCGFManagerProperty;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPGatewayProperty;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPRequestHandlerProperty;
import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;
import cmg.util.tcpconnection.DestinationKey;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.gtpprime.backend.profiles.GTPCDRHandlingProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.gtpprime.backend.profiles.GTPGeneralProfile;

import java.util.ArrayList;

/**
 * Class holds all input property
 * 
 */
public class GTPBackendProperty {

    /**
     * GTP version
     */
    private int versionChosen;

    /**
     * Boolean to check whether echo should be enabled
     */
    private boolean isEchoEnabled;

    /**
     * Echo interval
     */
    private int echoInterval;

    /**
     * Transport protocol UDP/TCP
     */
    private ProtocolType transportProtocol;

    /**
     * Port to listen for request
     */
    private int receiverPort;

    /**
     * Configured N3 requests value
     */
    private int n3Requests;

    /**
     * Resend time factor
     */
    private int resendFactor;

    /**
     * Configured T3 response time
     */
    private int t3Time;

    /**
     * Socket timeout
     */
    private int socketTimeout;
    
    /**
     * Node alive enabled
     */
    private boolean isNodeAliveEnabled;

    /**
     * Number of times data transfer should be retried
     */
    private int dataTransferRetries;

    /**
     * Matrix property containing CGF list
     */
    private Object[][] connectionPoolMatrix;

    /**
     * General profile for GTP
     */
    private final GTPGeneralProfile gtpGeneralProfile;

    /**
     * CDR handling profile for GTP
     */
    private final GTPCDRHandlingProfile gtpCDRHandlingProfile;

    /**
     * Contains list of configured CGF nodes
     */
    private ArrayList<CGFProperty> cgfNodes;

    /**
     * Contains tcp connection retry time
     */
    private int tcpRetryTime;

    /**
     * Contains activity name
     */
    private final String activityName;

    /**
     * Block size
     */
    private int blockSize;

    /**
     * Time Interval
     */
    private int timeSliceInterval;
    
    /**
     * Whether duplicate data transfer requests are supported.
     */
    private boolean isDuplicateRequestSupported;

    /**
     * All fields are filled by initialize() from the two profiles, so both must be non-null. A
     * malformed numeric value fails construction with a NumberFormatException.
     */
    public GTPBackendProperty(final GTPGeneralProfile config, final GTPCDRHandlingProfile cgfconfig,
            final String activityName) {
        this.gtpGeneralProfile = config;
        this.gtpCDRHandlingProfile = cgfconfig;
        this.activityName = activityName;
        initialize();
    }

    public int getVersionChosen() {
        return versionChosen;
    }

    public boolean isEchoEnabled() {
        return isEchoEnabled;
    }

    public int getEchoInterval() {
        return echoInterval;
    }

    public ProtocolType getTransportProtocol() {
        return transportProtocol;
    }

    public int getReceiverPort() {
        return receiverPort;
    }

    public int getN3Requests() {
        return n3Requests;
    }

    public int getResendFactor() {
        return resendFactor;
    }

    public int getTcpRetryTime() {
        return tcpRetryTime;
    }

    public int getT3Time() {
        return t3Time;
    }

    public boolean isNodeAliveEnabled() {
        return this.isNodeAliveEnabled;
    }

    public Object[][] getConnectionPoolMatrix() {
        return connectionPoolMatrix;
    }

    /**
     * The internal list is returned as is, so changes made by callers alter this object's node
     * list.
     */
    public ArrayList<CGFProperty> getCgfNodes() {
        return cgfNodes;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getDataTransferRetries() {
        return dataTransferRetries;
    }

    /**
     * This method assigns all input values from the configured profiles.
     */
    private void initialize() {
        this.versionChosen = Integer.parseInt(gtpGeneralProfile.gtpVersion.getValueAsString());
        final String transport = gtpGeneralProfile.transportProtocol.getValueAsString();
        this.tcpRetryTime = Integer.valueOf(gtpGeneralProfile.tcpConnectionRetryTime.getValueAsString());
        this.timeSliceInterval = gtpCDRHandlingProfile.maxTimeInMemory.getIntValue();
        // The value is scaled by 1000, as are the TCP retry time, request timeout and echo
        // interval, so a configured 30 becomes 30000.
        this.timeSliceInterval = this.timeSliceInterval * 1000;
        this.blockSize = gtpCDRHandlingProfile.maxCDRsInMemory.getIntValue();
        this.tcpRetryTime = this.tcpRetryTime * 1000;
        this.isNodeAliveEnabled = gtpGeneralProfile.nodeAlive.getBooleanValue();
        this.receiverPort = gtpGeneralProfile.listenerPort.getIntValue();
        this.socketTimeout = gtpGeneralProfile.requestTimeout.getIntValue();
        this.isDuplicateRequestSupported = gtpGeneralProfile.dataTransferDuplicateSupport.getBooleanValue();
        this.socketTimeout = this.socketTimeout * 1000;
        this.dataTransferRetries = gtpGeneralProfile.dataTransferRetry.getIntValue();
        // Only the exact, case-sensitive text "UDP" selects UDP; any other value, including "udp",
        // falls back to TCP. Under TCP the echo flag stays false, and its interval, N3, T3 and
        // resend values stay 0.
        if (transport.equals("UDP")) {
            this.transportProtocol = ProtocolType.UDP;
            this.isEchoEnabled = gtpGeneralProfile.echo.getBooleanValue();
            // N3, T3 and resend factor are read only when echo is on. Otherwise they stay 0 but
            // are still handed to the CGF manager property.
            if (isEchoEnabled) {
                this.echoInterval = gtpGeneralProfile.echoInterval.getIntValue();
                this.echoInterval = this.echoInterval * 1000;
                this.n3Requests = Integer.parseInt(gtpGeneralProfile.n3Requests.getValueAsString());
                this.t3Time = Integer.parseInt(gtpGeneralProfile.t3Response.getValueAsString());
                this.resendFactor = Integer.parseInt(gtpGeneralProfile.resendTimeFactor.getValueAsString());
            }
        } else {
            this.transportProtocol = ProtocolType.TCP;
        }
        this.connectionPoolMatrix = gtpCDRHandlingProfile.cgfList.getMatrixValue();
        // This must run after transportProtocol is set, since populateCGFNodes reads it to decide
        // whether the connection-count column applies.
        this.cgfNodes = populateCGFNodes();
    }

    /**
     * Populates CGF nodes from matrix supplied by GUI.
     * 
     * @return contained CGF nodes
     */
    private ArrayList<CGFProperty> populateCGFNodes() {
        Object[][] cgfData = gtpCDRHandlingProfile.cgfList.getMatrixValue();
        // The field is assigned directly as well as returned, so the caller's assignment stores
        // the same list.
        cgfNodes = new ArrayList<CGFProperty>();
        for (int row = 0; row < cgfData.length; row++) {
            // Rows with a null in any of the first three columns are skipped without notice.
            // Parsed cells must be numeric strings, and a non-String cell fails with a
            // ClassCastException. Under TCP an accepted row also needs a numeric fourth column.
            if (cgfData[row] != null && cgfData[row][0] != null && cgfData[row][1] != null && cgfData[row][2] != null) {
                int priority = Integer.valueOf((String) cgfData[row][0]);
                String hostIp = (String) cgfData[row][1];
                int port = Integer.valueOf((String) cgfData[row][2]);
                // Under UDP the connection count stays 0 and the fourth column is never read.
                int noOfConnection = 0;
                // the number of connections is read for tcp protocol only
                if (transportProtocol.equals(ProtocolType.TCP)) {
                    noOfConnection = Integer.valueOf((String) cgfData[row][3]);
                }
                DestinationKey destinationKey = new DestinationKey(hostIp, port);
                CGFProperty cgfProperty = new CGFProperty(priority, destinationKey, noOfConnection);
                cgfNodes.add(cgfProperty);
            }
        }
        return cgfNodes;
    }

    /**
     * This method returns value object of GTPP PCGF manager property.
     * 
     * @return valueobject of GTPP PCGF manager property.
     */
    public GTPPCGFManagerProperty getGTPPCGFManagerProperty() {
        // This is built fresh on each call from the current field values. Block size and time
        // slice interval are not part of it, so the setters do not affect it.
        GTPPCGFManagerProperty gtppcgfManagerProperty = new GTPPCGFManagerProperty(activityName, versionChosen,
                isEchoEnabled, isNodeAliveEnabled, echoInterval, receiverPort, resendFactor, n3Requests, t3Time,
                cgfNodes, transportProtocol, socketTimeout, tcpRetryTime);
        return gtppcgfManagerProperty;
    }

    /**
     * This method returns value object of GTPP gateway property.
     * 
     * @return valueobject of GTPP gateway property.
     */
    public GTPPGatewayProperty getGTPPGatewayProperty() {
        GTPPGatewayProperty gtppGatewayProperty = new GTPPGatewayProperty(activityName, versionChosen,
                isNodeAliveEnabled, isEchoEnabled, dataTransferRetries, transportProtocol, isDuplicateRequestSupported);
        return gtppGatewayProperty;
    }

    /**
     * This method returns value object of GTPP request handler property.
     * 
     * @return gTPPRequestHandlerProperty value object of GTPP request handler property.
     */
    public GTPPRequestHandlerProperty getGTPPRequestHandlerProperty() {
        GTPPRequestHandlerProperty property = new GTPPRequestHandlerProperty(activityName, transportProtocol,
                receiverPort, versionChosen, socketTimeout);
        return property;
    }

    /**
     * Getter for block size
     * 
     * @return - the block size
     */
    public int getBlockSize() {
        return blockSize;
    }

    /**
     * Setter for block size
     * 
     * @param blockSize
     */
    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * Getter for time interval
     * 
     * @return - time interval
     */
    public int getTimeSliceInterval() {
        return timeSliceInterval;
    }

    /**
     * Setter for time interval
     * 
     * @param timeSliceInterval
     *            - time interval
     */
    public void setTimeSliceInterval(int timeSliceInterval) {
        // The value is stored as given, with no scaling by 1000, unlike the value set in
        // initialize().
        this.timeSliceInterval = timeSliceInterval;
    }
}
