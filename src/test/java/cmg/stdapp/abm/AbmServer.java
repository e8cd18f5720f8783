package cmg.stdapp.abm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ABM server of the tests on this machine: answers each length-prefixed request with the
 * balance of its party in the answer's EP data, and closes the connection after the number of
 * answers given, so that the client has to connect again.
 */
public class AbmServer extends Thread {
	public final ServerSocket socket;
	private final int answersPerConnection;

	public AbmServer(int answersPerConnection) throws IOException {
		super("ABM server");
		this.answersPerConnection = answersPerConnection;
		socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				try (Socket client = socket.accept()) {
					DataInputStream in = new DataInputStream(client.getInputStream());
					OutputStream out = client.getOutputStream();
					for (int i = 0; i < answersPerConnection; i++) {
						byte[] request = new byte[in.readUnsignedShort()];
						in.readFully(request);
						String text = new String(request, "ISO-8859-1");
						Matcher tid = Pattern.compile("<TID>(.*)</TID>").matcher(text);
						Matcher party = Pattern.compile("PA=([^;\"]*)").matcher(text);
						tid.find();
						party.find();
						String answer = "<ABM><MSG_TYPE>QUERY</MSG_TYPE><TID>" + tid.group(1) + "</TID><EP>PA=" + party.group(1)
								+ ";BALANCE=100</EP></ABM>";
						// one write for the whole frame, as the clients read the length with the message
						out.write(("\0" + (char) answer.length() + answer).getBytes("ISO-8859-1"));
					}
				}
			}
		} catch (IOException e) {
			// the server socket was closed
		}
	}
}
