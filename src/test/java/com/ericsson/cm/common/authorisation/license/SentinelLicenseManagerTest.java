/*
 * Tests the license manager's socket client on the loopback address. Each test sets the server
 * port through the system property cmg.licenseserver.port, and clearPort removes it after every
 * test. One test points at a port that has just been freed, so the connection fails. The other
 * runs a one-shot server thread that records the request line and answers "2".
 */
package com.ericsson.cm.common.authorisation.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SentinelLicenseManagerTest {

	private final SentinelLicenseManager myManager = new SentinelLicenseManager(InetAddress.getLoopbackAddress().getHostAddress());

	@After
	public void clearPort() {
		System.clearProperty("cmg.licenseserver.port");
	}

	@Test
	public void aServerThatCannotBeReachedCountsAsNotContactable() throws Exception {
		// Binding port 0 takes any free port; closing the socket at once leaves a known port with
		// nothing listening, for which requestLicense must return 3.
		ServerSocket theClosed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("cmg.licenseserver.port", String.valueOf(theClosed.getLocalPort()));
		theClosed.close();

		assertEquals(3, myManager.requestLicense("1236", "1.0"));
	}

	@Test
	public void aRefusalIsPassedOnWithNoLicenceInfo() throws Exception {
		final ServerSocket theServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final List<String> theRequests = new ArrayList<String>();
		Thread theRefuser = new Thread() {
			public void run() {
				try {
					Socket theSocket = theServer.accept();
					// Only one line is read, so the request must end in a newline; it must read
					// "INFO FAT1023 R1".
					theRequests.add(new BufferedReader(new InputStreamReader(theSocket.getInputStream(), StandardCharsets.UTF_8)).readLine());
					OutputStream theOut = theSocket.getOutputStream();
					theOut.write("2\n".getBytes(StandardCharsets.UTF_8));
					theOut.flush();
					theSocket.close();
				} catch (Exception e) {
					// the test fails on the missing answer
				}
			}
		};
		theRefuser.start();
		System.setProperty("cmg.licenseserver.port", String.valueOf(theServer.getLocalPort()));
		List<LMFeatureInfo> theInfo = new ArrayList<LMFeatureInfo>();

		assertEquals(2, myManager.getFeatureInfo("FAT1023", "R1", theInfo));
		// Joining the server thread before reading theRequests makes sure its add has finished.
		theRefuser.join(5000);
		theServer.close();

		assertEquals("INFO FAT1023 R1", theRequests.get(0));
		// The server's answer 2 is returned as is, and theInfo stays empty.
		assertTrue(theInfo.isEmpty());
	}
}
