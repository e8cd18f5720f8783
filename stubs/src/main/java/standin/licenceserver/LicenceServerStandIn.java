/*
 * Stand-in for the outside licence server that SentinelLicenseManager asks (one line of text each
 * way: "REQUEST|RELEASE|INFO feature version" answered by a result code). It always refuses:
 * every request is answered with code 2, "No license for the feature", and no licence is handed
 * out. Start: bin/run standin.licenceserver.LicenceServerStandIn [port] (default 9093, the default
 * of cmg.licenseserver.port); it listens on the loopback address only.
 */
package standin.licenceserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class LicenceServerStandIn {

	/** The code of a refusal: no licence for the feature. */
	static final int NO_LICENSE = 2;

	private LicenceServerStandIn() {
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9093;
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Licence server stand-in listening on " + server.getLocalSocketAddress()
					+ "; every request is refused");
			while (true) {
				try (Socket client = server.accept()) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
					String request = in.readLine();
					Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
					out.write(NO_LICENSE + "\n");
					out.flush();
					System.out.println("Refused: " + request);
				} catch (IOException e) {
					System.out.println("Connection failed: " + e.getMessage());
				}
			}
		}
	}
}
