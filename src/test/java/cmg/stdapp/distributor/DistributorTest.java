/*
 * Builds a one-system Scheduled File Distributor job from ini text that closes files at two
 * records, names them CDR_ plus an index, and writes keys a and b as comma-separated lines. Each
 * test supplies the disk folder, or the FTP profile body for an FTP or SFTP server that it starts
 * on 127.0.0.1. delivered() sends two events and polls the target folder for CDR_000001. The retry
 * tests stop and restart the FTP server at the same port around the sends. Other tests check BER
 * encoding from an ASN.1 file and the Compress helpers. The job and servers sit in fields so that
 * the @After method stops whichever the test started.
 */
package cmg.stdapp.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.services.Activity;
import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.CommonDistributorProfile;
import com.ericsson.cm.common.util.ByteEncoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;

/**
 * A scheduled file distributor job: the map events it gets are written as ASCII lines to files
 * that are closed by their record count and delivered to a local folder.
 */
public class DistributorTest {

	/**
	 * Set by job(...) and stopped after each test; it stays null in the tests that use only
	 * Compress.
	 */
	private JobRun job;

	/**
	 * Each call makes a new temporary folder; the name is only its prefix.
	 */
	private File folder(String name) throws Exception {
		return Files.createTempDirectory(name).toFile();
	}

	/** The job, with the settings of the distributor and its FTP profile */
	private JobRun job(String common, String ftp) throws Exception {
		// Two records per file means two sends close a file, and resetting the index makes the
		// first file CDR_000001. The common text lands in the CommonDistributorProfile section and
		// may open further sections, as the BER test does. The ftp text is the body of
		// FtpDistributorProfile and is empty for local delivery.
		job = new JobRun("Files", "[OVERALL_PROPERTIES]\nname=Files\nsystems=Dist\n[SYSTEM Dist]\ntype=Scheduled File Distributor\n"
				+ "[Dist.CommonDistributorProfile]\nmaxRecordsPerFile=2\nfileName=Fixed=CDR;Separator=_;Index\nresetIndexAtStart=true\n"
				+ "workingDir=" + folder("work") + "\n" + common + "[Dist.DREncoderProfile]\ndelimiter=,\neventList=a;b;\n"
				+ "[Dist.FtpDistributorProfile]\n" + ftp);
		job.config.setProtected(true);
		((Activity) job.activity("Dist")).initialize();
		return job;
	}

	/**
	 * The keys match eventList=a;b; with delimiter "," each event becomes the line "a,b".
	 */
	private void send(String a, String b) throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("a", a);
		parameters.put("b", b);
		job.run("Dist", job.event(parameters));
	}

	private FtpServer ftp;
	private SshServer sftp;

	/** An FTP server on this machine whose user cmg (password pw) writes to the folder */
	private int ftpServer(File home) throws Exception {
		// The port is returned so that a test can restart the server at the same address.
		int port = JobRun.freePort();
		ftp = ftpServer(home, port);
		return port;
	}

	/** An FTP server on this machine at the port whose user cmg (password pw) writes to the folder, started */
	public static FtpServer ftpServer(File home, int port) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("cmg");
		user.setPassword("pw");
		user.setHomeDirectory(home.getPath());
		// Write permission lets the distributor upload files and create the remote folders.
		user.setAuthorities(java.util.Arrays.asList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		// The user is saved into the factory's user manager before the server is created from it.
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/** An SFTP server on this machine whose user cmg (password pw) writes to the folder */
	private int sftpServer(File home) throws Exception {
		// The class path holds an old Bouncy Castle that the SSH server must not use.
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
		sftp = ServerBuilder.builder().signatureFactories(new java.util.ArrayList<>(BuiltinSignatures.VALUES))
				.keyExchangeFactories(NamedFactory.setUpTransformedFactories(false, BuiltinDHFactories.VALUES, ServerBuilder.DH2KEX)).build();
		sftp.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port; getPort after start gives the one bound.
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Only user cmg with password pw is accepted.
		sftp.setPasswordAuthenticator((user, password, session) -> "cmg".equals(user) && "pw".equals(password));
		sftp.setSubsystemFactories(java.util.Collections.singletonList(new SftpSubsystemFactory()));
		// Each session is rooted at home, so the remote folder /in is home/in.
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
		sftp.start();
		return sftp.getPort();
	}

	/**
	 * Each field is checked for null because no test starts all three.
	 */
	@After
	public void stop() throws Exception {
		if (job != null) {
			job.stop();
		}
		if (ftp != null) {
			ftp.stop();
		}
		if (sftp != null) {
			sftp.stop();
		}
	}

	/** Sends two events and gives the file of two lines that arrives in the folder */
	private String delivered(File folder) throws Exception {
		// Two events fill one file of two records, which closes and delivers it.
		send("1", "x");
		send("2", "y");
		File file = new File(folder, "CDR_000001");
		// Waits up to 200 × 100 ms = 20 s for the file to appear.
		for (int i = 0; i < 200 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		// Gives a file that has just appeared time to be written whole before it is read.
		Thread.sleep(200);
		// ISO-8859-1 maps each byte to one char, so the BER test can turn the text back into the
		// exact bytes.
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	@Test
	public void eventsAreWrittenToAFileOfTwoLinesThatIsDeliveredToTheLocalFolder() throws Exception {
		File out = folder("out");
		job("diskDir=Fixed=" + out + "\n", "");
		assertEquals("1,x\n2,y\n", delivered(out));
	}

	@Test
	public void theFileIsDeliveredToAnFtpServer() throws Exception {
		File home = folder("ftp");
		// The absolute /in is relative to the FTP user's home folder.
		job("", "ftpType=FTP\nhost=127.0.0.1\nportNumber=" + ftpServer(home) + "\nloginName=cmg\nloginPassWord=pw\nremoteDir=Fixed=/in\ncreateRemoteDir=true\n");
		assertEquals("1,x\n2,y\n", delivered(new File(home, "in")));
	}

	@Test
	public void aNestedRelativeRemoteFolderIsCreatedOnTheFtpServer() throws Exception {
		File home = folder("ftp");
		// Both levels of the relative in/out must be created under home.
		job("", "ftpType=FTP\nhost=127.0.0.1\nportNumber=" + ftpServer(home) + "\nloginName=cmg\nloginPassWord=pw\nremoteDir=Fixed=in/out\ncreateRemoteDir=true\n");
		assertEquals("1,x\n2,y\n", delivered(new File(home, "in/out")));
	}

	@Test
	public void theFileIsDeliveredToAnSftpServer() throws Exception {
		File home = folder("sftp");
		job("", "ftpType=SFTP\nhost=127.0.0.1\nportNumber=" + sftpServer(home) + "\nloginName=cmg\nloginPassWord=pw\nremoteDir=Fixed=/in\ncreateRemoteDir=true\n");
		assertEquals("1,x\n2,y\n", delivered(new File(home, "in")));
	}

	@Test
	public void aFileThatCannotBeSentIsKeptAndSentWithTheNextOnce() throws Exception {
		File home = folder("ftp");
		int port = ftpServer(home);
		job("", "ftpType=FTP\nhost=127.0.0.1\nportNumber=" + port + "\nloginName=cmg\nloginPassWord=pw\nremoteDir=Fixed=/in\n"
				+ "createRemoteDir=true\nretries=0\nretriesForTransfer=1\nretryIntervalForTransfer=1\n");
		// Stopped after the job starts, so the first transfer of the closed file fails.
		ftp.stop();
		send("1", "x");
		send("2", "y");
		Thread.sleep(3000);
		File in = new File(home, "in");
		// Nothing reached the server while it was down.
		assertEquals(0, in.list().length);
		// The unsent file stays in the working folder under the job name and then the system name.
		assertTrue(new File(job.config.getSystemByName("Dist").getProfile(CommonDistributorProfile.class).workingDir.getValueAsString(),
				"Files/Dist/CDR_000001").exists());
		ftp = ftpServer(home, port);
		// delivered sends two more events, closing CDR_000002; CDR_000001 must be the kept file,
		// delivered together with the new one.
		assertEquals("1,x\n2,y\n", delivered(in));
		assertTrue(new File(in, "CDR_000002").exists());
	}

	@Test
	public void aTransferThatSucceedsOnItsRetryLeavesTheRetryForTheNextFailure() throws Exception {
		File home = folder("ftp");
		int port = ftpServer(home);
		job("", "ftpType=FTP\nhost=127.0.0.1\nportNumber=" + port + "\nloginName=cmg\nloginPassWord=pw\nremoteDir=Fixed=/in\n"
				+ "createRemoteDir=true\nretries=0\nretriesForTransfer=1\nretryIntervalForTransfer=2\n");
		File in = new File(home, "in");
		// The second round checks that the first round's successful retry left a retry for the
		// next failure.
		for (int file = 1; file <= 2; file++) {
			ftp.stop();
			send("1", "x");
			send("2", "y");
			Thread.sleep(500);
			// the transfer has failed once; its retry two seconds on finds the server again
			ftp = ftpServer(home, port);
			// Gives CDR_000001 and then CDR_000002; the name holds only for a single digit.
			File sent = new File(in, "CDR_00000" + file);
			// Waits up to 40 × 100 ms = 4 s, enough for the retry that comes two seconds after the
			// failure.
			for (int i = 0; i < 40 && !sent.exists(); i++) {
				Thread.sleep(100);
			}
			assertTrue(sent.getName(), sent.exists());
		}
	}

	@Test
	public void eventsAreEncodedAsBerRecordsOfTheAssignedAsn1FileWithTheirKeysMappedOrFailTheirTransaction() throws Exception {
		File out = folder("out");
		// The mapper ties ASN.1 field Record.a to key a and Record.b to key b; the tree goes into
		// the profile through ByteEncoding.
		String tree = "<directory name=\"asn\"><file name=\"rec.asn\" type=\"asn1\" assigned=\"true\" module=\"Rec\" structure=\"Record\""
				+ " mapper=\"Record.a=a#Record.b=b\">Rec DEFINITIONS IMPLICIT TAGS ::= BEGIN Record ::= SEQUENCE { a [0] INTEGER, b [1] UTF8String } END"
				+ "</file></directory>";
		job("diskDir=Fixed=" + out + "\nencodingType=BER\n[Dist.ASN1Profile]\ntree=" + ByteEncoding.encodeValueAsString(tree) + "\n", "");
		// { a [0] 1, b [1] "x" } and { a [0] 2, b [1] "y" }
		assertEquals("30068001018101783006800102810179", hex(delivered(out).getBytes("ISO-8859-1")));
		// b is not optional, so a record without it cannot be encoded
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("a", "3");
		// An event with only a, so its b is missing.
		job.run("Dist", job.event(parameters));
		assertEquals(1, job.counter("transactions.failed"));
	}

	@Test
	public void anObjectStreamGivesBackItsVectorButNoObjectOfAnotherLibrary() throws Exception {
		// A String and an Integer, both core Java classes.
		Vector<Object> sent = new Vector<Object>(Arrays.asList("ab", 300));
		assertEquals(sent, Compress.readObject(objectStream(sent)));
		// A Joda-Time date, a class from outside the core Java library.
		sent.add(new LocalDate(2026, 1, 1));
		try {
			Compress.readObject(objectStream(sent));
			fail("read an object of another library");
		} catch (IOException e) {
			// The failure comes as an IOException with this message.
			assertEquals("Could not read object stream", e.getMessage());
		}
	}

	@Test
	public void eachMessageCompressedWithTheConnectionsDeflaterInflatesWhole() throws Exception {
		// One Deflater and one Inflater serve both messages, as they would across a connection.
		// Each compressed message must still inflate to exactly the text that was sent.
		Deflater deflater = new Deflater();
		Inflater inflater = new Inflater();
		for (String sent : new String[] {"1,x\n", "2,y\n"}) {
			assertEquals(sent, new String(Compress.unCompressBytes(inflater, Compress.compressBytes(deflater, sent.getBytes()))));
		}
	}

	/** The stream that Compress.writeObject writes the vector to, to be read back */
	private static ObjectInputStream objectStream(Vector<Object> sent) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Written through Compress.writeObject, the counterpart of the readObject under test.
		Compress.writeObject(out, sent);
		// Flushing pushes the buffered bytes into the array before it is copied.
		out.flush();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			// %02x gives two lowercase digits per byte; a negative byte is taken as unsigned, so
			// -128 gives "80".
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}
}
