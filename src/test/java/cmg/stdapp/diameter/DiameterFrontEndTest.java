/*
 * Holds the helpers that the other Diameter tests share, and tests the front end itself. ccr
 * builds a credit-control request, and frontEnd configures a stateless front end from the example
 * configuration. protocol reads the protocol definition from that configuration, and formatter
 * wraps a line of code into a Java Formatter class. The first test sends good and faulty requests
 * through a job. The second checks the base values of a vendor-specific variant built from an
 * empty protocol document.
 */
package cmg.stdapp.diameter;

import static cmg.stdapp.diameter.DiameterJob.avp;
import static cmg.stdapp.diameter.DiameterJob.send;
import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;
import cmg.services.config.TextEditorProperty;
import cmg.services.mapevent.MapEventFactory;
import cmg.stdapp.diameter.common.DiameterVariant;
import cmg.stdapp.diameter.common.VendorSpecificVariant;
import cmg.stdapp.diameter.frontend.routingTable.RecordDefinition;

import com.ericsson.cm.common.util.IniFile;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * The Diameter front end of the example configuration, its credit-control requests told apart by
 * their command code, in a job with a Java formatter that decides the Result-Code, and a
 * credit-control client on this machine.
 */
public class DiameterFrontEndTest {

	/**
	 * The request carries Session-Id (263), Auth-Application-Id (258), CC-Request-Type (416),
	 * CC-Request-Number (415) and Service-Context-Id (461). It also carries Subscription-Id (443)
	 * grouping Subscription-Id-Type (450) and Subscription-Id-Data (444), which holds the user the
	 * formatters decide on.
	 */
	static DiameterRequest ccr(DiameterStack client, int command, String user) {
		DiameterRequest ccr = client.createDiameterRequest(command, 4);
		ccr.setProxiableBit(true);
		ccr.add(avp(263, "client.peer;1;" + user));
		ccr.setDestinationRealm("localdomain");
		ccr.add(avp(258, 4));
		ccr.add(avp(416, 4));
		ccr.add(avp(415, 0));
		ccr.add(avp(461, "32251@3gpp.org"));
		ccr.add(avp(443, new Avp[] {avp(450, 1), avp(444, user)}));
		return ccr;
	}

	/** The front end of the example configuration on the port, stateless, handing requests to the system next */
	static void frontEnd(IniFile ini, int port, String next) throws Exception {
		ini.setValue("SYSTEM DiameterIn", "type", "Diameter Front End");
		ini.setValue("SYSTEM DiameterIn", "out", next);
		ini.setValue("DiameterIn.DiameterProfile", "ownHost", "mediation.localdomain");
		ini.setValue("DiameterIn.DiameterProfile", "ownRealm", "localdomain");
		ini.setValue("DiameterIn.DiameterProfile", "ownListenerPort", String.valueOf(port));
		ini.setValue("DiameterIn.DiameterProfile", "localAppTable", "localdomain,0,4,0,dcc;");
		ini.setValue("DiameterIn.DiameterSessionProfile", "statelessModeEnabled", "true");
		// The CCR request definition gets a Command-Code AVP definition at code 65000 and a
		// Condition on the value 272. Only command 272 then matches CCR, and the test expects a
		// request with command 999 to be answered with 5012.
		ini.setValue("DiameterIn.DiameterProtocolDefinitionProfile", "definitions", "dcc," + protocol()
				.replace("<Request name=\"CCR\">", "<AVP_Def name=\"Command-Code\" code=\"65000\" type=\"Unsigned32\"/>"
						+ "<Request name=\"CCR\"><Condition key=\"Command-Code\" value=\"272\"/>") + ";");
	}

	/** The credit-control protocol definition of the example configuration */
	static String protocol() throws Exception {
		// The path is relative, so the tests need to run from the directory that holds etc.
		for (String line : Files.readAllLines(Paths.get("etc/example-configuration.ini"))) {
			if (line.startsWith("definitions=dcc,")) {
				// "definitions=dcc," is 16 characters long, so substring(16) starts at the
				// definition itself. Dropping the last character removes the trailing ";". With no
				// such line the method returns null, and frontEnd's replace would then throw.
				return line.substring(16, line.length() - 1);
			}
		}
		return null;
	}

	/**
	 * The code is placed inside format(DataObject data) of a JavaFormatterTempClass with an empty
	 * initialize. The source is hex-encoded, as the textEditorString property takes it.
	 */
	static String formatter(String code) {
		return TextEditorProperty.toHexString(("public class JavaFormatterTempClass {\n public void initialize() {}\n"
				+ " public void format(DataObject data) throws Exception {\n  " + code + "\n }\n}\n").getBytes());
	}

	@Test
	public void theWorkflowAnswersACreditControlRequestAndTheCodeAnswersFaultyOnes() throws Exception {
		int port = JobRun.freePort();
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "DiameterIn,Decide");
		frontEnd(ini, port, "Decide");
		ini.setValue("SYSTEM Decide", "type", "Java Formatter");
		ini.setValue("SYSTEM Decide", "out", "DiameterIn");
		ini.setValue("Decide.JavaFormatterEditorProfile", "textEditorString", formatter("data.setValue(\"Result-Code\", "
				+ "\"alice\".equals(data.getValue(\"Subscription-Id-Subscription-Id-Data\")) ? 2001 : 4012);"));
		DiameterJob job = new DiameterJob("DiameterFrontEnd", ini);
		DiameterStack client = DiameterJob.peer("client.peer", 0, port, null);
		try {
			// the client's watchdog after a second of silence is answered, or the connection would close
			client.getDiameterConfig().setValue("TITimer", 1000);
			// The 3.5 s pause spans several of the client's one-second watchdogs before the first
			// request is sent.
			Thread.sleep(3500);
			DiameterAnswer cca = send(ccr(client, 272, "alice"), 10000);
			assertEquals(2001, cca.getResultCode());
			// The answer echoes the request's CC-Request-Type of 4.
			assertEquals(4, cca.getAvp(416).getAsInt());
			assertEquals(4012, send(ccr(client, 272, "bob"), 10000).getResultCode());
			// a missing Service-Context-Id, which must occur once, and an unknown command
			DiameterRequest missing = ccr(client, 272, "alice");
			missing.removeAll(461, 0);
			DiameterAnswer answer = send(missing, 10000);
			assertEquals(5005, answer.getResultCode());
			// Failed-AVP (279) has to name the missing Service-Context-Id (461) as its first
			// grouped AVP.
			assertEquals(461, answer.getAvp(279).getDataAsGroup().get(0).getAvpCode());
			assertEquals(5012, send(ccr(client, 999, "alice"), 10000).getResultCode());
		}
		finally {
			client.stop();
			job.stop();
		}
	}

	@Test
	public void aVendorSpecificDefinitionWithoutRecordDefinitionTakesTheBaseValues() throws Exception {
		Logger logger = Logger.getLogger("test");
		// An empty <Protocol/> document gives no record definition, so the variant takes its base
		// values.
		DiameterVariant variant = RecordDefinition.getDiameterVariant(0, 0, DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new java.io.ByteArrayInputStream("<Protocol/>".getBytes())), logger, logger);
		assertEquals(1, variant.getEventRecordTypeValue());
		assertEquals(0, variant.getCommandCodeValue());
		// with no interim period in the map event, the answer's Acct-Interim-Interval is taken
		DiameterRequest acr = new DiameterRequest(271);
		DiameterAnswer aca = acr.createAnswer(2001);
		aca.add(avp(85, 600));
		// The dummy map event holds no interim period, so the 600 placed in the answer's
		// Acct-Interim-Interval (85) is returned.
		assertEquals(600, ((VendorSpecificVariant) variant).getVendorSpecificInterim(aca, acr, MapEventFactory.createDummyMapEvent()));
	}
}
