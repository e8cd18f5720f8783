/*
 * Runs as the sending thread of one SpbpConnectionWrapper, taking byte arrays from its send queue
 * and writing each to the socket. The connection is read once when the thread starts, so
 * createConnection must have run before start. A failed send stops the loop and, when the wrapper
 * has a session id, asks its handler to end and reset that session.
 */
package cmg.stdapp.spbp.frontend.transport;

import cmg.util.socket.TcpConnection;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class SpbpMessageSender extends Thread {

    /**
     * Cleared by close; the loop checks it after each poll.
     */
    private boolean isRunning = true;
    private SpbpConnectionWrapper connWrapper;
    private Logger communicationLogger;

    public SpbpMessageSender(SpbpConnectionWrapper conWrapper, Logger communicationLogger) {
        connWrapper = conWrapper;
        this.communicationLogger = communicationLogger;
    }

    public void run() {
        byte[] spbpMessage = null;

        TcpConnection connection = connWrapper.getConnectionObject();

        while (isRunning) {
            try {
                // The 200 ms timeout lets the loop notice close() within about that time, even
                // when the queue stays empty and no interrupt arrives.
                spbpMessage = connWrapper.getSendQueue().poll(200, TimeUnit.MILLISECONDS);
                if (spbpMessage != null) {
                    connection.sendMessage(spbpMessage);
                }
                spbpMessage = null;

            } catch (IOException e) {
                communicationLogger.fine("Interrupted when sending message from send queue for SMSC with IP Address = " + connWrapper.getHostUrl() + " and port = " + connWrapper.getHostPort()
                        + " Session Id : " + connWrapper.getSessionId());
                close();
                if (connWrapper.getSessionId() != null) {
                    connWrapper.getHandler().addTerminateSessionRequest(connWrapper.getSessionId());
                    connWrapper.getHandler().addResetSession(connWrapper.getSessionId(), connWrapper.getHostUrl(), connWrapper.getHostPort());
                }
            } catch (Exception e) {
                communicationLogger.fine("Interrupted when sending message from send queue. Message dropped. for smsc with IP Address = " + connWrapper.getHostUrl() + " and port = "
                        + connWrapper.getHostPort() + " Session Id : " + connWrapper.getSessionId());
                close();
                if (connWrapper.getSessionId() != null) {
                    connWrapper.getHandler().addTerminateSessionRequest(connWrapper.getSessionId());
                    connWrapper.getHandler().addResetSession(connWrapper.getSessionId(), connWrapper.getHostUrl(), connWrapper.getHostPort());
                }
            }
        }
    }

    public void close() {
        isRunning = false;
    }
}
