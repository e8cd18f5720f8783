package cmg.stdapp.smpp.smppBackEnd;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import ie.ncl.sms.smpp.ConnectionError;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ConnectionErrorHandler is used by the SMPP.as the event of a connection
 * failure
 */
public class ConnectionErrorHandler implements ConnectionError {

    /**
     * Null until setSmpp is called; an error reported before that throws NullPointerException.
     */
    private SmppBackend smpp = null;

    private Logger myCommunicationLogger;

    void setSmpp(SmppBackend smpp, Logger communicationLogger) {
        this.smpp = smpp;
        this.myCommunicationLogger = communicationLogger;
    }

    public void connectionError(Exception ex) {
        // this is called because there has been a connection failure

        if (ex != null) {

            // Both loss and restoration arrive through this callback, and the message text is the
            // only thing that tells them apart. A null message is treated as a loss.
            if (ex.getMessage() == null || ex.getMessage().indexOf("successfully") == -1) {
                // Raises the connection-lost alarm, which the CEASE notification below or in
                // ConnectionThread clears.
                Services.notify(smpp.getName(), NotificationId
                    .getNotificationId("SMPP_BACK_CONN_LOST"),
                    "", smpp.getTriggerIdentifer());

                if (myCommunicationLogger.isLoggable(Level.FINER))
                    myCommunicationLogger.finer(ex.getMessage());
            } else {
                // a message containing "successfully" signals that the
                // connection was restored
                Services
                    .notify(
                        smpp.getName(),
                        NotificationId
                            .getNotificationId("SMPP_BACK_CONN_LOST_CEASE"),
                        "Communication to SMSC ceased", smpp
                            .getTriggerIdentifer());

                if (myCommunicationLogger.isLoggable(Level.FINER))
                    myCommunicationLogger.finer(ex.getMessage());
            }
        }
    }

}
