package cmg.stdapp.intercom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.RuntimeEngine;
import cmg.services.Activity;
import cmg.services.JobRun;
import cmg.services.Services;
import cmg.stdapp.distributor.DistributorTest;
import cmg.stdapp.intercom.front.IntercomFront;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Test;

/**
 * Intercom: the back end of one job writes the map events it gets to files of its server, which
 * an FTP server on this machine serves; the front end of another job fetches them and starts a
 * transaction for each line, here on to a file distributor that writes them to a local folder.
 */
public class IntercomTest {

	private JobRun back;
	private JobRun front;
	private FtpServer ftp;

	@After
	public void stop() {
		for (JobRun job : new JobRun[] {back, front}) {
			if (job != null) {
				job.stop();
			}
		}
		if (ftp != null) {
			ftp.stop();
		}
	}

	@Test
	public void anEventGivenToTheBackEndOfOneJobReachesTheWorkflowOfTheFrontEndOfAnother() throws Exception {
		// A prefix of this run's own, so that files that an earlier run left are not fetched.
		String prefix = "ic" + System.currentTimeMillis();
		back = new JobRun("Back", "[OVERALL_PROPERTIES]\nname=Back\nsystems=Back\n[SYSTEM Back]\ntype=Intercom Back\n"
				+ "[Back.IntercomBackProfile]\nfilePrefix=" + prefix + "\ndelimiter=\\059\nparameterList=a;b;\nmaxIpdrPerBlock=1\n");
		back.config.setProtected(true);
		((Activity) back.activity("Back")).initialize();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("a", "1");
		parameters.put("b", "x");
		back.run("Back", back.event(parameters));

		// The FTP server's /var/opt/mediation/MMStorage/srv is the back end's var folder.
		File home = Files.createTempDirectory("ftp").toFile();
		File server = new File(home, "var/opt/mediation/MMStorage/srv");
		server.getParentFile().mkdirs();
		Files.createSymbolicLink(server.toPath(), new File(Services.getVarPath()).getAbsoluteFile().toPath());
		int port = JobRun.freePort();
		ftp = DistributorTest.ftpServer(home, port);

		File out = Files.createTempDirectory("out").toFile();
		front = new JobRun("Front", "[OVERALL_PROPERTIES]\nname=Front\nsystems=Front,Files\n[SYSTEM Front]\ntype=Intercom Front\nout=Files\n"
				+ "[Front.IntercomFrontProfile]\nftpAddress=127.0.0.1\nftpPort=" + port + "\nftpUser=cmg\nftpPassword=pw\nserverName=srv\n"
				+ "filePrefix=" + prefix + "\ndelimiter=\\059\nparameterList=a;b;\nftpPollInterval=1\n"
				+ "[SYSTEM Files]\ntype=Scheduled File Distributor\n[Files.CommonDistributorProfile]\nworkingDir=" + Files.createTempDirectory("work")
				+ "\ndiskDir=Fixed=" + out + "\nmaxRecordsPerFile=1\nfileName=Fixed=in\n[Files.DREncoderProfile]\neventList=b;a;\n");
		front.config.setProtected(true);
		((Activity) front.activity("Files")).initialize();
		IntercomFront intercom = front.activity("Front");
		intercom.initialize();
		intercom.activate();
		for (int i = 0; i < 100 && out.list().length == 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		assertEquals("x,1\n", new String(Files.readAllBytes(new File(out, "in").toPath()), "UTF-8"));
	}

	@Test
	public void aFetchedFileWithALineStillCongestedAfterItsRetriesIsKeptInTheLocalFolder() throws Exception {
		String prefix = "ic" + System.currentTimeMillis();
		File home = Files.createTempDirectory("ftp").toFile();
		File remote = new File(home, "var/opt/mediation/MMStorage/srv/intercom/" + prefix + "1");
		remote.getParentFile().mkdirs();
		Files.write(remote.toPath(), "1;x\n".getBytes("UTF-8"));
		int port = JobRun.freePort();
		ftp = DistributorTest.ftpServer(home, port);
		front = new JobRun("Front", "[OVERALL_PROPERTIES]\nname=Front\nsystems=Front\n[SYSTEM Front]\ntype=Intercom Front\n"
				+ "[Front.IntercomFrontProfile]\nftpAddress=127.0.0.1\nftpPort=" + port + "\nftpUser=cmg\nftpPassword=pw\nserverName=srv\n"
				+ "filePrefix=" + prefix + "\ndelimiter=\\059\nparameterList=a;b;\nftpPollInterval=1\ncongestionRetries=0\n");
		front.config.setProtected(true);
		((RuntimeEngine) front.config.getRuntimeEngine()).addInspector(request -> {
			throw new CongestionException("busy");
		});
		IntercomFront intercom = front.activity("Front");
		intercom.initialize();
		intercom.activate();
		for (int i = 0; i < 100 && remote.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		// the remote copy is gone, so the local one is the line's only copy
		assertFalse(remote.exists());
		assertTrue(new File(Services.getVarPath(), "intercom/front/" + prefix + "1").exists());
	}
}
