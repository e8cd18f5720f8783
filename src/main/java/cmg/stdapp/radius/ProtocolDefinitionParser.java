package cmg.stdapp.radius;

import cmg.stdapp.radius.model.ModelFactory;
import cmg.stdapp.radius.model.RequestModel;
import cmg.stdapp.radius.model.ResponseModel;
import cmg.stdapp.radius.model.VendorAttribute;
import cmg.util.FileEntityResolver;

import com.ericsson.cm.common.util.XMLMethods;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses the xml protocol definition.
 */
public class ProtocolDefinitionParser {

	static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	private static final String PROTOCOL_TAG = "Protocol";
	private static final String VENDOR_ID_TAG = "vendorId";
	private static final String AVP_TAG = "AVP";
	private static final String VSA_TAG = "VSA";
	private static final String NAME_TAG = "name";
	private static final String TYPE_TAG = "type";
	private static final String MANDATORY_TAG = "mandatory";
	private static final String DATATYPE_TAG = "datatype";
	private static final String REQUEST_TAG = "Request";
	private static final String RESPONSE_TAG = "Response";
	private static final String ADDRESS_STR = "address32";
	private static final String GROUPED_STR = "grouped";
	private static final String INTEGER_STR = "int";
	private static final String LONG_STR = "long";
	private static final String STRING_STR = "string";
	private static final String YES_VALUE = "yes";

	/**
	 * Handler used to catch errors when parsing the xml document.
	 */
	private static class MyErrorHandler implements ErrorHandler {
		private Logger myLogger;
		private int errors;

		MyErrorHandler(Logger logger) {
			this.myLogger = logger;
		}

		public int getNumberOfErrors() {
			return this.errors;
		}

		public void resetErrorCounter() {
			this.errors = 0;
		}

		private String getParseExceptionInfo(SAXParseException spe) {
			String systemId = spe.getSystemId();

			if (systemId == null) {
				systemId = "null";
			}

			String info = "URI=" + systemId + " Line=" + spe.getLineNumber() + ": " + spe.getMessage();
			return info;
		}

		// The following methods are standard SAX ErrorHandler methods.
		// See SAX documentation for more info.

		@Override
		public void warning(SAXParseException spe) throws SAXException {
			myLogger.severe(getParseExceptionInfo(spe));
		}

		@Override
		public void error(SAXParseException spe) throws SAXException {
			// The count kept here is what parseFile checks after parsing, so any recoverable error
			// rejects the whole document.
			this.errors++;
			myLogger.severe(getParseExceptionInfo(spe));
		}

		@Override
		public void fatalError(SAXParseException spe) throws SAXException {
			String message = "Fatal Error: " + getParseExceptionInfo(spe);
			this.errors++;
			// Throwing makes db.parse fail with this SAXException, so parseFile never reaches its
			// error-count check.
			throw new SAXException(message);
		}
	}

	/**
	 * Fails with SAXException on a fatal parse error and with IOException if any recoverable error
	 * was reported. Otherwise returns the parsed document.
	 */
	protected static Document parseFile(byte[] fileContent, Logger myLogger) throws ParserConfigurationException, IOException, SAXException {
		// Parse the input file.
		Document doc = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Set namespaceAware to true to get a DOM Level 2 tree with namespaces

		dbf.setNamespaceAware(true);

		// Set validating to false

		dbf.setValidating(false);

		// Comments, whitespace-only text and CDATA sections stay as their own nodes, so code
		// reading the tree must skip nodes that are not elements.
		dbf.setIgnoringComments(false);

		dbf.setIgnoringElementContentWhitespace(false);

		dbf.setCoalescing(false);

		// Set expandEntityReferences to false

		dbf.setExpandEntityReferences(false);

		// Do not resolve external entities
		try {
			// If the parser does not support these features, the failure is only logged and
			// parsing continues with the parser's default entity handling.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			myLogger.severe("Error: could not disable external entities: " + e.getMessage());
		}

		// Set schema language

		try {
			// An unsupported schema-language attribute is only logged, and parsing still goes
			// ahead.
			dbf.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
		} catch (IllegalArgumentException x) {
			myLogger.severe("Error: JAXP DocumentBuilderFactory attribute not recognized: " + JAXP_SCHEMA_LANGUAGE);
			myLogger.severe("Check to see if parser conforms to JAXP 1.2 spec.");
		}

		// Parse the input

		DocumentBuilder db = dbf.newDocumentBuilder();

		MyErrorHandler errorHandler = new MyErrorHandler(myLogger);

		db.setErrorHandler(errorHandler);

		FileEntityResolver resolver = new FileEntityResolver();

		db.setEntityResolver(resolver);

		doc = db.parse(new ByteArrayInputStream(fileContent));

		// A document is built even when recoverable errors occurred, but it is thrown away here.
		if (errorHandler.getNumberOfErrors() > 0) {
			throw new IOException("There are errors during the validation. It is not possible to continue.");
		}

		return doc;
	}

	/**
	 * Get an attribute from the definition.
	 * 
	 * @param node The tag where the attribute is defined.
	 * @param vendorId The ID of the vendor.
	 * @return The attribute found in the definition.
	 */
	public static VendorAttribute buildAttribute(Node node, int vendorId) {
		// Each VSA element that XMLMethods.getElementsByTagName finds under the node becomes a
		// sub-attribute, built recursively with the parent's vendorId.
		VendorAttribute attribute = ModelFactory.createVendorAttribute();
		attribute.setVendorId(vendorId);
		attribute.setName(XMLMethods.getAttributeValue(NAME_TAG, node));
		// A missing or non-numeric type throws NumberFormatException, which propagates to the
		// caller.
		attribute.setType(Integer.parseInt(XMLMethods.getAttributeValue(TYPE_TAG, node)));
		attribute.setDataType(getDataTypeByName(XMLMethods.getAttributeValue(DATATYPE_TAG, node)));

		String mandatory = XMLMethods.getAttributeValue(MANDATORY_TAG, node);
		// Only the exact lowercase "yes" marks the attribute mandatory. "Yes" or a missing value
		// leaves the factory default. Data type names, by contrast, are matched ignoring case.
		if (YES_VALUE.equals(mandatory)) {
			attribute.setMandatory(true);
		}

		List<Node> subAttributes = XMLMethods.getElementsByTagName(VSA_TAG, node);

		for (int i = 0; i < subAttributes.size(); i++) {
			Node subAttributeNode = subAttributes.get(i);
			VendorAttribute subAttr = buildAttribute(subAttributeNode, vendorId);
			attribute.addAttribute(subAttr);
		}

		return attribute;
	}

	/**
	 * Get an attribute from the definition.
	 * 
	 * @param node The tag where the attribute is defined.
	 * @return The attribute found in the definition.
	 */
	public static VendorAttribute buildBaseAttribute(Node node) {
		// Vendor id, mandatory flag and sub-attributes keep the factory defaults here.
		VendorAttribute attribute = ModelFactory.createVendorAttribute();
		attribute.setName(XMLMethods.getAttributeValue(NAME_TAG, node));
		attribute.setType(Integer.parseInt(XMLMethods.getAttributeValue(TYPE_TAG, node)));
		attribute.setDataType(getDataTypeByName(XMLMethods.getAttributeValue(DATATYPE_TAG, node)));

		return attribute;
	}

	/**
	 * Get a list with all defined VSA attributes in the definition file.
	 * 
	 * @param document The definition file.
	 * @return A list of the defined vendor attributes.
	 */
	public static List<VendorAttribute> getVendorAttributes(Document document) {

		List<VendorAttribute> list = new ArrayList<VendorAttribute>();

		if (document == null) {
			return list;
		}

		Node rootNode = document.getDocumentElement();

		List<Node> avps = XMLMethods.getElementsByTagName(VSA_TAG, rootNode);

		for (int i = 0; i < avps.size(); i++) {
			Node avpNode = avps.get(i);

			// A missing or non-numeric vendorId leaves 0, and getAttributeByType treats 0 as
			// matching any vendor.
			int vendorId = 0;
			try {
				vendorId = Integer.parseInt(XMLMethods.getAttributeValue(VENDOR_ID_TAG, avpNode));
			} catch (NumberFormatException nfe) {
			}

			VendorAttribute attribute = buildAttribute(avpNode, vendorId);

			list.add(attribute);
		}

		return list;
	}
	
	/**
	 * Get a list with all defined AVP attributes in the definition file.
	 * 
	 * @param document The definition file.
	 * @return A list of the defined base attributes.
	 */
	public static List<VendorAttribute> getBaseAttributes(Document document) {

		List<VendorAttribute> list = new ArrayList<VendorAttribute>();

		if (document == null) {
			return list;
		}

		Node rootNode = document.getDocumentElement();

		List<Node> avps = XMLMethods.getElementsByTagName(AVP_TAG, rootNode);

		for (int i = 0; i < avps.size(); i++) {
			Node avpNode = avps.get(i);

			VendorAttribute attribute = buildBaseAttribute(avpNode);

			list.add(attribute);
		}

		return list;
	}

	/**
	 * Get a list with all defined Request.
	 * 
	 * @param document The definition file.
	 * @param definedAttributes The list of defined attributes.
	 * @return A list of request.
	 */
	public static List<RequestModel> getRequests(Document document, List<VendorAttribute> definedAttributes,
			Logger myLogger) {

		List<RequestModel> list = new ArrayList<RequestModel>();

		if (document == null) {
			return list;
		}

		Node rootNode = document.getDocumentElement();

		List<Node> responses = XMLMethods.getElementsByTagName(REQUEST_TAG, rootNode);

		for (int i = 0; i < responses.size(); i++) {
			Node node = responses.get(i);

			RequestModel model = ModelFactory.createRequestModel();

			model.setName(XMLMethods.getAttributeValue(NAME_TAG, node));

			List<Node> avps = XMLMethods.getElementsByTagName(VSA_TAG, node);

			for (int u = 0; u < avps.size(); u++) {
				Node avpNode = avps.get(u);

				// A non-numeric type throws and aborts the whole request list.
				int avpType = Integer.parseInt(XMLMethods.getAttributeValue(TYPE_TAG, avpNode));

				// Lookup uses vendor 0, so the first defined attribute with this type wins
				// whatever its vendor. Unknown types are logged and skipped here, while
				// getResponses throws for them.
				VendorAttribute attr = getAttributeByType(definedAttributes, avpType, 0);
				if (attr != null) {
					model.addVSA(attr);
				} else {
					myLogger.severe("The <" + REQUEST_TAG + "> have an undefined vendor attribute " + avpType
							+ ". Check that the <" + PROTOCOL_TAG + "> have the attribute defined.");
				}
			}

			list.add(model);
		}

		return list;
	}

	/**
	 * Get a list with all defined Responses.
	 * 
	 * @param document The definition file.
	 * @param definedAttributes The list defined attributes.
	 * @param definedBaseAttributes The list defined base attributes.
	 * @return A list with all defined responses.
	 * @throws Exception if any vendor or base attribute is undefined
	 */
	public static List<ResponseModel> getResponses(Document document, List<VendorAttribute> definedAttributes,
			List<VendorAttribute> definedBaseAttributes) throws Exception {

		List<ResponseModel> list = new ArrayList<ResponseModel>();

		if (document == null) {
			return list;
		}

		// Attributes are keyed by type alone, so a later definition overwrites an earlier one. If
		// type 5 is defined for vendor 10 and then for vendor 20, the map keeps vendor 20.
		HashMap<Integer, VendorAttribute> theVSAMap = new HashMap<Integer, VendorAttribute>();

		for (VendorAttribute theVSA : definedAttributes) {
			Integer theId = theVSA.getType();
			theVSAMap.put(theId, theVSA);
		}

		Node rootNode = document.getDocumentElement();

		List<Node> responses = XMLMethods.getElementsByTagName(RESPONSE_TAG, rootNode);

		for (int i = 0; i < responses.size(); i++) {
			Node node = responses.get(i);

			ResponseModel model = ModelFactory.createResponseModel();

			String responseNameAttribute = XMLMethods.getAttributeValue(NAME_TAG, node);

			model.setName(responseNameAttribute);

			List<Node> avps = XMLMethods.getElementsByTagName(VSA_TAG, node);

			for (int u = 0; u < avps.size(); u++) {
				Node avpNode = avps.get(u);

				int avpType = Integer.parseInt(XMLMethods.getAttributeValue(TYPE_TAG, avpNode));

				VendorAttribute definedVSA = theVSAMap.get(avpType);
				// For an undefined type the empty string makes parseInt below throw. The catch
				// leaves attr null, which leads to the message without a vendorId.
				String vendorId = definedVSA == null ? "" : String.valueOf(definedVSA.getVendorId());

				VendorAttribute attr = null;
				try {
					attr = getAttributeByType(definedAttributes, avpType, Integer.parseInt(vendorId));
				} catch (NumberFormatException nfe) {

				}

				if (attr != null) {
					model.addVSA(attr);
				} else {
					String msg;
					if ("".equals(vendorId)) {
						msg = "The <" + RESPONSE_TAG + " name=" + responseNameAttribute + "> has an undefined vendor attribute "
								+ avpType + ". Check that the <" + PROTOCOL_TAG + "> have the attribute defined.";
					} else {
						msg = "The <" + RESPONSE_TAG + " name=" + responseNameAttribute + "> has an undefined vendor attribute "
								+ avpType + " for vendorId=" + vendorId + ". Check that the <" + PROTOCOL_TAG + "> have the attribute defined.";
					}
					// Unlike getRequests, one undefined vendor attribute aborts parsing of all
					// responses.
					throw new Exception(msg);
				}
			}

			avps = XMLMethods.getElementsByTagName(AVP_TAG, node);
			for (int j = 0; j < avps.size(); j++) {
				Node avpNode = avps.get(j);

				int avpType = Integer.parseInt(XMLMethods.getAttributeValue(TYPE_TAG, avpNode));

				// Base attributes are matched by type only, because vendor 0 matches any entry.
				VendorAttribute attr = getAttributeByType(definedBaseAttributes, avpType, 0);
				if (attr != null) {
					model.addAVP(attr);
				} else {
					String msg = "The <" + RESPONSE_TAG + "> have an undefined base attribute " + avpType + ". Check that the <"
							+ PROTOCOL_TAG + "> have the attribute defined.";
					throw new Exception(msg);
				}
			}

			list.add(model);
		}

		return list;
	}

	/**
	 * Get the data type of a field.
	 * 
	 * @param name The name of the data type.
	 * @return The data type.
	 */
	public static int getDataTypeByName(String name) {
		// Matching ignores case. Mapping: grouped 0, int 1, long 2, string 3, address32 4. A null
		// or unknown name falls back to 1, the same value as int.
		if (GROUPED_STR.equalsIgnoreCase(name)) {
			return 0;
		} else if (INTEGER_STR.equalsIgnoreCase(name)) {
			return 1;
		} else if (LONG_STR.equalsIgnoreCase(name)) {
			return 2;
		} else if (STRING_STR.equalsIgnoreCase(name)) {
			return 3;
		} else if (ADDRESS_STR.equalsIgnoreCase(name)) {
			return 4;
		} else {
			// The default data type.
			return 1;
		}
	}

	/**
	 * Find the attribute defined for the specified attribute Id.
	 * 
	 * @param definedAttributes The list of all defined attributes.
	 * @param attributeId The ID of requested attribute.
	 * @param vendorId The ID of the wanted vendor.
	 * @return The requested attribute definition.
	 */
	public static VendorAttribute getAttributeByType(List<VendorAttribute> definedAttributes, int attributeId, int vendorId) {

		// This is a linear scan that returns the first match in list order, or null if there is
		// none. With entries (type 5, vendor 10) and (type 5, vendor 20), asking for (5, 20)
		// returns the second and asking for (5, 0) returns the first.
		for (int i = 0; i < definedAttributes.size(); i++) {
			VendorAttribute attr = definedAttributes.get(i);
			if (attr.getType() == attributeId) {
				if (vendorId == 0) {
					return attr;
				} else if (attr.getVendorId() == vendorId) {
					return attr;
				}
			}
		}

		return null;
	}

}
