package cmg.stdapp.wsfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.runtime.engine.activity.ControllableActivity;
import cmg.services.JobRun;
import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.util.IniFile;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.types.URI;
import org.junit.After;
import org.junit.Test;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

/**
 * A Parlay X job: the payment web services that the activity deploys into Axis are called over
 * SOAP, each call runs through the workflow (a Java formatter that knows one end user and the
 * reservation r1, prices at 0.25 and reserves as r1) and returns its result, and a charge that the
 * workflow refuses returns the charge failure fault.
 */
public class WebServicesMainTest {

	private static final QName USER = new QName("http://www.telvivex.org/schema/parlayx/common/v1_0", "EndUserIdentifier");

	private JobRun job;
	private int port;

	@After
	public void stop() {
		job.stop();
	}

	private Object call(String service, String operation, Object... args) throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL("http://127.0.0.1:" + port + "/services/" + service));
		call.setOperationName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", operation));
		call.registerTypeMapping(EndUserIdentifier.class, USER, BeanSerializerFactory.class, BeanDeserializerFactory.class);
		return call.invoke(args);
	}

	@Test
	public void thePaymentOperationsAreAnsweredThroughTheWorkflowAndARefusedChargeFails() throws Exception {
		System.setProperty("cmg.path.etc", new File("etc").getAbsolutePath());
		port = JobRun.freePort();
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "PX,Rate");
		ini.setValue("SYSTEM PX", "type", "Parlay X Web Services");
		ini.setValue("SYSTEM PX", "out", "Rate");
		ini.setValue("PX.WebServicesMainProfile", "axisPort", String.valueOf(port));
		ini.setValue("PX.WebServicesMainProfile", "deploymentFiles", "Parlay X,$ETC/wsdd/parlayx-deploy.wsdd;");
		ini.setValue("PX.WebServicesMainProfile", "undeploymentFiles", "Parlay X,$ETC/wsdd/parlayx-undeploy.wsdd;");
		ini.setValue("SYSTEM Rate", "type", "Java Formatter");
		ini.setValue("SYSTEM Rate", "out", "PX");
		ini.setValue("Rate.JavaFormatterEditorProfile", "textEditorString", TextEditorProperty.toHexString((
				"public class JavaFormatterTempClass {\n public void initialize() {}\n"
				+ " public void format(DataObject data) throws Exception {\n"
				+ "  data.setValue(\"SOAP_resultCode\", \"tel:46700\".equals(data.getValue(\"ParlayX_EndUserMSISDN\"))"
				+ " || \"r1\".equals(data.getValue(\"ParlayX_ReservationID\")) ? 0 : 5);\n"
				+ "  data.setValue(\"ParlayX_ConvertedAmount\", \"0.25\");\n"
				+ "  data.setValue(\"ParlayX_ReservationID\", \"r1\");\n }\n}\n").getBytes()));
		job = new JobRun("PX", ini);
		ControllableActivity activity = (ControllableActivity) job.config.getSystemByName("PX").getActivity();
		activity.activate();
		EndUserIdentifier known = new EndUserIdentifier(new URI("tel:46700"));

		// the services are deployed by the activity's own thread
		for (int tries = 0;; tries++) {
			try {
				call("AmountCharging", "chargeAmount", known, new BigDecimal("2.5"), "call", "ref1");
				break;
			} catch (AxisFault e) {
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		assertEquals(new BigDecimal("0.25"), call("VolumeCharging", "getAmount", known, 100L));
		assertEquals("r1", call("ReserveAmountCharging", "reserveAmount", known, new BigDecimal("3"), "reserve"));
		// a charge that leaves less than one unit keeps the reservation, so the rest can be released
		call("ReserveAmountCharging", "chargeReservation", "r1", new BigDecimal("2.75"), "part", "ref4");
		call("ReserveAmountCharging", "releaseReservation", "r1");
		assertEquals(new BigDecimal("0.25"), call("ReserveVolumeCharging", "getAmount", known, 100L));
		try {
			call("AmountCharging", "chargeAmount", new EndUserIdentifier(new URI("tel:46799")), new BigDecimal("1"), "call", "ref2");
			fail("a refused charge succeeded");
		} catch (AxisFault e) {
			assertTrue(e.dumpToString(), e.dumpToString().contains("ChargeFailureException") && e.dumpToString().contains("Failed to charge amount. Response is 5"));
		}
		// deactivating undeploys the services, while a reservation is still watched
		activity.deactivate();
		try {
			call("AmountCharging", "chargeAmount", known, new BigDecimal("2.5"), "call", "ref3");
			fail("the service is still deployed");
		} catch (AxisFault e) {
			assertTrue(e.getFaultString(), e.getFaultString().contains("AmountCharging"));
		}
	}
}
