/*
 * Opens UDP DNS clients on port 53 for a primary host and an optional secondary host, and supplies
 * live checkers that probe a client by sending one query and waiting for a reply. The constructor
 * tries both hosts before it reports anything, merges their errors into one IOException, and
 * closes whatever did open before throwing it. Each checker reports back through the matching
 * client setter and the inherited failedBack methods.
 */
package cmg.stdapp.lookups.af.fsc;

import cmg.stdapp.lookups.af.client.AFClient;

import com.ericsson.charging.auv.accountadminext.communicationid.util.Identifier;
import com.ericsson.fsc.jdns.client.Client;
import com.ericsson.fsc.jdns.client.UDPClient;
import com.ericsson.fsc.jdns.client.UDPMessageChannel;
import com.ericsson.fsc.jdns.common.MessageChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UDP_AFClient extends FSC_AFClient {
	
	private Client thePrimaryClient;

	private Client theSecondaryClient;

	public UDP_AFClient(String aPrimaryURL, String aSecondaryURL, int aTimeOut, int theRetries, Logger aLogger) throws IOException {
		super(aLogger);
		IOException _e = null;
		try {
			thePrimaryClient = new UDPClient(new UDPMessageChannel(aTimeOut), new InetSocketAddress(aPrimaryURL, 53));
		}
		catch (IOException e) {
			// The primary failure is held rather than thrown, so the secondary is still tried.
			_e = new IOException("Primary URL: " + aPrimaryURL + " does not work, switching to secondary: " + aSecondaryURL, e);
		}

		if (aSecondaryURL != null) {
			try {
				theSecondaryClient = new UDPClient(new UDPMessageChannel(aTimeOut), new InetSocketAddress(aSecondaryURL, 53));
			}
			catch (IOException e) {				
				String _msg = "";
				if (_e != null)
					_msg = _e.getMessage() + "\n";
				// The primary message is prefixed, so a single exception names both failing hosts.
				_e = new IOException(_msg + "Secondary URL: " + aSecondaryURL + " does not work.", e);
			}
		}//if
		else
			if (aLogger.isLoggable(Level.WARNING))
				aLogger.log(Level.WARNING, "Account Finder Lookup: No secondary client is active.");

		retries = theRetries;

		// On any failure both clients are closed, even one that opened, so the caller never
		// receives a partly built instance.
		if (_e != null) {
			try {
				if (thePrimaryClient != null)
					((UDPClient) thePrimaryClient).close();
				if (theSecondaryClient != null)
					((UDPClient) theSecondaryClient).close();
			} catch (IOException ignored) {
			}
			throw _e;
		}
	}

	public void cleanup() throws IOException {
                super.cleanup();
                IOException _e = null;
		if (thePrimaryClient != null) {
		   try {
                     ((UDPClient) thePrimaryClient).close();
                   } catch (IOException ioe) {
                         _e = ioe;
                   } finally {
                          // Closing the secondary sits in finally, so it is still attempted when
                          // closing the primary throws. The primary's error is rethrown
                          // afterwards.
                          if (theSecondaryClient != null) {
                             ((UDPClient) theSecondaryClient).close();
                          }
                   } 
                }
                 if (_e != null) {
                    throw _e;
                 }
	}

	public Client getPrimaryClient() {
		return thePrimaryClient;
	}

	public Client getSecondaryClient() {
		return theSecondaryClient;
	}

	public void setPrimaryClient(Client aClient) {
		thePrimaryClient = aClient;
	}

	public void setSecondaryClient(Client aClient) {
		theSecondaryClient = aClient;
	}

        /**
         * Inner-class checkers are returned, so their callbacks update this instance's client
         * fields and alarm state.
         */
        protected LiveChecker getSecondaryChecker(Client aClient) {
                return new LiveCheckerSecondary(aClient);
        }


        protected LiveChecker getPrimaryChecker(Client aClient) {
                return new LiveCheckerPrimary(aClient);
        }

	private abstract class LiveCheckerResponding extends LiveChecker {

                protected LiveCheckerResponding(Client aClient) {
                        super(aClient);
                }

		/**
		 * A null client counts as not responding. A receive failure, such as a timeout from the
		 * channel, yields false, while a send failure propagates. The channel is closed on every
		 * path.
		 */
		public boolean isResponding() throws IOException, AFClient.AFException {
			if (client == null)
				return false;
			MessageChannel _channel = client.open();
			try {
				_channel.send(prepareQuery("66666666", getRequestId(), Identifier.Msisdn));
				try {
					_channel.receive(ByteBuffer.allocate(1024));
				} catch (IOException e) {
					return false;
				}
			}finally {
				_channel.close();
			}
			return true;
		}

		/**
		 * Each checker has its own counter, created lazily on first use.
		 */
		private AtomicInteger mySequenceNo;

		private short getRequestId() {
			if (mySequenceNo == null)
				mySequenceNo = new AtomicInteger(0);

			// Resetting at 0x7FFE keeps the ids positive as shorts. For example, 0x7FFD increments
			// to 0x7FFE, and the next call resets the counter and returns 1.
			mySequenceNo.compareAndSet(0x7FFE, 0);

			return ((short) mySequenceNo.incrementAndGet());
		}
	}
	private class LiveCheckerPrimary extends LiveCheckerResponding {
                protected LiveCheckerPrimary(Client aClient) {
                        super(aClient);
                }

		/**
		 * Routes a replacement client into the primary slot; the secondary checker targets the
		 * secondary slot.
		 */
		protected void setClient(Client aClient) {
			UDP_AFClient.this.setPrimaryClient(aClient);
		}

		protected void clearAlarm() {
			UDP_AFClient.this.failedBack();
		}
	}

	private class LiveCheckerSecondary extends LiveCheckerResponding {
                protected LiveCheckerSecondary(Client aClient) {
                        super(aClient);
                }

		protected void setClient(Client aClient) {
			UDP_AFClient.this.setSecondaryClient(aClient);
		}

		protected void clearAlarm() {
			UDP_AFClient.this.failedBackSecondary();
		}
	}
}
