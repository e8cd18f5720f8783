/*
 * Stand-in for the rating engine's manager loader (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool. It reads the manager file named by the system property
 * RatingManagerFile, in the folder named by KEY_WORKINGDIRECTORY unless the name is absolute:
 *
 * <ereManager>
 *   <service name="Voice" rates="duration" quantity="UsedDuration">   rates: duration or volume
 *     <field name="UsedDuration" type="long" parameterType="IN" mandatory="false"/>
 *     <dataSet/>                                                       optional
 *   </service>
 *   <serviceProvider name="Operator">
 *     <ratingPlan name="Standard">
 *       <tariff service="Voice" from="08:00" to="18:00" price="0.50" per="60"/>
 *     </ratingPlan>
 *   </serviceProvider>
 * </ereManager>
 *
 * A service has rating data when it has fields. A tariff without from and to holds all day.
 */
package ericsson.ere;

import com.ericsson.ere.dataset.RatingDataSet;

import ericsson.ere.defs.FieldDefinition;
import ericsson.ere.management.EreManager;
import ericsson.ere.management.RatingPlan;
import ericsson.ere.management.Service;
import ericsson.ere.management.ServiceProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EreManagerLoader {
	public static final String KEY_WORKINGDIRECTORY = "ere.workingdirectory";
	private static final String KEY_MANAGERFILE = "RatingManagerFile";

	private final EreManager manager;
	private EreLibLoaderMessengerInterface messenger;

	public EreManagerLoader(EreManager manager) {
		this.manager = manager;
	}

	public void setMessenger(EreLibLoaderMessengerInterface messenger) {
		this.messenger = messenger;
	}

	/** Loads the manager file into the manager, emptied first when replace is set. */
	public void loadManagerFromXML(boolean replace) throws IOException, SAXException, ParserConfigurationException {
		String fileName = System.getProperty(KEY_MANAGERFILE);
		if (fileName == null) {
			throw new IOException("No manager file given (" + KEY_MANAGERFILE + ")");
		}
		File file = new File(fileName);
		if (!file.isAbsolute()) {
			file = new File(System.getProperty(KEY_WORKINGDIRECTORY, ""), fileName);
		}
		message(0, "Loading rating manager from " + file);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		if (replace) {
			manager.clear();
		}
		for (Element element : children(root, "service")) {
			Service service = new Service(element.getAttribute("name"), !"volume".equals(element.getAttribute("rates")),
					attribute(element, "quantity"));
			for (Element field : children(element, "field")) {
				service.getClassRepository().addFieldDefinition(new FieldDefinition(field.getAttribute("name"),
						field.getAttribute("type"), field.getAttribute("parameterType"),
						Boolean.parseBoolean(field.getAttribute("mandatory"))));
			}
			if (!children(element, "field").isEmpty()) {
				service.setRatingData(new RatingData(service));
			}
			if (!children(element, "dataSet").isEmpty()) {
				service.setDataSet(new RatingDataSet(service));
			}
			manager.addService(service);
			message(0, "Loaded service " + service);
		}
		for (Element element : children(root, "serviceProvider")) {
			ServiceProvider provider = new ServiceProvider(element.getAttribute("name"));
			for (Element planElement : children(element, "ratingPlan")) {
				RatingPlan plan = new RatingPlan(planElement.getAttribute("name"));
				for (Element tariff : children(planElement, "tariff")) {
					if (manager.getService(tariff.getAttribute("service")) == null) {
						message(1, "Tariff in rating plan " + plan + " names unknown service " + tariff.getAttribute("service"));
					}
					String per = attribute(tariff, "per");
					plan.addTariff(new RatingPlan.Tariff(tariff.getAttribute("service"), attribute(tariff, "from", "00:00"),
							attribute(tariff, "to", "00:00"), Double.parseDouble(tariff.getAttribute("price")),
							per == null ? 1 : Long.parseLong(per)));
				}
				provider.addRatingPlan(plan);
			}
			manager.addServiceProvider(provider);
			message(0, "Loaded service provider " + provider);
		}
	}

	private void message(int level, String msg) {
		if (messenger != null) {
			messenger.print(level, msg);
		}
	}

	private static String attribute(Element element, String name) {
		return attribute(element, name, null);
	}

	private static String attribute(Element element, String name, String otherwise) {
		return element.hasAttribute(name) ? element.getAttribute(name) : otherwise;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && name.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}
}
