package cmg.stdapp.smpp.smppBackEnd;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import ie.ncl.net.socks.SocksException;
import ie.ncl.sms.smpp.Address;
import ie.ncl.sms.smpp.Binding;
import ie.ncl.sms.smpp.SMSException;
import ie.ncl.sms.smpp.Smpp;
import ie.ncl.util.bin.LicenseDB;
import ie.ncl.util.bin.LicenseException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates, configures and binds the SMPP link, retrying every 5 seconds until a link is bound or
 * stopRunning is called.
 */
public class ConnectionThread implements Runnable {

	private SmppBackend smppBE;
	/**
	 * Cleared by stopRunning and checked only at the top of each retry, so a stop takes effect
	 * after the current attempt and pause.
	 */
	private volatile boolean shouldRun;

	/**
	 * Version passed to the license lookup in initializeSMPP.
	 */
	private static final String mSMPPVersion = "3.4";
	private Logger myCommunicationLogger;

	public ConnectionThread(SmppBackend smppBackend, Logger communicationLogger) {
		this.smppBE = smppBackend;
		this.myCommunicationLogger = communicationLogger;
		this.shouldRun = true;
	}

	public void stopRunning() {
		this.shouldRun = false;
	}

	public void run() {
		// this is going to run constantly and
		// make sure that the SMPP always knows it has a connection
		// If it does not have a connection, it will try to connect.

		Smpp smpp = this.smppBE.getSmpp();
		// Limits the lost-connection alarm and severe log to one per run of failures; it is reset
		// on success.
		boolean connectionErrorFlag = false;

		// The loop runs only while no link exists. If the backend already holds one it never runs,
		// and after a successful bind further reconnection is left to the library settings below.
		while (true && this.shouldRun && smpp == null) {

			// loop
			// reconnecting when the connection fails

			boolean bound = false;
			try {
				// to create SMPP link
				smpp = new Smpp(this.smppBE.getHost(), this.smppBE.getPort());
				smpp.setConnectionErrorTarget(smppBE.getConnectionErrorHandler());
				smpp.setLinkAliveIfAnyDataReceived(true);
				// Settings are in seconds and the library takes milliseconds, so 30 becomes 30000.
				smpp.setSmscResponseTimeout(smppBE.getSmscResponseTimeout() * 1000);
				smpp.setAutomaticLinkCheck(smppBE.getAutomaticLinkCheckTimeout() * 1000);
				
				// Retries are effectively unlimited, and the timer gets the same
				// seconds-to-milliseconds conversion.
				smpp.RECONNECT_TIMER = smppBE.getSmscReconnectionTimer() * 1000;
				smpp.RECONNECT_RETRY_ATTEMPTS = Integer.MAX_VALUE;
				
				smpp.setReconnectOnDisconnect(true);
				smpp.setMaximumNumberOfRetries(smppBE.getMaximumNumberOfRetries());
				smpp.setUnackedQueueSize(smppBE.getUnackedQueueSize());
        
				smpp.setMessageIdReturned(false);    
				// to bind SMPP link
				Binding bind;
				String srcAddress = this.smppBE.getSourceNumber();
				// An empty source number is replaced by "*" in the bind address.
				if ("".equals(srcAddress)) {
					srcAddress = "*";
				}

				bind = new Binding(this.smppBE.getSysId(),
					this.smppBE.getSysType(),
					this.smppBE.getPassword(),
					new Address(this.smppBE.getTonCode(), this.smppBE
						.getNpiCode(), srcAddress), this.smppBE.getRecieverHandler());
				
				// 0 = transmitter, 2 = transceiver
				if (this.smppBE.getBindMode().equals("Transmitter")) {				
					bind.setBindMode(0);
				}
				else {
					// Any mode other than "Transmitter" binds as transceiver; a null mode throws
					// NullPointerException above.
					bind.setBindMode(2);
				}

				smpp.bind(this.smppBE.getBindResponse(), bind);
				bound = true;
			} catch (UnknownHostException uE) {
				// If UnknownHostException then can't bind to SMSC.
				if (!connectionErrorFlag) {
                    Services
                        .notify(
                            this.smppBE.getName(),
                            NotificationId
                                .getNotificationId("SMPP_BACK_CONN_LOST"),
                            "", this.smppBE.getTriggerIdentifer());

					// log the problem
					myCommunicationLogger.severe("UnknownHostException while binding to SMSC: " + uE.getMessage());
				}

				// Set after the first report so repeated failures do not raise the alarm again.
				connectionErrorFlag = true;
			} catch (IOException ioE) {
				if (!connectionErrorFlag) {
					// alarm
                    Services
                        .notify(
                            this.smppBE.getName(),
                            NotificationId
                                .getNotificationId("SMPP_BACK_CONN_LOST"),
                            "", this.smppBE.getTriggerIdentifer());

					// log the problem
					myCommunicationLogger.severe("IOException while binding to SMSC: " + ioE.getMessage()
							+ " Reason:" + ioE);
				}

				connectionErrorFlag = true;
			} catch (SMSException smsE) {
				if (!connectionErrorFlag) {
					// alarm
                    Services
                        .notify(
                            this.smppBE.getName(),
                            NotificationId
                                .getNotificationId("SMPP_BACK_CONN_LOST"),
                            "", this.smppBE.getTriggerIdentifer());

					// log the problem
					myCommunicationLogger.severe("SMSException while binding to SMSC: " + smsE.getMessage()
							+ " Reason:" + smsE);
				}

				connectionErrorFlag = true;

			} catch (SocksException socksE) {
				if (!connectionErrorFlag) {
					// alarm
                    Services
                        .notify(
                            this.smppBE.getName(),
                            NotificationId
                                .getNotificationId("SMPP_BACK_CONN_LOST"),
                            "", this.smppBE.getTriggerIdentifer());

					// log the problem
					myCommunicationLogger.severe("SocksException while binding to SMSC: " + socksE.getMessage()
							+ " Reason:" + socksE);
				}

				connectionErrorFlag = true;
			} catch (Exception e) {
				if (!connectionErrorFlag) {
					// alarm
                    Services
                        .notify(
                            this.smppBE.getName(),
                            NotificationId
                                .getNotificationId("SMPP_BACK_CONN_LOST"),
                            "", this.smppBE.getTriggerIdentifer());

					// log the problem
					myCommunicationLogger.severe("Exception while binding to SMSC: " + e.getMessage() + " Reason:"
							+ e);
				}

				connectionErrorFlag = true;
			}
			// if bind has occurred
			if (bound) {
				// alarm cease
                Services
                    .notify(
                        this.smppBE.getName(),
                        NotificationId
                            .getNotificationId("SMPP_BACK_CONN_LOST_CEASE"),
                        "Communication to SMSC ceased", this.smppBE
                            .getTriggerIdentifer());

				if (myCommunicationLogger.isLoggable(Level.FINER))
					this.myCommunicationLogger.finer("Reconnected successfully to host : " + this.smppBE.getHost());
				// Re-arms the alarm for the next run of failures.
				connectionErrorFlag = false;
				
				// Hands the link to the backend; the non-null smpp then ends the loop and the
				// thread.
				this.smppBE.setSmpp(smpp);				
			}

			else {
				if (smpp != null) {
					// the link whose bind failed is shut down, so that it does not reconnect by itself
					smpp.shutdown();
				}
				smpp = null;
				// Uses wait instead of Thread.sleep, so another thread holding this object's
				// monitor can end the pause early with notify.
				sleep(5000); // wait before retrying the connection
			}
			// loop
		}// finish connection attempt
	}

	/**
	 * Throws LicenseException when the SMPP 3.4 license lookup fails, folding the original
	 * exception's text into the new message.
	 */
	public void initializeSMPP() throws LicenseException {
		try {
			LicenseDB.getLicense("SMPP", mSMPPVersion);
		} catch (LicenseException licenseexception) {
			// throwing an exception
			throw new LicenseException("License key for SMPP 3.4 - "
				+ licenseexception);
		}
	}

	/**
	 * This method should cause the current thread to wait until the time parameter
	 * has elapsed. When time has elapsed the current thread will be able to 
	 * obtain a lock on this thread. This will not occur if another thread,
	 * such as the connection thread modifies this thread, synchronizes on this 
	 * object and notifies it.
	 * 
	 * If there is no thread synchronization this method works the same as the 
	 * ordinary Thread.sleep() method.
	 * 
	 * @param time timeout parameter
	 */
	private void sleep(long time) {
		// sleep for X seconds then try to reconnect
		try {
			// wait requires this object's monitor; without the synchronized block it throws
			// IllegalMonitorStateException.
			synchronized (this){
				wait(time);
			}
		} catch (InterruptedException e) {
			// The interrupt is logged, the interrupt status is restored and the loop stops.
			myCommunicationLogger.severe("Got an InterruptedException, was in sleep in ConnectionThread.");
			Thread.currentThread().interrupt();
			this.shouldRun = false;
		}
	}
}
