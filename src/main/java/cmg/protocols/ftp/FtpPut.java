package cmg.protocols.ftp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;

/**
 * This class implements transmission of a file to a (remote) file system and is
 * basicly a refinement of FileHandler.
 * 
 * @see FileHandler
 */
public class FtpPut extends FileHandler {

	/**
	 * Constructor
	 * 
	 * @param client
	 *            the client to execute the put operation on.
	 * @param localFile
	 *            the local file to put.
	 * @param remoteName
	 *            the (remotely valid) name for the file to be stored in.
	 * @param append
	 *            true if the existing file should be appended (remotely),
	 *            otherwise - false
	 */
	public FtpPut(Client client, File localFile, String remoteName,
			boolean append) {
		// The command line is built once here: "APPE name" adds to an existing remote file, and
		// "STOR name" creates or replaces it.
		super(client, localFile, remoteName, (append ? "APPE " : "STOR ")
				+ remoteName);
	}
	
	/**
	 * Constructor. The local file name is used as the designated
	 * name of the file at the (remote) file system.
	 * 
	 * @param client
	 *            the client to execute the put operation on.
	 * @param localFile
	 *            the local file to put.
	 * @param append
	 *            true if the existing file should be appended (remotely),
	 *            otherwise - false
	 */
	public FtpPut(Client client, File localFile, boolean append) {
		// Only the last path element of the local file is used, so the remote name carries no
		// local directories.
		this(client, localFile, localFile.getName(), append);
	}

	/**
	 * Prepare the put (or append) operation
	 * 
	 * @throws IOException
	 * @throws FtpException
	 */
	public void ftpInitialize() throws IOException, FtpException {

		ra = new RandomAccessFile(localFile, "r");

		// On restart, the remote size says how much has already arrived. The local file is skipped
		// to that offset, the server is told to resume there, and nrBytes starts from it. For
		// example, a remote size of 4096 means seek 4096 and send "REST 4096".
		if (restart) {
			nrBytes = client.size(remoteName);
			ra.seek(nrBytes);
			client.command("REST " + nrBytes);
		}
	}

	/**
	 * Undertake the put (or append) operation.
	 * 
	 * @throws IOException
	 */
	public void ftpExecute() throws IOException {

		OutputStream os = null;

		try {

			os = socket.getOutputStream();

			try {
				// 'A' is the ASCII type and gets line-ending conversion. Any other type is copied
				// byte for byte.
				if (client.getType() == 'A') {
					asciiPut(os);
				} else {
					binaryPut(os);
				}

			} catch (SocketException soex) {
				/*
				 * If we aborted the FTP transfer the socket might have been
				 * closed by the client in a hard manner.
				 */
				if (!aborted) {
					throw soex;
				}
			}

			// After an abort the socket is left untouched, since the client may already have
			// closed it.
			if (!aborted) {
				socket.close();
				socket = null;
			}

		} finally {

			if (os != null) {
				os.close();
			}

			if (ra != null) {
				ra.close();
			}
		}
	}

	public void closeFileStream() throws IOException {
		if (ra != null) {
			ra.close();
		}
	}

	/**
	 * Finalize and release the put (or append) operation
	 * 
	 * @throws IOException
	 * @throws FtpException
	 */
	public void ftpFinalize() throws IOException, FtpException {}

	public void binaryPut(OutputStream os) throws IOException {

		byte[] buffer = new byte[client.getBufferSize()];
		int count;

		// Reading stops only when read returns -1 at end of file.
		while ((count = ra.read(buffer)) > -1) {
			os.write(buffer, 0, count);
			nrBytes += count;
		}
	}

	public void asciiPut(OutputStream os) throws IOException {
		BufferedOutputStream bos = null;
		try {

			bos = new BufferedOutputStream(os);

			// Every LF goes out as CRLF and every CR is dropped, so "a\r\nb" is sent as "a" CRLF
			// "b". nrBytes counts the bytes sent, not the bytes read.
			for (int ch = ra.read(); ch != -1; ch = ra.read()) {

				switch (ch) {
				case '\n':
					bos.write(FtpItems.CRLF);
					nrBytes += 2;
					break;
				case '\r':
					break;
				default:
					bos.write(ch);
					++nrBytes;
					break;
				}
			}
		} finally {

			if (bos != null) {
				bos.close();
			}
		}
	}
}
