/*
 * Runs a CDR Distributor job and checks the bytes of the CDR file it delivers. The job is
 * configured from an inline ini text, and map events are handed to its Cdr activity. Each job test
 * then waits for the file to appear in the output folder, or checks a failure counter. Two further
 * tests call the Compress helpers directly, without a job. The job field holds the running job
 * between a test and the @After method that stops it.
 */
package cmg.stdapp.cdrdistributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cmg.services.Activity;
import cmg.services.JobRun;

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

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;

/**
 * A CDR distributor job: each map event it gets is encoded as an online credit control record,
 * and the records are written to CDR files that are delivered to a local folder.
 */
public class DistributorTest {

	/**
	 * Set only by the tests that start a job, and stopped after every test by stop().
	 */
	private JobRun job;

	@After
	public void stop() {
		// The two Compress tests never create a job, so the field is still null when they finish.
		if (job != null) {
			job.stop();
		}
	}

	@Test
	public void eventsAreEncodedAsRecordsOfAFileThatIsDeliveredToTheLocalFolder() throws Exception {
		File out = Files.createTempDirectory("cdr").toFile();
		// ResetIndexAtStart=true restarts the file index, so the first file delivered can be
		// expected under the fixed name CDR000001, whatever earlier runs left behind.
		job = new JobRun("Cdrs", "[OVERALL_PROPERTIES]\nname=Cdrs\nsystems=Cdr\n[SYSTEM Cdr]\ntype=CDR Distributor\n"
				+ "[Cdr.CommonDistributorProfile]\nworkingDir=" + Files.createTempDirectory("work") + "\nDiskDir=Fixed=" + out
				+ "\nfileName=Fixed=CDR;Index\nmaxIpdrPerBlock=2\nResetIndexAtStart=true\n");
		job.config.setProtected(true);
		((Activity) job.activity("Cdr")).initialize();
		// Two events are sent, and the expected file holds their records one after the other, in
		// the order sent.
		for (String subscriber : new String[] {"ab", "cd"}) {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("OnlineCreditControlRecord_present", "true");
			parameters.put("recordType", "1");
			parameters.put("subscriptionId", subscriber);
			parameters.put("usedUnits", "300");
			job.run("Cdr", job.event(parameters));
		}
		File file = new File(out, "CDR000001");
		// Polls every 100 ms, up to 100 times, so delivery has about ten seconds. The further 200
		// ms pause lets a file that was seen while still being written be complete before it is
		// read.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		// [6] { recordType [0] 1, subscriptionId [1] "ab", usedUnits [5] 300 }, then the same for "cd"
		assertEquals("a60b800101810261628502012c" + "a60b800101810263648502012c", hex(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void aSubscriptionIdIsWrittenAsUtf8() throws Exception {
		File out = Files.createTempDirectory("cdr").toFile();
		job = new JobRun("Cdrs", "[OVERALL_PROPERTIES]\nname=Cdrs\nsystems=Cdr\n[SYSTEM Cdr]\ntype=CDR Distributor\n"
				+ "[Cdr.CommonDistributorProfile]\nworkingDir=" + Files.createTempDirectory("work") + "\nDiskDir=Fixed=" + out
				+ "\nfileName=Fixed=CDR;Index\nmaxIpdrPerBlock=2\nResetIndexAtStart=true\n");
		job.config.setProtected(true);
		((Activity) job.activity("Cdr")).initialize();
		// There is no usedUnits here, so each record carries only recordType and the
		// subscriptionId, which is two bytes for the first subscriber and three for the second.
		for (String subscriber : new String[] {"\u00fc", "\u20ac"}) {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("OnlineCreditControlRecord_present", "true");
			parameters.put("recordType", "1");
			parameters.put("subscriptionId", subscriber);
			job.run("Cdr", job.event(parameters));
		}
		File file = new File(out, "CDR000001");
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		// subscriptionId [1] holds the UTF-8 bytes: c3bc for u-umlaut, e282ac for the euro sign
		assertEquals("a607800101" + "8102c3bc" + "a608800101" + "8103e282ac", hex(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void anEventWithoutARequiredParameterFailsItsTransaction() throws Exception {
		// Without ResetIndexAtStart, and with a file that is never read, only the failure counter
		// is checked.
		job = new JobRun("Cdrs", "[OVERALL_PROPERTIES]\nname=Cdrs\nsystems=Cdr\n[SYSTEM Cdr]\ntype=CDR Distributor\n"
				+ "[Cdr.CommonDistributorProfile]\nworkingDir=" + Files.createTempDirectory("work") + "\nDiskDir=Fixed="
				+ Files.createTempDirectory("cdr") + "\nfileName=Fixed=CDR;Index\nmaxIpdrPerBlock=2\n");
		job.config.setProtected(true);
		((Activity) job.activity("Cdr")).initialize();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("OnlineCreditControlRecord_present", "true");
		parameters.put("recordType", "1");
		// subscriptionId is not optional, so the record cannot be encoded
		job.run("Cdr", job.event(parameters));
		// The counter is read right after run returns, with no wait, so the failure has to be
		// counted by the time run comes back.
		assertEquals(1, job.counter("transactions.failed"));
	}

	@Test
	public void anObjectStreamGivesBackItsVectorButNoObjectOfAnotherLibrary() throws Exception {
		// A Vector of a String and an Integer reads back equal. Once a joda LocalDate is added,
		// readObject must throw an IOException with the given message instead of returning the
		// vector.
		Vector<Object> sent = new Vector<Object>(Arrays.asList("ab", 300));
		assertEquals(sent, Compress.readObject(objectStream(sent)));
		sent.add(new LocalDate(2026, 1, 1));
		try {
			Compress.readObject(objectStream(sent));
			fail("read an object of another library");
		} catch (IOException e) {
			assertEquals("Could not read object stream", e.getMessage());
		}
	}

	@Test
	public void eachMessageCompressedWithTheConnectionsDeflaterInflatesWhole() throws Exception {
		// Both messages share one Deflater and one Inflater, as a connection would. The output of
		// each compressBytes call must therefore inflate to its whole message before the next
		// message is sent.
		Deflater deflater = new Deflater();
		Inflater inflater = new Inflater();
		for (String sent : new String[] {"1,x\n", "2,y\n"}) {
			assertEquals(sent, new String(Compress.unCompressBytes(inflater, Compress.compressBytes(deflater, sent.getBytes()))));
		}
	}

	/** The stream that Compress.writeObject writes the vector to, to be read back */
	private static ObjectInputStream objectStream(Vector<Object> sent) throws Exception {
		// The flush pushes buffered data into the byte array before toByteArray copies it. Without
		// it, the ObjectInputStream built from those bytes could see a truncated stream.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		Compress.writeObject(out, sent);
		out.flush();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			// For a Byte argument, %x formats the value as unsigned, so (byte) -61 comes out as
			// "c3" and not as a negative number.
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}
}
