/*
 * Compiles an XML protocol definition into reusable parsers, then uses them to convert between
 * Diameter AVP lists and string-keyed event maps. The constructor walks the Protocol element in a
 * fixed tag order. It collects AVP_Def entries first, then builds one AvpParser or EventMapParser
 * per Request or Response block; which one depends on whether the instance is a front end. Static
 * helpers turn each AVP element into a tree of model nodes, recursing into grouped AVPs and
 * expanding arrays once per index value. At run time the two parse methods clear shared scratch
 * state, pick the first block whose condition holds, and on a front end also check incoming
 * requests against occurrence rules recorded during construction.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParserImpl implements ParserInterface, Cloneable {

	// --------------------------------------------------------------------------
	// Member constants
	// --------------------------------------------------------------------------

	private static final Avp[] EMPTY_AVP_ARRAY = new Avp[0];

	// --------------------------------------------------------------------------
	// Member variables
	// --------------------------------------------------------------------------

	private AvpParser[] m_avpParsers;

	/**
	 * Holds the compiled blocks in document order, together with the AVP parser array above.
	 * AvpParsers read AVP lists into event maps (front-end requests, back-end responses).
	 * EventMapParsers build AVP lists from event maps (front-end responses, back-end requests).
	 * Order matters because the parse methods take the first block whose condition holds.
	 */
	private EventMapParser[] m_eventMapParsers;

	/**
	 * Vendor ids from the SupportedVendorId tags, copied out of a HashSet, so their order is not
	 * the document order.
	 */
	private long[] m_supportedVendorIds;

	/**
	 * Fixed at construction. It decides which parser type each Request or Response block compiles
	 * to, and which name key the parse methods write into the event map.
	 */
	private final boolean m_isFrontEnd;

	/**
	 * Scratch list that condition checks fill during one parse call. It is cleared at the start of
	 * each call, and its content becomes the ParseException message when no block matches.
	 */
	private List<FailedTest> m_failedTestList;

	/**
	 * Per-call lookup handed to AvpParser.isConditionTrue. It is cleared at the start of each
	 * parseAvpsToMap call, so nothing carries over from one message to the next.
	 */
	private Map<AvpId, String> m_quicklookup;

	/**
	 * Set from the isHeaderInformationRequired attribute of the Protocol element and reported by
	 * isHeaderRequired; it stays false when the attribute is absent.
	 */
	private boolean m_isHeaderSet;

	/**
	 * Static, so each constructor overwrites it, and the static helpers that log through it use
	 * the logger of the most recently constructed instance.
	 */
	private static Logger myLogger;
	 
	// --------------------------------------------------------------------------
	// Public constants (still strings for the model)
	// --------------------------------------------------------------------------

	public static final String ALIAS = "alias";

	public static final String ANYAVP = "AVP_Any";

	public static final String AVP = "AVP";

	public static final String AVP_DEF = "AVP_Def";

	public static final String AVPSEP = "avpSep";

	public static final String CODE = "code";

	public static final String COMMENT = "comment";
	
	/**
	 * Read from the attributes of the Protocol element itself, not from Request or Response
	 * blocks.
	 */
	public static final String IS_HEADER_INFORMATION_REQUIRED = "isHeaderInformationRequired";

	public static final String CONDITION = "Condition";

	public static final String COUNTER = "counter";

	public static final String ENUMVALUE = "EnumValue";

	public static final String IGNOREMFLAG = "ignoreMandatoryFlag";

	public static final String OCCURRENCE = "occurrence";

	public static final String INDEX = "Index";

	public static final String INDEXSEP = "indexSep";

	public static final String KEY = "key";

	public static final String LISTSEP = "listSep";

	public static final String MANDATORY = "mandatoryFlag";

	public static final String MAPPING = "mapping";

	public static final String NAME = "name";

	public static final String DEFAULT_VALUE="defaultValue";
	
	public static final String PROTOCOL = "Protocol";

	public static final String REQUEST = "Request";

	public static final String RESPONSE = "Response";

	public static final String SUPPORTEDVENDORID = "SupportedVendorId";

	public static final String SUBSESSION = "Subsession";
	
	public static final String TYPE = "type";

	public static final String FORMAT = "format";
	
	public static final String VALUE = "value";

	public static final String VENDORID = "vendorId";	

	public static final String MAXIMUM = "max";

	public static final String MINIMUM = "min";
	
	// --------------------------------------------------------------------------
	// Public constants for datatypes
	// --------------------------------------------------------------------------

	public static final String OCTETSTRING = "OctetString";

	public static final String INTEGER32 = "Integer32";

	public static final String INTEGER64 = "Integer64";

	public static final String UNSIGNED32 = "Unsigned32";

	public static final String UNSIGNED64 = "Unsigned64";

	public static final String FLOAT32 = "Float32";

	public static final String FLOAT64 = "Float64";

	public static final String GROUPED = "Grouped";

	public static final String ADDRESS = "Address";

	public static final String TIME = "Time";

	public static final String UTF8STRING = "UTF8String";

	public static final String DIAMETERIDENTITY = "DiameterIdentity";

	public static final String DIAMETERURI = "DiameterURI";

	public static final String ENUMERATED = "Enumerated";

	public static final String IPFILTERRULE = "IPFilterRule";

	public static final String QOSFILTERRULE = "QoSFilterRule";
	
	/**
	 * Appended to OctetString to form the type name OctetString:str. datatypeToInt maps that name
	 * to its own code, so the AVP gets a string-access node instead of a plain octet-string node.
	 */
	public static final String STRINGACCESS_SUFFIX = ":str";
	
	public static final String OCTETSTRING_STRINGACCESS = OCTETSTRING + STRINGACCESS_SUFFIX;
	  
	/**
	 * Internal codes above 0xFF stay clear of the codes 0 to 15 that datatypeToInt returns for the
	 * standard names. They all fit in the nine bits kept by the type & 0x1ff mask in avp.
	 */
	private static final int OCTETSTRING_STRINGACCESS_TYPE = 0x100;
	
	// --------------------------------------------------------------------------
	// Proprietary types

	public static final String OPAQUE = "Opaque";
	private static final int OPAQUE_TYPE = 0x107;

	public static final String ADDRESS32 = "Address32";
	private static final int ADDRESS32_TYPE = 0x108;
	 
	public static final String DATE = "Date";
	private static final int DATE_TYPE = 0x109;


	// --------------------------------------------------------------------------
	// Public constants for mapping tag
	// --------------------------------------------------------------------------

	public static final String MAPPING_NORMAL = "normal";

	/**
	 * Integer codes returned by mappingToInt. MAP_LIST never reaches the mapping switch in avp,
	 * because avp turns it into MAP_NORMAL plus a list wrapper.
	 */
	private static final int MAP_NORMAL = 0;

	public static final String MAPPING_NONE = "none";

	private static final int MAP_NONE = 1;

	public static final String MAPPING_ARRAY = "array";

	private static final int MAP_ARRAY = 2;

	public static final String MAPPING_INDEX = "index";

	private static final int MAP_INDEX = 3;

	public static final String MAPPING_LIST = "list";

	private static final int MAP_LIST = 4;

	public static final String MAPPING_GROUP = "group";

	private static final int MAP_GROUP = 5;

	public static final String MAPPING_SUM = "sum";

	private static final int MAP_SUM = 6;

	/**
	 * Event map key under which a front end records the name of the matched Request block. A back
	 * end uses REQUESTNAME_BE instead, and toBackEndCondition rewrites condition keys from this
	 * name to that one.
	 */
	public static final String REQUESTNAME = "requestName";

	public static final String REQUESTNAME_BE = "requestName_B-E";

	/**
	 * Key a back end uses in parseAvpsToMap to record the name of the matched Response block.
	 */
	public static final String RESPONSENAME = "responseName";
	
	/**
	 * Name of the AVP_Def whose code, when such a definition exists, is stored in
	 * m_commandCodeAvpID and added to the recognized AVP set.
	 */
	public static final Object COMMANDCODEAVPNAME= "Command-Code";
	
	/**
	 * Stays null when no AVP_Def carries the Command-Code name.
	 */
	private  Integer m_commandCodeAvpID;
	
	/**
	 * Front end only. Keyed by the required value of a request block's first condition, or by
	 * "Request" when the block has none. Each value is that AvpParser's occurrence map, from AVP
	 * code as a decimal string to its occurrence text, which checkOccurrence reads.
	 */
	Map<String, Map<String, String>>  aOccurrenceMapping = new HashMap<String, Map<String, String>>();
	
	/**
	 * Front end only, with the same keys as aOccurrenceMapping. Holds the AVP codes from the
	 * AvpParser's occurrence list; checkOccurrence requires each of them to appear in the incoming
	 * message.
	 */
	Map<String, List<Integer>> aIncomingAVPOccurrenceMap = new HashMap<String, List<Integer>>();  

	// --------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------

	public ParserImpl(Document protocolDefinition, 
			boolean isFrontEnd,
			Logger aLogger) throws ModelException, DOMException {
		// Without default or recognized AVPs, both arrays are the shared empty array.
		this(protocolDefinition, isFrontEnd, EMPTY_AVP_ARRAY, EMPTY_AVP_ARRAY, aLogger);
	}

	public ParserImpl(Document protocolDefinition, boolean isFrontEnd,
			Avp[] defaultOutAvps, Avp[] recognizedInAvps, 
			Logger aLogger) throws ModelException,
			DOMException {

		// Assigned first so that the static helpers called below log through this instance's
		// logger.
		myLogger = aLogger;
		Set<Long> supportedVendorIdSet = new HashSet<Long>();

		Map<String, AvpDefEntry> avpDefMap = new HashMap<String, AvpDefEntry>();

		List<AvpParser> avpParserList = new LinkedList<AvpParser>();

		List<EventMapParser> eventParserList = new LinkedList<EventMapParser>();

		// Four times the entry count with load factor 0.5 gives a resize threshold of twice the
		// count, so the set never grows while the recognized AVPs are added.
		Set<AvpId> recognizedAvpSet = new HashSet<AvpId>(recognizedInAvps.length * 4, 0.5f);

		m_isFrontEnd = isFrontEnd;

		// --------------------------------------------------------------------------
		// AVP Preparation:
		// collect the recognized AVPs and check recognized and default AVPs
		// for duplicates
		// --------------------------------------------------------------------------

		{
			for (int i = 0; i < recognizedInAvps.length; i++) {
				Avp avp = recognizedInAvps[i];
				AvpId avpId = new AvpId(avp);
				// The value 7 is the code datatypeToInt gives to Grouped, so a grouped AVP in the
				// recognized list fails construction.
				if (avp.getType() == 7) {
					throw new CompileException("Recognized Grouped AVP not supported "+avpId.toString());
				}
				// Set.add returns false for an id already present, so two recognized AVPs with the
				// same AvpId fail construction.
				if (!recognizedAvpSet.add(avpId)) {
					throw new IllegalParsingArgumentException("Duplicate recognized AVP "+avpId.toString());
				}
			}
		}
		 
		// A null default array is treated like an empty one.
		if (defaultOutAvps == null) {
			defaultOutAvps = EMPTY_AVP_ARRAY;
		}

		Map<AvpId, Avp> defaultAvpMap = new HashMap<AvpId, Avp>();
		{
			for (int i = 0; i < defaultOutAvps.length; i++) {
				Avp avp = defaultOutAvps[i];
				AvpId avpId = new AvpId(avp);
				// Map.put returns the previous value for the key, so a non-null result means two
				// default AVPs share an AvpId.
				Avp duplicateAvp = defaultAvpMap.put(avpId, avp);
				if (duplicateAvp != null) {
					throw new IllegalParsingArgumentException(
							"Duplicate default AVP " + avpId.toString());
				}
			}
		}

		// Comments and text between top-level nodes are skipped. The first element must be
		// Protocol, and later top-level elements are never looked at.
		NodeList nodeList = protocolDefinition.getChildNodes();
 
		Node protocolNode = null;

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (!node.getNodeName().equals(PROTOCOL)) {
				throw new CompileException("Top tag is not \"" + PROTOCOL
						+ "\" [" + node.getNodeName() + ']');
			}
			protocolNode = node;
			break;
		}

		if (protocolNode == null) {
			throw new CompileException("Top node \"" + PROTOCOL
					+ "\" not found");
		}
		// Only isHeaderInformationRequired is read here; any other Protocol attribute is ignored.
		// stringToBool throws on a value other than true, yes, false or no.
		for(int attributes = 0; attributes < protocolNode.getAttributes().getLength(); attributes++){
			if(protocolNode.getAttributes().item(attributes).getNodeName().equals(IS_HEADER_INFORMATION_REQUIRED)){
				m_isHeaderSet = stringToBool(protocolNode.getAttributes().item(attributes).getNodeValue());
			}
		}
		// The children of Protocol are read in phases: SupportedVendorId, Subsession,
		// RecordDefinition, AVP_Def, then Request and Response. Every loop below shares index i
		// and stops at the first element of another name, leaving i there for the next phase. An
		// element out of place ends parsing at the first phase that does not accept it, and
		// nothing after it is compiled.
		nodeList = protocolNode.getChildNodes();

		int i = 0;
		int len = nodeList.getLength();

		// Parse all SupportedVendorId tags
		for (; i < len; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String nodeName = node.getNodeName();
			if (!nodeName.equals(SUPPORTEDVENDORID)) {
				break;
			}
			supportedVendorId(node, supportedVendorIdSet);
		}

		{
			// Unboxes the set into a primitive array for getSupportedVendorId, in HashSet
			// iteration order.
			Long[] aL = supportedVendorIdSet.toArray(new Long[supportedVendorIdSet.size()]);
			long[] al = new long[aL.length];
			for (int k = 0; k < al.length; k++) {
				al[k] = aL[k].longValue();
			}
			m_supportedVendorIds = al;
		}

		// Ignore Subsession

		for (; i < len; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String nodeName = node.getNodeName();
			if (!nodeName.equals(SUBSESSION)) {
				break;
			}
		}
		
		// RecordDefinition elements are skipped the same way and add nothing to the model.
		for (; i < len; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String nodeName = node.getNodeName();
			if (!"RecordDefinition".equals(nodeName)) {
				break;
			}
		}

		// Parse all AVPDef tags
		for (; i < len; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String nodeName = node.getNodeName();
			if (!nodeName.equals(AVP_DEF)) {
				// At the first element after the AVP_Def run, every definition is known. If one is
				// named Command-Code, its code is kept and its code and vendor id are added to the
				// recognized set that every AvpParser built below receives.
				if( avpDefMap.get(COMMANDCODEAVPNAME) != null) {
					m_commandCodeAvpID = new Integer (avpDefMap.get(COMMANDCODEAVPNAME).getCode());
					int commandCodeVendorId = avpDefMap.get(COMMANDCODEAVPNAME).getVendorId();
					recognizedAvpSet.add(new AvpId(m_commandCodeAvpID.intValue() ,commandCodeVendorId));
				}
				break;
			}
			avpdef(node, avpDefMap);
		}

		// Parse all Request and Response tags
		for (; i < len; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String nodeName = node.getNodeName();
			// Bit 0x1 marks a Request; bit 0x2 marks a block that reads AVPs into an event map.
			// Front end: Request gives 0x3 (AvpParser) and Response gives 0 (EventMapParser). Back
			// end: Request gives 0x1 (EventMapParser) and Response gives 0x2 (AvpParser).
			int nodeType = 0;
			if (nodeName.equals(REQUEST)) {
				nodeType |= 0x1;
				if (isFrontEnd) {
					nodeType |= 0x2;
				}
			} else if (nodeName.equals(RESPONSE)) {
				if (!isFrontEnd) {
					nodeType |= 0x2;
				}
			} else {
				// Any other element ends block parsing; it and everything after it are not
				// compiled.
				break;
			}

			// Iterate attributes
			NamedNodeMap attributes = node.getAttributes();
			int attributesCount = attributes.getLength();
			String modelName = null;
			boolean ignoreMFlag = false;
			// Block attribute names match without regard to case. Only name, ignoreMandatoryFlag
			// and comment are accepted.
			for (int j = 0; j < attributesCount; j++) {
				Node attribute = attributes.item(j);
				String attributeName = attribute.getNodeName();
				String attributeValue = attribute.getNodeValue();
				if (attributeName.equalsIgnoreCase(NAME)) {
					modelName = attributeValue;
				} else if (attributeName.equalsIgnoreCase(IGNOREMFLAG)) {
					ignoreMFlag = stringToBool(attributeValue);
				} else if (!attributeName.equalsIgnoreCase(COMMENT)) {
					// The block name appears in the message only if the name attribute came before
					// the unsupported one.
					throw new CompileException((modelName != null ? modelName
							+ ": " : "") + "Unsupported attribute ["
							+ attributeName + "] in " + nodeName + " tag");
				}
			}
			if (modelName == null) {
				throw new CompileException("Missing compulsory attribute "
						+ NAME + " tag in " + nodeName + " tag");
			}
			LinkedList<ConditionEntry> conditionEntries = new LinkedList<ConditionEntry>();
			LinkedList<ModelNode> topNodes = new LinkedList<ModelNode>();
			Map<AvpId, AvpDefaultNode> defaultAvpNodeMap = new HashMap<AvpId, AvpDefaultNode>();
			// Stays null until an AVP_Any element is seen. After the loop it decides whether the
			// explicit AVP ids must be collected.
			Set<AvpId> definedAvpSet = null;
			NodeList xmlNodes = node.getChildNodes();
			int xmlNodesCount = xmlNodes.getLength();
			try {
				// Each default AVP gets a placeholder node at the front of the block, in array
				// order, before any AVP from the XML. Its M bit is set from the AVP_Def of the
				// same name when one exists.
				for (int j = 0; j < defaultOutAvps.length; j++) {
					Avp avp = defaultOutAvps[j];
					AvpDefEntry aAvpDefEntry = avpDefMap.get(avp.getName());
					if(aAvpDefEntry!=null) {
						avp.setMBit(aAvpDefEntry.isMandatory());
					}
					AvpDefaultNode avpDefaultNode = new AvpDefaultNode(null, avp,aLogger);
					topNodes.addLast(avpDefaultNode);
					defaultAvpNodeMap.put(new AvpId(avp), avpDefaultNode);
				}
				for (int j = 0; j < xmlNodesCount; j++) {
					Node xmlNode = xmlNodes.item(j);
					if (xmlNode.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					String xmlNodeName = xmlNode.getNodeName();
					if (xmlNodeName.equals(CONDITION)) {
						ConditionEntry conditionEntry = condition(xmlNode);
						conditionEntries.addLast(conditionEntry);
					} else if (xmlNodeName.equals(AVP)) {
						// An empty base name makes top-level keys just the alias, for example
						// Session-Id rather than a prefixed path.
						ModelNode topNode = avp(xmlNode, avpDefMap, "",
								ignoreMFlag);
						AvpId avpId = new AvpId(topNode);
						AvpDefaultNode avpDefaultNode = defaultAvpNodeMap
								.get(avpId);
						if (avpDefaultNode != null) {
							// This AVP-Id is a default AVP
							if (avpDefaultNode.isNodeSet()) {
								throw new CompileException(
										"111Duplicate AVP definition " + avpId);
							} else {
								// The XML definition is attached to the default placeholder
								// instead of becoming a separate top node, so it keeps the
								// default's position at the front of the block.
								avpDefaultNode.setNode(topNode);
							}
						} else {
							topNodes.addLast(topNode);
						}
					} else if (xmlNodeName.equals(ANYAVP)) {
						// Only one AVP_Any per block is allowed. Its set is filled after the loop,
						// once every explicit AVP is known.
						if (definedAvpSet != null) {
							throw new CompileException(
									"Duplicate <AVP_Any> definition");
						}
						// Sized from the nodes seen so far; the set can still grow when AVPs
						// declared later are added.
						definedAvpSet = new HashSet<AvpId>(topNodes.size() * 4,
								0.5f);
						ModelNode topNode = anyAvp(xmlNode, "", definedAvpSet, myLogger);
						topNodes.addLast(topNode);
					}
				}
				// The whole topNodes list is walked after parsing, so AVPs declared after AVP_Any
				// and default placeholders are included too.
				if (definedAvpSet != null) {
					// Add all explicitly defined AVPs (except AVP_Any itself)
					// to the defined set
					Iterator<ModelNode> iter = topNodes.iterator();
					while (iter.hasNext()) {
						ModelNode node2 = iter.next();
						AvpId avpId = new AvpId(node2);
						if (avpId.getCode() == -2) {
							continue;
						}
						definedAvpSet.add(avpId);
					}
				}

				// With bit 0x2 set the block reads AVPs. The request/response bit then decides how
				// conditions are compiled: all as AVP conditions for a front-end request, or split
				// by toBackEndCondition for a back-end response.
				if ((nodeType & 0x2) != 0) {
					AvpParser avpParser;
					if ((nodeType & 0x1) != 0) {
						// Request on Front-end

						avpParser = new AvpParser(
								modelName,
								topNodes
										.toArray(new ModelNode[topNodes.size()]),
								toAvpCondition(
										conditionEntries
												.toArray(new ConditionEntry[conditionEntries
														.size()]), avpDefMap),
								ignoreMFlag, recognizedAvpSet, aLogger, isFrontEnd);

					} else {
						// Response on Back-end
						
						BackEndConditions backEndConditions = toBackEndCondition(
								conditionEntries
										.toArray(new ConditionEntry[conditionEntries
												.size()]), avpDefMap);

						avpParser = new AvpParser(
								modelName,
								topNodes
										.toArray(new ModelNode[topNodes.size()]),
								backEndConditions.avpConditions,
								backEndConditions.eventMapConditions,
								ignoreMFlag,
								recognizedAvpSet,
								aLogger, isFrontEnd);
					}
					
					// Occurrence rules are recorded only on a front end, where checkOccurrence
					// runs in parseAvpsToMap.
					if(isFrontEnd) {
						if(conditionEntries.size()!=0) {
							// Keyed by the required value of the block's first condition, which
							// checkOccurrence later looks up through the parser's own condition.
							aOccurrenceMapping.put(conditionEntries.getFirst().getRequiredValue(), avpParser.getOccurrenceMap());
							aIncomingAVPOccurrenceMap.put(conditionEntries.getFirst().getRequiredValue(), avpParser.getOccurrenceList());							
						} else {
							aOccurrenceMapping.put("Request", avpParser.getOccurrenceMap());
							aIncomingAVPOccurrenceMap.put("Request", avpParser.getOccurrenceList());
						}						
					}
					
					avpParserList.add(avpParser);

				} else {
					// Zero means a front-end Response. Back-end requests (0x1) keep every default
					// placeholder.
					if (nodeType == 0) {
						// Response on Front-end
						ModelNode[] topNodesCopy = topNodes.toArray(new ModelNode[0]);
						for (ModelNode n : topNodesCopy) {
							// Only a default placeholder for code 278 that received no XML
							// definition is dropped; one the block defines explicitly is kept.
							if (n.getAvpCode() == 278
									&& n instanceof AvpDefaultNode
									&& ((AvpDefaultNode) n).node() == null) {
								// Remove the default Result-Code node
								topNodes.remove(n);
							}
						}
					}
					// Request on Back-end or Response on Front-end
					EventMapParser eventMapParser = new EventMapParser(
							modelName,
							topNodes.toArray(new ModelNode[topNodes.size()]),
							toEventMapCondition(conditionEntries.toArray(new ConditionEntry[conditionEntries.size()])),aLogger);
					eventParserList.add(eventMapParser);
				}
			} catch (ModelException me) {
				me.setModelName(modelName);
				throw me;
			}
		}
		// On a front end requests compile to AvpParsers and responses to EventMapParsers, and the
		// other way round on a back end. Each check therefore picks the list that holds its tag.
		if (isFrontEnd ? avpParserList.isEmpty() : eventParserList.isEmpty()) {
			throw new CompileException("No Request defined");
		}
		if (isFrontEnd ? eventParserList.isEmpty() : avpParserList.isEmpty()) {
			throw new CompileException("No Response defined");
		}
		m_avpParsers = avpParserList
				.toArray(new AvpParser[avpParserList.size()]);
		m_eventMapParsers = eventParserList
				.toArray(new EventMapParser[eventParserList.size()]);
		// Sized at one entry per compiled block.
		m_failedTestList = new ArrayList<FailedTest>(m_avpParsers.length
				+ m_eventMapParsers.length);
		// Small table with load factor 0.5; parseAvpsToMap clears and refills it on every call.
		m_quicklookup = new HashMap<AvpId, String>(16, 0.5f);

		// If there are multiple <Request> or <Response> blocks of the same kind,
		// each of them needs a condition tag; a block without condition tag is
		// only accepted when it is the only one of its kind.
		if (m_avpParsers.length > 1) {
			for (i = 0; i < m_avpParsers.length; i++) {
				if (m_avpParsers[i].getAvpConditions().length == 0) {
					throw new CompileException(
							"Condition tag is mandatory with multiple request blocks in XML file. No Condition tag defined for ["
									+ m_avpParsers[i].getName() + ']');
				}
			}
		}

		if (m_eventMapParsers.length > 1) {
			for (i = 0; i < m_eventMapParsers.length; i++) {
				if (m_eventMapParsers[i].getEventMapConditions().length == 0) {
					throw new CompileException(
							"Condition tag is mandatory with multiple response blocks in XML file. No Condition tag defined for ["
									+ m_eventMapParsers[i].getName() + ']');
				}
			}
		}
	}

	// --------------------------------------------------------------------------
	// Other private static (helper) methods
	// --------------------------------------------------------------------------

	private static class BackEndConditions {
		/**
		 * Result of toBackEndCondition. Conditions on defined AVPs go into the first array and
		 * conditions on event map keys into the second; both reach the back-end response
		 * AvpParser.
		 */
		final AvpCondition[] avpConditions;
		final EventMapCondition[] eventMapConditions;

		public BackEndConditions(AvpCondition[] avpConditions,
				EventMapCondition[] eventMapConditions) {
			this.avpConditions = avpConditions;
			this.eventMapConditions = eventMapConditions;
		}
	}

	// --------------------------------------------------------------------------
	// Static parsing methods
	// ----------------------
	// Note that since all parsing methods are static, we pass on all relevant
	// parameters (including implicit "this").
	// For parsing methods, the return value is usually the constructed parse
	// tree node.
	// --------------------------------------------------------------------------

	static ModelNode anyAvp(Node xmlNode, String nameBase,
			Set<AvpId> definedAvpSet, Logger aLogger) throws ModelException {

		// Builds the catch-all node for an AVP_Any tag. The name defaults to AVP, so the key is
		// nameBase plus AVP unless a name attribute overrides it. The definedAvpSet passed in
		// starts empty and is filled by the caller with the ids of the explicit AVPs beside it.
		NamedNodeMap attributes = xmlNode.getAttributes();
		int attributeCount = attributes.getLength();

		String name = AVP;
		String counter = null;

		String aDefaultValue = "";
		String aOccurenceValue = "";
		boolean aDefaultFlag = false;
		boolean aOccurrenceFlag = false;

		for (int i = 0; i < attributeCount; i++) {
			Node attribute = attributes.item(i);
			String attributeName = attribute.getNodeName();
			String attributeValue = attribute.getNodeValue();
			if (attributeName.equals(NAME)) {
				name = attributeValue;
			} else if (attributeName.equals(COUNTER)) {
				counter = attributeValue;
			} else if (attributeName.equals(DEFAULT_VALUE)) {
				aDefaultValue = attributeValue;
				aDefaultFlag = true;
			} else if (attributeName.equals(OCCURRENCE)) {
				aOccurenceValue = attributeValue;
				aOccurrenceFlag = true;
			} else if (!attributeName.equals(COMMENT)) {
				throw new CompileException("Unsupported attribute ["
						+ attributeName + ']');
			}
		}
		if (name == null) {
			throw new CompileException("Missing attribute " + NAME);
		}
		if (name.length() < 1) {
			throw new CompileException("Empty attribute " + NAME);
		}

		// An occurrence attribute that is present but blank, such as occurrence=" ", fails; an
		// absent one is simply not applied.
		if ((aOccurenceValue.trim().length() < 1 || aOccurenceValue
				.equals(""))
				&& aOccurrenceFlag) {
			throw new CompileException("Empty occurrence value for attribute "
					+ name);
		}

		String myName = nameBase + name;

		ModelNode modelNode;

		// The node is built with the bare name, while setKey gives it the full path key, such as
		// Grp-AVP under nameBase Grp-.
		modelNode = new AvpDumpNode(name, definedAvpSet,aLogger);
		modelNode.setKey(myName);

		if (aDefaultFlag) {
			modelNode.setDefaultValue(aDefaultValue.trim());
		}
		if (aOccurrenceFlag) {
			modelNode.setOccurrenceValue(aOccurenceValue);
		}

		// A non-empty counter wraps the node in a CounterNode keyed by nameBase plus the counter
		// name; with nameBase Grp- and counter n the key is Grp-n. Default and occurrence are set
		// again on the wrapper, since the wrapper is what the caller receives.
		if (counter != null && counter.length() > 0) {
			modelNode = new CounterNode((String) null, modelNode, myLogger);
			modelNode.setKey(nameBase + counter);
			if (aDefaultFlag) {
				modelNode.setDefaultValue(aDefaultValue.trim());
			}
			if (aOccurrenceFlag) {
				modelNode.setOccurrenceValue(aOccurenceValue);
			}
		}

		return modelNode;
	}

	static ModelNode avp(Node xmlNode, Map<String, AvpDefEntry> avpDefMap,
			String nameBase, boolean ignoreMFlag) throws ModelException {
		// Iterate the attributes
		NamedNodeMap attributes = xmlNode.getAttributes();
		// The starting values mean "not given": code and type -1, vendor id 0, '-' for the AVP and
		// index separators, ';' for lists, and normal mapping.
		int attributesCount = attributes.getLength();
		String name = null;
		char avpSep = '-';
		int code = -1;
		int vendorId = 0;
		int type = -1;
		boolean mandatoryFlag = false;
		boolean mandatoryFlagSet = false;
		String alias = null;
		int mapping = MAP_NORMAL;
		char listSep = ';';
		boolean mappingAsList = false;

		String aDefaultValue = "";
		String aOccurenceValue = "";

		String counter = null;
		char indexSep = '-';

		boolean aDefaultFlag = false;
		boolean aOccurrenceFlag = false;
		for (int i = 0; i < attributesCount; i++) {
			Node attribute = attributes.item(i);
			String attributeName = attribute.getNodeName();
			String attributeValue = attribute.getNodeValue();
			if (attributeName.equals(NAME)) {
				name = attributeValue;
			} else if (attributeName.equals(DEFAULT_VALUE)) {
				aDefaultValue = attributeValue;
				aDefaultFlag = true;
			} else if (attributeName.equals(OCCURRENCE)) {
				aOccurenceValue = attributeValue;
				aOccurrenceFlag = true;
			} else if (attributeName.equals(AVPSEP)) {
				avpSep = valueToSeparator(attributeValue, AVPSEP);
			} else if (attributeName.equals(CODE)) {
				code = valueToInt(attributeValue, CODE);
			} else if (attributeName.equals(VENDORID)) {
				vendorId = valueToInt(attributeValue, VENDORID);
			} else if (attributeName.equals(TYPE)) {
				type = datatypeToInt(attributeValue);
			} else if (attributeName.equals(MANDATORY)) {
				mandatoryFlag = stringToBool(attributeValue);
				mandatoryFlagSet = true;
			} else if (attributeName.equals(ALIAS)) {
				alias = attributeValue;
			} else if (attributeName.equals(MAPPING)) {
				// A list mapping is remembered as a flag and the element is otherwise handled as
				// normal. The list wrapper is added at the end, around a grouped or simple node
				// alike.
				mapping = mappingToInt(attributeValue);
				if (mapping == MAP_LIST) {
					mappingAsList = true;
					mapping = MAP_NORMAL;
				}
			} else if (attributeName.equals(LISTSEP)) {
				listSep = valueToSeparator(attributeValue, LISTSEP);
			} else if (attributeName.equals(COUNTER)) {
				counter = attributeValue;
			} else if (attributeName.equals(INDEXSEP)) {
				indexSep = valueToSeparator(attributeValue, INDEXSEP);
			} else if (!attributeName.equals(COMMENT)) {
				throw new CompileException("Unsupported attribute ["
						+ attributeName + ']');
			}
			// Without an occurrence attribute, fall back to the occurrence of the AVP definition
			if (!aOccurrenceFlag && i == (attributesCount - 1)) {
				// This runs on the last attribute, so the name is known whatever its position. The
				// AVP_Def occurrence applies only when the element has none of its own, and since
				// a name is required there is always a last attribute on elements that pass.
				AvpDefEntry occurrenceDefEntry = avpDefMap.get(name);
				String occurrenceForDef = occurrenceDefEntry != null ? occurrenceDefEntry.getOccurrence() : null;
				if (occurrenceForDef != null) {
					aOccurenceValue = occurrenceForDef;
					aOccurrenceFlag = true;
				}
			}
		}
		if (name == null) {
			throw new CompileException("Missing attribute " + NAME);
		}

		if (name.length() < 1) {
			throw new CompileException("Empty attribute " + NAME);
		}
		if ((aOccurenceValue.length() < 1 || aOccurenceValue.equals(""))
				&& aOccurrenceFlag) {
			throw new CompileException("Empty occurrence value for attribute "
					+ name);
		}

		ModelNode modelNode;

		// Without a definition the element must give both code and type itself. Otherwise each
		// missing value below comes from the definition.
		AvpDefEntry avpDefEntry = avpDefMap.get(name);

		if (avpDefEntry == null && (code == -1 || type == -1)) {
			throw new CompileException("AVP Definition not found [" + name + ']');
		}

		// The vendor id comes from the definition only when neither vendorId nor code is given. An
		// element with code="5" and no vendorId therefore keeps vendor id 0, not the definition's.
		if (vendorId == 0 && code == -1) {
			vendorId = avpDefEntry.getVendorId();
		}
		if (code == -1) {
			code = avpDefEntry.getCode();
		}
		if (type == -1) {
			type = avpDefEntry.getType();
		}
		// An explicit mandatoryFlag wins; otherwise the definition's flag applies, and with no
		// definition the flag stays false.
		if (!mandatoryFlagSet && avpDefEntry != null) {
			mandatoryFlag = avpDefEntry.isMandatory();
		}

		// The default alias is the name, with '$' added for list mapping; name Foo with
		// mapping="list" gives alias Foo$.
		if (alias == null) {
			alias = name;
			if (mappingAsList) {
				alias += '$';
			}
		}

		// Keys join ancestor names. With nameBase Grp- and alias Sub, myName is Grp-Sub, and
		// children of a grouped Sub start with Grp-Sub- using this element's avpSep.
		String myName = nameBase + alias;
		String newBaseName = myName + avpSep;

		// Type 7 is Grouped. Its children are compiled recursively, and any text or other
		// non-element content is skipped.
		if (type == 7) {
			NodeList subNodeList = xmlNode.getChildNodes();
			int subNodeListLen = subNodeList.getLength();
			List<ModelNode> subModelNodeList = new LinkedList<ModelNode>();
			List<ModelNode> indexList = new LinkedList<ModelNode>();
			Set<AvpId> definedAvpSet = null;
			String myBaseName = newBaseName;
			for (int i = 0; i < subNodeListLen; i++) {
				Node subNode = subNodeList.item(i);
				if (subNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String subNodeName = subNode.getNodeName();
				if (subNodeName.equals(AVP)) {
					ModelNode subModelNode = avp(subNode, avpDefMap,
							myBaseName, ignoreMFlag);
					// Index children define the array dimensions and are kept apart from the
					// ordinary children. They are allowed only under mapping="array".
					if (subModelNode instanceof IndexNode) {
						if (mapping != MAP_ARRAY) {
							throw new CompileException(
									name
											+ ": Index nodes only allowed in Arrays");
						}
						indexList.add(subModelNode);
					} else {
						subModelNodeList.add(subModelNode);
					}
				} else if (subNodeName.equals(ANYAVP)) {
					if (definedAvpSet != null) {
						throw new CompileException(
								"Duplicate <AVP_Any> definition");
					}
					definedAvpSet = new HashSet<AvpId>(
							subModelNodeList.size() * 4, 0.5f);
					ModelNode subModelNode = anyAvp(subNode, myBaseName,
							definedAvpSet, myLogger);
					subModelNodeList.add(subModelNode);
				} else {
					throw new CompileException("Illegal subTag [" + subNodeName
							+ "] in Grouped AVP \"" + name + '"');
				}
			}
			ModelNode[] subNodes = subModelNodeList
					.toArray(new ModelNode[subModelNodeList.size()]);
			// As at the top level, every sibling except the AVP_Any node itself goes into its
			// defined set, whatever the order of declaration.
			if (definedAvpSet != null) {
				for (int i = 0; i < subNodes.length; i++) {
					AvpId avpId = new AvpId(subNodes[i]);
					if (avpId.getCode() == -2) {
						continue;
					}
					definedAvpSet.add(avpId);
				}
			}
			// A grouped AVP with no ordinary children keys on its own name, without the trailing
			// separator. A default value is set under that same key below.
			if (subNodes.length == 0) {
				newBaseName = myName;
			}

			if (mapping == MAP_ARRAY) {
				if (indexList.size() < 1) {
					throw new CompileException("ArrayNode \"" + name
							+ "\": No index AVP defined");
				}
				// The array depth is the number of index children. groupedAvp expands one level
				// per index node, in document order, starting at level 0 with an empty index value
				// and length 0.
				modelNode = groupedAvp(newBaseName, indexSep, code, vendorId,
						mandatoryFlag, ignoreMFlag, subNodes, indexList.size(),
						0, indexList
								.toArray(new IndexNode[indexList.size()]),
						new Avp[indexList.size()], mapping == MAP_GROUP, null, 0);
				if (aOccurrenceFlag) {
					modelNode.setOccurrenceValue(aOccurenceValue);
				}
			} else {
				modelNode = new GroupedNode(newBaseName, code, vendorId,
						mandatoryFlag, ignoreMFlag, subNodes,
						mapping == MAP_GROUP,myLogger);
				if (aOccurrenceFlag) {
					modelNode.setOccurrenceValue(aOccurenceValue);
				}
			}
			if (subNodes.length == 0) {
				if (aDefaultFlag) {
					modelNode.setKey(myName);
					modelNode.setDefaultValue(aDefaultValue.trim());
				}
			}
		} else {
			NodeList subNodeList = xmlNode.getChildNodes();
			int subNodeListLen = subNodeList.getLength();
			// LinkedHashSet keeps enum and index values in document order and rejects repeats,
			// which the add checks below turn into compile errors.
			Set<EnumValue> enumValueSet = new LinkedHashSet<EnumValue>();
			Set<String> indexValueSet = null;
			if (mapping == MAP_INDEX) {
				indexValueSet = new LinkedHashSet<String>();
			}
			for (int i = 0; i < subNodeListLen; i++) {
				Node subNode = subNodeList.item(i);
				if (subNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String subNodeName = subNode.getNodeName();
				if (subNodeName.equals(ENUMVALUE)) {
					Set<EnumValue> aEnumValueSet = enumValue(subNode, name);
					Iterator<EnumValue> iterator = aEnumValueSet.iterator();
					while (iterator.hasNext()) {
						EnumValue enumValue = iterator.next();
						if (!enumValueSet.add(enumValue)) {
							throw new CompileException(name
									+ ": Duplicate values detected in "
									+ AVP_DEF);
						}
					}
				} else if (subNodeName.equals(INDEX)) {
					if (mapping != MAP_INDEX) {
						throw new CompileException(name + ": " + INDEX
								+ " tags only allowed when " + MAPPING + "=\""
								+ MAPPING_INDEX + '"');
					}
					String value = indexValue(subNode);
					if (!indexValueSet.add(value)) {
						throw new CompileException(name + ": Duplicated "
								+ INDEX + ": \"" + value + '"');
					}
				} else {
					throw new CompileException(name + ": Sub tag " + subNodeName
							+ " not allowed");
				}
			}

			EnumValue[] enumValues;
			// An element with no EnumValue children of its own takes the definition's values; any
			// EnumValue child replaces them entirely.
			if (enumValueSet.isEmpty() && avpDefEntry != null) {
				// Implicit case - use enumValues from AVPDef
				enumValues = avpDefEntry.getEnumValues();
			} else {
				enumValues = enumValueSet
						.toArray(new EnumValue[enumValueSet.size()]);
			}
			// The mask keeps the low nine bits, which hold every code datatypeToInt returns, up to
			// 0x109. Without a definition the date format passed is empty.
			SimpleDiameterNode simpleDiameterNode = createSimpleDiameterNode(
					alias, type & 0x1ff, code, vendorId, mandatoryFlag,
					avpDefEntry != null ? avpDefEntry.getDateformat() : "");

			switch (mapping) {
			case MAP_NORMAL:
				// Enum values, whether from the element or the definition, wrap the simple node in
				// an EnumValueNode; otherwise the simple node itself is used.
				if (enumValues != null && enumValues.length > 0) {
					modelNode = new EnumValueNode(alias, simpleDiameterNode,
							enumValues,myLogger);
				} else {
					modelNode = simpleDiameterNode;
				}
				break;
			case MAP_NONE:
				modelNode = new NoMappingNode(alias, simpleDiameterNode,myLogger);
				break;

			case MAP_INDEX:
				// An index AVP cannot also be counted.
				if (counter != null) {
					throw new CompileException(
							"Illegal attribute combination: mapping=\"index\" counter=\"...\"");
				}
				if (enumValues != null && enumValues.length > 0) {
					EnumValueNode enumValueNode = new EnumValueNode(alias,
							simpleDiameterNode, enumValues,myLogger);
					modelNode = new IndexNode(alias, enumValueNode,
							indexValueSet,myLogger);
				} else {
					modelNode = new IndexNode(alias, simpleDiameterNode,
							indexValueSet,myLogger);
				}
				break;
			case MAP_GROUP:
				throw new CompileException(name + ": Illegal " + MAPPING + "=\""
						+ MAPPING_GROUP + "\" - only allowd for Grouped AVP");

			case MAP_ARRAY:
				throw new CompileException("Illegal " + MAPPING + "=\""
						+ MAPPING_ARRAY + "\" for AVP \"" + name + "\" - "
						+ TYPE + " is not " + GROUPED);
			case MAP_SUM:
				// Only the numeric codes 1 to 6, Integer32 through Float64, accept sum mapping.
				if (isNumberNode(type)) {
					// Unlike the other nodes here, the SumNode is built with the full key myName
					// as its name.
					modelNode = new SumNode(myName, simpleDiameterNode,myLogger);
				} else {
					throw new CompileException(
							"Mapping=\"sum\" only supported for Numeric Nodes. It is not supported for node = "
									+ myName);
				}
				break;
			default:
				throw new CompileException("Corrupted " + MAPPING + "=\""
						+ mapping + '"');
			}
			// setKey gives the full path key, even though most of the nodes above were built with
			// the bare alias.
			modelNode.setKey(myName);

			if (aDefaultFlag) {
				modelNode.setDefaultValue(aDefaultValue.trim());
			}
			if (aOccurrenceFlag) {
				modelNode.setOccurrenceValue(aOccurenceValue);
			}
		}

		// The list wrapper is keyed by myName and joins values with listSep, ';' by default.
		if (mappingAsList) {
			ListNode listNode = new ListNode(myName, listSep, modelNode, myLogger);

			modelNode = listNode;
			if (aOccurrenceFlag) {
				modelNode.setOccurrenceValue(aOccurenceValue);
			}
		}

		// The counter wrapper sits outside any list wrapper and is keyed on nameBase. For a
		// top-level AVP with counter="cnt" the counter key is just cnt.
		if (counter != null && counter.length() > 0) {
			modelNode = new CounterNode((String) null, modelNode,myLogger);
			modelNode.setKey(nameBase + counter);
			if (aDefaultFlag) {
				modelNode.setDefaultValue(aDefaultValue.trim());
			}
			if (aOccurrenceFlag) {
				modelNode.setOccurrenceValue(aOccurenceValue);
			}
		}
		// A non-empty definition date format is copied onto the outermost node, whichever wrapper
		// that is.
		if(avpDefEntry != null && !avpDefEntry.getDateformat().equals(""))
		modelNode.setDateFormat(avpDefEntry.getDateformat());
		return modelNode;
	}

	private static ModelNode groupedAvp(String nameBase, char indexSep, int avpCode,
			int vendorId, boolean mFlag, boolean ignoreMFlag, ModelNode[] subNodes,
			int arrayDepth, int arrayLevel, IndexNode[] indexNodes,
			Avp[] avps, boolean isMappingGroup, String indexValue, int indexValueLength) throws ModelException {
		// The recursion ends once every index level is expanded. Each leaf gets its own clones of
		// the child nodes, so keys prefixed for one array slot do not change another slot.
		if (arrayLevel >= arrayDepth) {
			ModelNode[] cloneSubNodes = new ModelNode[subNodes.length];
			try {
				for (int i = 0; i < subNodes.length; i++) {
					cloneSubNodes[i] = (ModelNode) subNodes[i].clone();	
					// Prefixes each cloned child's key with the full path of this slot, such as
					// G-A-1-, and passes on the accumulated index length.
					cloneSubNodes[i].prefixKey(nameBase, indexValueLength);
					
					// Diameter nodes also take the prefixed key as their name.
					if(cloneSubNodes[i] instanceof DiameterNode)
					{
						((DiameterNode) cloneSubNodes[i]).setName(cloneSubNodes[i].getKey());
					}
				}
			} catch (CloneNotSupportedException cnse) {
				throw new IllegalStateException("Clone failed (" + nameBase
						+ "): ", cnse);
			}
			return new GroupedNode(nameBase, avpCode, vendorId, mFlag, ignoreMFlag,
					cloneSubNodes, avps, isMappingGroup,myLogger);
		}
		// Example: two index nodes with values A,B and 1,2, base G- and separator '-'. Level 0
		// builds G-A- and G-B-; under G-A-, level 1 builds leaves G-A-1- and G-A-2-. The last
		// argument grows by the value length plus one per level: 0, then 1+0+1 = 2 for A, then
		// 1+2+1 = 4 for 1.
		Object[] indexValues = indexNodes[arrayLevel].getIndexValues();
		ModelNode[] arraySubNodes = new ModelNode[indexValues.length];
		for (int i = 0; i < indexValues.length; i++) {
			String myName = nameBase + indexValues[i];
			String newNameBase = myName + indexSep;
			// The AVP for this index value is written into the shared avps array at this level
			// before recursing. A leaf is thus built while the slots of all levels above it hold
			// its own index AVPs.
			avps[arrayLevel] = indexNodes[arrayLevel].getAvpByIndex(i);
			arraySubNodes[i] = groupedAvp(newNameBase, indexSep, avpCode, vendorId, mFlag,
					ignoreMFlag, subNodes, arrayDepth, arrayLevel + 1, indexNodes,
					avps, isMappingGroup, indexValues[i].toString(), indexValues[i].toString().length()+indexValueLength+1);
		}
		// One ArrayNode per level, with one child per index value, in the order the index node
		// returns them.
		return new ArrayNode(nameBase, indexSep, indexNodes[arrayLevel], indexValues,
				arraySubNodes, ignoreMFlag,myLogger);
	}

	private static int mappingToInt(String value) throws ModelException {
		// Case-insensitive; any value other than the seven mapping names is a compile error.
		if (value.equalsIgnoreCase(MAPPING_NORMAL)) {
			return MAP_NORMAL;
		}
		if (value.equalsIgnoreCase(MAPPING_NONE)) {
			return MAP_NONE;
		}
		if (value.equalsIgnoreCase(MAPPING_ARRAY)) {
			return MAP_ARRAY;
		}
		if (value.equalsIgnoreCase(MAPPING_INDEX)) {
			return MAP_INDEX;
		}
		if (value.equalsIgnoreCase(MAPPING_LIST)) {
			return MAP_LIST;
		}
		if (value.equalsIgnoreCase(MAPPING_GROUP)) {
			return MAP_GROUP;
		}	
		if (value.equalsIgnoreCase(MAPPING_SUM)) {
			return MAP_SUM;
		}
		throw new CompileException("Illegal " + MAPPING + " value [" + value
				+ ']');
	}

	private static char valueToSeparator(String value, String name)
	throws ModelException {
		// Separators must be exactly one character; an empty value or a value such as "--" fails.
		if (value.length() != 1) {
			throw new CompileException("Separator \"" + name
					+ "\" must be one character only [" + value + ']');
		}
		return value.charAt(0);
	}

	static int valueToInt(String s, String name) throws ModelException {
		try {
			// Decimal only, unlike the Long.decode in supportedVendorId, so a value such as 0x10
			// fails here.
			int value = Integer.parseInt(s);
			return value;
		} catch (NumberFormatException nfe) {
			throw new CompileException("Invalid " + name + " [" + s + "]: ", nfe);
		}
	}

	private static ConditionEntry condition(Node xmlNode)
	throws ModelException {
		// Iterate the attributes
		NamedNodeMap attributes = xmlNode.getAttributes();
		// Only key and value are read and both are required; any other attribute, comment
		// included, is ignored here.
		int len = attributes.getLength();
		String key = null;
		String value = null;
		for (int i = 0; i < len; i++) {
			Node attribute = attributes.item(i);
			if (attribute.getNodeType() != Node.ATTRIBUTE_NODE) {
				continue;
			}
			String name = attribute.getNodeName();
			if (name.equals(KEY)) {
				key = attribute.getNodeValue();
			} else if (name.equals(VALUE)) {
				value = attribute.getNodeValue();
			}
		}
		if (key == null) {
			throw new CompileException("Illegal " + CONDITION
					+ " missing compulsary attribute " + KEY + " in "
					+ CONDITION + " tag");
		}
		if (value == null) {
			throw new CompileException(key + ": Illegal " + CONDITION
					+ " missing compulsary attribute " + VALUE + " in "
					+ CONDITION + " tag");
		}
		return new ConditionEntry(key, value);
	}

	/**
	 * Converts an array of condition entries into event map conditions.
	 * 
	 * @param conditionEntries
	 *            The condition entries to convert.
	 * @return The converted event map condition array.
	 */
	private static EventMapCondition[] toEventMapCondition(
			ConditionEntry[] conditionEntries) {
		// One event map condition per entry, in the same order, holding the key and required value
		// unchanged.
		int len = conditionEntries.length;
		EventMapCondition[] eventMapConditions = new EventMapCondition[len];
		for (int i = 0; i < len; i++) {
			eventMapConditions[i] = new EventMapCondition(
					conditionEntries[i].getKey(), conditionEntries[i]
							.getRequiredValue());
		}
		return eventMapConditions;
	}

	static void supportedVendorId(Node supportedVendorIdNode,
			Set<Long> supportedVendorIdSet) throws ModelException {
		// Long.decode accepts decimal, 0x or # hex and leading-zero octal. vendorId="0x10" and
		// "16" both give 16, so the second is reported as a duplicate.
		NamedNodeMap namedNodeMap = supportedVendorIdNode.getAttributes();
		int len = namedNodeMap.getLength();
		for (int i = 0; i < len; i++) {
			Node node = namedNodeMap.item(i);
			if (node.getNodeType() != Node.ATTRIBUTE_NODE) {
				continue;
			}
			String nodeName = node.getNodeName();
			if (nodeName.equals(VENDORID)) {
				String s = node.getNodeValue();
				try {
					if (!supportedVendorIdSet.add(Long.decode(s))) {
						throw new CompileException(
								"Duplicate SupportedVendorId [" + s + ']');
					}
				} catch (NumberFormatException nfe) {
					throw new CompileException("Invalid " + VENDORID + " ["
							+ s + "] in " + SUPPORTEDVENDORID + "tag: ", nfe);
				}
			} else if (!nodeName.equals(COMMENT)) {
				throw new CompileException("Unsupported attribute [" + nodeName
						+ "] in " + SUPPORTEDVENDORID + " tag");
			}
		}
	}

	private static void avpdef(Node avpDefNode,
			Map<String, AvpDefEntry> avpDefMap) throws ModelException {
		// Unlike AVP elements, an AVP_Def ignores unknown attributes instead of rejecting them.
		NamedNodeMap namedNodeMap = avpDefNode.getAttributes();
		int len = namedNodeMap.getLength();
		String name = null;

		String aDateFormat = "";
		boolean isDateFormatSet = false;
		int code = -1;
		int vendorId = 0;
		int type = -1;
		String occurrence = null;
		boolean mandatory = false;
		EnumValue[] enumValues = null;
		for (int i = 0; i < len; i++) {
			Node node = namedNodeMap.item(i);
			String nodeName = node.getNodeName();
			if (node.getNodeType() != Node.ATTRIBUTE_NODE) {
				continue;
			}
			if (nodeName.equals(NAME)) {
				name = node.getNodeValue();
			} else if (nodeName.equals(CODE)) {
				code = valueToInt(node.getNodeValue(), CODE);
			} else if (nodeName.equals(VENDORID)) {
				vendorId = valueToInt(node.getNodeValue(), VENDORID);
			} else if (nodeName.equals(TYPE)) {
				type = datatypeToInt(node.getNodeValue());
			} else if (nodeName.equals(FORMAT)) {
				aDateFormat = node.getNodeValue();
				isDateFormatSet = true;

			} else if (nodeName.equals(MANDATORY)) {
				String s = node.getNodeValue();
				try {
					// The boolean parse error is rethrown as a CompileException, named after the
					// definition when the name attribute came earlier.
					mandatory = stringToBool(s);
				} catch (NumberFormatException nfe) {
					throw new CompileException((name != null ? name + ": " : "")
							+ "Invalid " + MANDATORY + " [" + s + "]: ", nfe);
				}
			} else if (nodeName.equals(OCCURRENCE)) {
				occurrence = node.getNodeValue();
			}
		}
		if (name == null) {
			throw new CompileException("Missing required attribute " + NAME
					+ " in " + AVP_DEF + " tag");
		}
		if (name.length() < 1) {
			throw new CompileException("Empty required attribute " + NAME
					+ " in " + AVP_DEF + " tag");
		}
		if (code == -1) {
			throw new CompileException(name
					+ ": Missing required attribute " + CODE + " in " + AVP_DEF
					+ " tag");
		}
		if (type == -1) {
			throw new CompileException(name
					+ ": Missing required attribute " + TYPE + " in " + AVP_DEF
					+ " tag");
		}

		// A format attribute that is present but blank fails; an absent one leaves the date format
		// empty.
		if (isDateFormatSet == true && aDateFormat.trim().length() < 1) {
			throw new CompileException(name
					+ ": Missing required attribute " + FORMAT + " in " + AVP_DEF
					+ " tag");
		}

		// Only non-grouped definitions may have children, and all of them must be EnumValue. For
		// Grouped, enumValues stays null.
		if (type != 7) {
			Set<EnumValue> enumValueSet = new LinkedHashSet<EnumValue>();

			NodeList nodeList = avpDefNode.getChildNodes();
			int nodeListLen = nodeList.getLength();
			for (int j = 0; j < nodeListLen; j++) {
				Node subNode = nodeList.item(j);
				if (subNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String subNodeName = subNode.getNodeName();
				if (!subNodeName.equals(ENUMVALUE)) {
					throw new CompileException(name
							+ ": Illegal sub tag in "+AVP_DEF+" [" + subNodeName + ']');
				}
  
				Set<EnumValue> enumValueObject = enumValue(subNode,name);
				Iterator<EnumValue> iterator = enumValueObject.iterator();
				while(iterator.hasNext())
				{
					EnumValue anEnumValue = iterator.next();
					if(!enumValueSet.add(anEnumValue))
							{
						throw new CompileException(name
								+ ": Duplicate values detected in "+AVP_DEF);
							}
				}
			}
			enumValues = enumValueSet.toArray(new EnumValue[enumValueSet.size()]);
		}
		AvpDefEntry avpDefEntry = new AvpDefEntry(name, code, vendorId, type,
				mandatory, enumValues, aDateFormat, occurrence);
		// Definitions are keyed by name, so a second AVP_Def with the same name fails even when
		// its code and type match.
		AvpDefEntry duplicateAvpDefEntry = avpDefMap
		.put(name, avpDefEntry);
		if (duplicateAvpDefEntry != null) {
			throw new CompileException("Duplicate AVP_def: ["
					+ avpDefEntry.getName() + ']');
		}
	}

	private static String indexValue(Node indexValueNode)
	throws ModelException {
		// Iterate the attributes
		NamedNodeMap attributes = indexValueNode.getAttributes();
		// Only the value attribute is read, and it is required.
		int len = attributes.getLength();
		String value = null;
		for (int i = 0; i < len; i++) {
			Node attribute = attributes.item(i);
			if (attribute.getNodeType() != Node.ATTRIBUTE_NODE) {
				continue;
			}
			String attributeName = attribute.getNodeName();
			if (attributeName.equals(VALUE)) {
				value = attribute.getNodeValue();
			}
		}
		if (value == null) {
			throw new CompileException("Missing required attribute " + VALUE
					+ " in " + INDEX + " tag");
		}
		return value;
	}

	static Set<EnumValue> enumValue(Node enumValueNode,String name)
	throws ModelException {
		// Iterate the attributes
		NamedNodeMap attributes = enumValueNode.getAttributes();
		// An EnumValue gives either one value or an inclusive min..max range. min=1 max=3 yields
		// the values 1, 2 and 3, all with the same alias.
		int len = attributes.getLength();
		String value = null;
		String alias = null;
		int max=-1;
		int min=-1;
		
		boolean isMaximumSet=false;
		boolean isMinimumSet=false;
		boolean isValueSet=false;
		for (int i = 0; i < len; i++) {
			Node attribute = attributes.item(i);
			if (attribute.getNodeType() != Node.ATTRIBUTE_NODE) {
				continue;
			}
			String attributeName = attribute.getNodeName();
			if (attributeName.equals(VALUE)) {
				value = attribute.getNodeValue();
				isValueSet=true;
			} else if (attributeName.equals(ALIAS)) {
				alias = attribute.getNodeValue();
			}
			else if (attributeName.equals(MAXIMUM)) {
				max = valueToInt(attribute.getNodeValue(), MAXIMUM);
				isMaximumSet=true;
			}else if (attributeName.equals(MINIMUM)) {
				min = valueToInt(attribute.getNodeValue(), MINIMUM);
				isMinimumSet=true;
			}
		}
		if(isMinimumSet && isMaximumSet && isValueSet )
		{
			throw new CompileException(name+ ": Either Maximum/Minimum"
					+" attributes or Value attribute should be defined "
					+" in "+ENUMVALUE+" tag");
		}
		if(isMaximumSet && !isMinimumSet)
		{
			throw new CompileException(name+ ": Minimum attribute value should be defined when "
					+ "Maximum attribute value is defined "
					+" in "+ENUMVALUE+" tag");
		}
		if(isMinimumSet && !isMaximumSet)
		{
			throw new CompileException(name+ ": Maximum attribute value should be defined when "
					+ "Minimum attribute value is defined "
					+" in "+ENUMVALUE+" tag");
		}
		if(isMinimumSet && min<0)
		{
			throw new CompileException(name+ ": Minimum attribute value cannot be less than Zero "
					+" in "+ENUMVALUE+" tag");
		}
		if(isMaximumSet && max<0)
		{
			throw new CompileException(name+ ": Maximum attribute value cannot be less than Zero "
					+" in "+ENUMVALUE+" tag");
		}
		// With neither bound given both stay -1, so this comparison only matters for a real range,
		// such as min=5 max=2.
		if(min>max)
		{
			throw new CompileException(name+ ": Minmum attribute value cannot be more than Maximum attribute value "
					+" in "+ENUMVALUE+" tag");
		}
		// Without a range, the value must contain something other than spaces.
		if(!isMinimumSet && !isMaximumSet && (value==null || value.trim().equals("")))
		{
			throw new CompileException("Missing required attribute " + VALUE
					+ " in " + ENUMVALUE + " tag");
		}	
		// A HashSet, so the values from a range reach the caller's LinkedHashSet in hash order,
		// not in numeric order.
		Set<EnumValue> enumValueSet = new HashSet<EnumValue>();
		if(isMinimumSet && isMaximumSet)
		{
			for(int l=min;l<=max;l++)
			{
				EnumValue anEnumValue=new EnumValue(String.valueOf(l),alias);
				enumValueSet.add(anEnumValue);

			}
		}
		else{
			enumValueSet.add(new EnumValue(value,alias));

		}
		return enumValueSet;
	}

	// --------------------------------------------------------------------------
	// These methods take a map (name to AVP definition entry) and consult it
	// for each condition key to build the conditions
	// --------------------------------------------------------------------------

	public static AvpCondition[] toAvpCondition(
			ConditionEntry[] conditionEntries, Map<String, AvpDefEntry> avpDefMap)
	throws ModelException {
		// Every key must name an AVP_Def. The condition tests that AVP's value, read through a
		// node built from the definition, against the required value.
		int len = conditionEntries.length;
		AvpCondition[] avpConditions = new AvpCondition[len];
		for (int i = 0; i < len; i++) {
			String key = conditionEntries[i].getKey();
			AvpDefEntry avpDef = avpDefMap.get(key);
			if (avpDef == null) {
				throw new CompileException("Illegal " + CONDITION
						+ " - key not defined [" + key + ']');
			}

			SimpleDiameterNode node = createSimpleDiameterNode(avpDef);
			if (node == null) {
				// createSimpleDiameterNode throws for unsupported types,
				// so this is only a safeguard
				throw new CompileException("Illegal " + CONDITION
						+ " - type not supported [" + key + ']');
			}
			avpConditions[i] = new AvpCondition(node, conditionEntries[i]
			                                                           .getRequiredValue());
		}
		return avpConditions;
	}

	// Split the conditions into AVP and event map conditions
	public static BackEndConditions toBackEndCondition(
			ConditionEntry[] conditionEntries,
			Map<String, AvpDefEntry> avpDefMap) throws ModelException {

		int len = conditionEntries.length;

		LinkedList<AvpCondition> avpConditionList = new LinkedList<AvpCondition>();
		LinkedList<EventMapCondition> eventMapConditionList = new LinkedList<EventMapCondition>();

		for (int i = 0; i < len; i++) {
			String key = conditionEntries[i].getKey();
			String requiredValue = conditionEntries[i].getRequiredValue();
			// Keys that name an AVP_Def become AVP conditions. Any other key becomes an event map
			// condition, with requestName renamed to requestName_B-E to match what parseMapToAvps
			// stores on a back end.
			AvpDefEntry avpDef = avpDefMap.get(key);
			if (avpDef == null) {
				if (ParserImpl.REQUESTNAME.equals(key)) {
					key = ParserImpl.REQUESTNAME_BE;
				}
				eventMapConditionList.addLast(new EventMapCondition(key,
						requiredValue));
			} else {
				SimpleDiameterNode node = createSimpleDiameterNode(avpDef);
				if (node == null) {
					throw new CompileException("Illegal " + CONDITION
							+ " - type not supported [" + key + ']');
				}
				avpConditionList.addLast(new AvpCondition(node, requiredValue));
			}
		}

		AvpCondition[] avpConditions = avpConditionList
		.toArray(new AvpCondition[avpConditionList.size()]);
		EventMapCondition[] eventMapConditions = eventMapConditionList
		.toArray(new EventMapCondition[eventMapConditionList.size()]);
		return new BackEndConditions(avpConditions, eventMapConditions);
	}

	public static boolean stringToBool(String s) throws NumberFormatException {
		// Case-insensitive true/yes and false/no. Anything else, null included, throws
		// NumberFormatException; only avpdef converts that into a CompileException.
		if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)) {
			return true;
		}
		if ("false".equalsIgnoreCase(s) || "no".equalsIgnoreCase(s)) {
			return false;
		}
		throw new NumberFormatException("Illegal boolean value [" + s + ']');
	}

	public static int datatypeToInt(String dataTypeString) throws ModelException {
		// Standard names map to 0 through 15, and the string-access and proprietary names map to
		// codes above 0xFF. All names match without regard to case.
		if (dataTypeString.equalsIgnoreCase(OCTETSTRING)) {
			return 0;
		}
		if (dataTypeString.equalsIgnoreCase(OCTETSTRING_STRINGACCESS)) {
			return OCTETSTRING_STRINGACCESS_TYPE;
		}
		if (dataTypeString.equalsIgnoreCase(INTEGER32)) {
			return 1;
		}
		if (dataTypeString.equalsIgnoreCase(INTEGER64)) {
			return 2;
		}

		if (dataTypeString.equalsIgnoreCase(UNSIGNED32)) {
			return 3;
		}

		if (dataTypeString.equalsIgnoreCase(UNSIGNED64)) {
			return 4;
		}

		if (dataTypeString.equalsIgnoreCase(FLOAT32)) {
			return 5;
		}

		if (dataTypeString.equalsIgnoreCase(FLOAT64)) {
			return 6;
		}

		if (dataTypeString.equalsIgnoreCase(GROUPED)) {
			return 7;
		}

		if (dataTypeString.equalsIgnoreCase(OPAQUE)) {
			return OPAQUE_TYPE;
		}

		if (dataTypeString.equalsIgnoreCase(ADDRESS)) {
			return 8;
		}

		if (dataTypeString.equalsIgnoreCase(ADDRESS32)) {
			return ADDRESS32_TYPE;
		}

		if (dataTypeString.equalsIgnoreCase(TIME)) {
			return 9;
		}

		if (dataTypeString.equalsIgnoreCase(DATE)) {
			return DATE_TYPE;
		}

		if (dataTypeString.equalsIgnoreCase(UTF8STRING)) {
			return 10;
		}

		if (dataTypeString.equalsIgnoreCase(DIAMETERIDENTITY)) {
			return 11;
		}

		if (dataTypeString.equalsIgnoreCase(DIAMETERURI)) {
			return 12;
		}

		if (dataTypeString.equalsIgnoreCase(ENUMERATED)) {
			return 13;
		}

		if (dataTypeString.equalsIgnoreCase(IPFILTERRULE)) {
			return 14;
		}

		if (dataTypeString.equalsIgnoreCase(QOSFILTERRULE)) {
			return 15;
		}

		throw new CompileException("Illegal AVP Type [" + dataTypeString + ']');
	}

	static SimpleDiameterNode createSimpleDiameterNode(
			AvpDefEntry avpDefEntry) throws ModelException {
		// Builds the node from the definition's own name, type, code, vendor id, mandatory flag
		// and date format.
		return createSimpleDiameterNode(avpDefEntry.getName(), avpDefEntry
				.getType(), avpDefEntry.getCode(), avpDefEntry.getVendorId(),
				avpDefEntry.isMandatory(), avpDefEntry.getDateformat());
	}

	private static boolean isNumberNode(int type) {

		// True only for the codes 1 to 6 that datatypeToInt gives to the integer and float types.
		boolean numberNode = false;

		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: {
			numberNode = true;
			break;
		}
		}
		return numberNode;
	}

	private static SimpleDiameterNode createSimpleDiameterNode(String name, int type,
			int code, int vendorId, boolean mFlag,String mDateFormat) throws ModelException {
		// Grouped has no case here. avp builds grouped nodes itself, and a condition key naming a
		// Grouped definition fails with the exception below.
		switch (type) {
		case 0:
			return new OctetStringNode(name, code, vendorId, mFlag,myLogger);
		case 1:
			return new Integer32Node(name, code, vendorId, mFlag,myLogger);
		case 2:
			return new Integer64Node(name, code, vendorId, mFlag,myLogger);
		case 3:
			return new Unsigned32Node(name, code, vendorId, mFlag,myLogger);
		case 4:
			return new Unsigned64Node(name, code, vendorId, mFlag,myLogger);
		case 5:
			return new Float32Node(name, code, vendorId, mFlag,myLogger);
		case 6:
			return new Float64Node(name, code, vendorId, mFlag,myLogger);
		case 8:
			return new AddressNode(name, code, vendorId, mFlag,myLogger);
		case 9:
			return new TimeNode(name, code, vendorId, mFlag,mDateFormat,myLogger);
		case 10:
			return new UTF8StringNode(name, code, vendorId, mFlag,myLogger);
		case 11:
			return new DiameterIdentityNode(name, code, vendorId, mFlag,myLogger);
		case 12:
			return new DiameterURINode(name, code, vendorId, mFlag,myLogger);
		case 13:
			return new EnumeratedNode(name, code, vendorId, mFlag,myLogger);
		case 14:
			return new IPFilterRuleNode(name, code, vendorId, mFlag,myLogger);
		case 15:
			return new QoSFilterRuleNode(name, code, vendorId, mFlag,myLogger);
		case OCTETSTRING_STRINGACCESS_TYPE:
			return new OctetStringStringAccessNode(name, code, vendorId, mFlag,myLogger);

			// Proprietary types
		case OPAQUE_TYPE:
			return new OpaqueNode(name, code, vendorId, mFlag,myLogger);
		case ADDRESS32_TYPE:
			return new Address32Node(name, code, vendorId, mFlag,myLogger);
		}

		throw new CompileException(name + ": Non-supported " + TYPE + " ("
				+ type + ')');
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields shallowly. The parser arrays are replaced by clones, and
		// the per-call list and map by fresh ones, so two instances do not share parse state. The
		// occurrence maps, vendor ids and other references remain shared with the original.
		ParserImpl clone = (ParserImpl) super.clone();
		AvpParser[] avpParsers = new AvpParser[m_avpParsers.length];
		EventMapParser[] eventMapParsers = new EventMapParser[m_eventMapParsers.length];
		for (int i = 0; i < m_avpParsers.length; i++) {
			avpParsers[i] = (AvpParser) m_avpParsers[i].clone();
		}
		for (int i = 0; i < m_eventMapParsers.length; i++) {
			eventMapParsers[i] = (EventMapParser) m_eventMapParsers[i].clone();
		}
		clone.m_avpParsers = avpParsers;
		clone.m_eventMapParsers = eventMapParsers;
		clone.m_failedTestList = new ArrayList<FailedTest>(avpParsers.length
				+ eventMapParsers.length);
		clone.m_quicklookup = new HashMap<AvpId, String>(16, 0.5f);
		return clone;
	}

	void delete() {
		// Afterwards both parser arrays are null, so parse calls, clone and toString on this
		// instance would throw NullPointerException.
		m_failedTestList.clear();
		m_quicklookup.clear();
		if (m_avpParsers != null) {
			for (int i = 0; i < m_avpParsers.length; i++) {
				if (m_avpParsers[i] != null) {
					m_avpParsers[i].delete();
				}
			}
			m_avpParsers = null;
		}
		if (m_eventMapParsers != null) {
			for (int i = 0; i < m_eventMapParsers.length; i++) {
				if (m_eventMapParsers[i] != null) {
					m_eventMapParsers[i].delete();
				}
			}
			m_eventMapParsers = null;
		}
	}

	// --------------------------------------------------------------------------
	// Public main parse methods
	// --------------------------------------------------------------------------

	/**
	 * Converts the AVP list with the first parser whose condition holds.
	 */
	@Override
	public Map<String, Object> parseAvpsToMap(List<Avp> avpList, Map<String, Object> oldEventMap)
	throws ModelException {
		// Clears state left by the previous call before any condition is evaluated.
		m_quicklookup.clear();
		m_failedTestList.clear();
		AvpParser[] avpParserArray = m_avpParsers;
		// Blocks are tried in document order and the first whose condition holds wins. Failed
		// checks accumulate in m_failedTestList for the error below.
		for (int i = 0, avpParserCount = avpParserArray.length; i < avpParserCount; i++) {
			AvpParser parser = avpParserArray[i];
			if (!parser.isConditionTrue(avpList, oldEventMap, m_quicklookup,
					m_failedTestList)) {
				continue;
			}
			// Condition ok
			parser.clear(); // parser objects are reused between calls
			parser.setAvps(avpList);
			// On a front end, occurrence rules are checked before the event map is read. A
			// violation throws and no map is returned.
			if (m_isFrontEnd) {
					checkOccurrence(avpList,parser);
			}
			Map<String, Object> eventMap = parser.getEventMap();
			String parserName = parser.getName();
			if (null != eventMap && null != parserName) {
				// Records which block matched, as requestName on a front end and responseName on a
				// back end.
				eventMap.put(m_isFrontEnd ? REQUESTNAME: RESPONSENAME, parserName);
			}
			return eventMap;
		}
		// Reached when no block's condition holds; the failed tests are listed in the message.
		throw new ParseException("No condition OK(2), no default: "
				+ m_failedTestList.toString());
	}
	
	/**
	 * AVP occurrence checking function
	 * 
	 * @param aAvpList
	 *            AVP list that is sent by Diameter client
	 * @param aAvpParser
	 *			  AvpParser
	 * @return
	 *            true when AVP occurrence checking is passed 
	 */
	private boolean checkOccurrence(List<Avp> aAvpList,AvpParser aAvpParser) throws ModelException 
	{
			// Checks the incoming AVPs against the occurrence rules of the matched request block.
			// Failures are thrown as ParseExceptionWithFailedAvp; the only return value is true.
			List<Integer> aAVPOccurrenceList = new ArrayList<Integer>();
			Set<Integer> aAvpCodeList = new HashSet<Integer>();
			Map<String, String> aSelectedOccurrenceMap=null;
							
			// Picks the rules by the parser's condition value or by "Request", the same keys the
			// constructor stored them under.
			if(aAvpParser.getAvpCondition()!=null) 
			{
				aSelectedOccurrenceMap = aOccurrenceMapping.get(aAvpParser.getAvpCondition().getRequiredValue());
			}
			else {
				
				aSelectedOccurrenceMap = aOccurrenceMapping.get("Request");
			}
		
			if(aSelectedOccurrenceMap!=null && aSelectedOccurrenceMap.size()!=0) {
				
				// A copy, so removals while counting duplicates leave the caller's list untouched.
				List<Avp> aDuplicateAvpList = new LinkedList<Avp>(aAvpList);
				
				for(Avp aAvp : aAvpList) {				

						aAvpCodeList.add(aAvp.getAvpCode());

						// Occurrence rules are keyed by AVP code in decimal text.
						String aOccurrence = aSelectedOccurrenceMap.get(String.valueOf(aAvp.getAvpCode()));

						if(aOccurrence != null) {

							// Occurrence "0" forbids the AVP, so its presence fails at once.
							if(aOccurrence.equals("0")) {
								throw new ParseExceptionWithFailedAvp(aAvp, 5008, "Avp occurrence is set as 0 in [" + 
										aAvpParser.getName() + "] in XML configuration but is present in incoming request. Avp code = " + aAvp.getAvpCode());								
							} 

							// remove takes one matching AVP out of the copy; if another match is
							// still there, the AVP was sent twice. For a code with occurrence 1
							// sent twice, the first pass removes one copy, finds the other and
							// fails with 5009.
							if (aOccurrence.equals("1") || aOccurrence.equals("0-1")) {

								if (!aDuplicateAvpList.remove(aAvp)) {
									throw new ParseExceptionWithFailedAvp(aAvp, 5005, "Avp occurrence is defined as 1 or 0-1 in [" + 
											aAvpParser.getName() + "] in XML configuration but could not found it. Avp code = " + aAvp.getAvpCode());							
								}
								if (aDuplicateAvpList.contains(aAvp)) {
									throw new ParseExceptionWithFailedAvp(aAvp, 5009, "Avp occurrence is defined as 1 or 0-1 in [" + 
											aAvpParser.getName() + "] in XML configuration and is duplicated in incoming request. Avp code = " + aAvp.getAvpCode());
								}
								continue;
							}
						}
				} 
			}
			
			// Codes the block requires, looked up with the same key choice as the rules above.
			if(aAvpParser.getAvpCondition()!=null) {	
				aAVPOccurrenceList.addAll(aIncomingAVPOccurrenceMap.get(aAvpParser.getAvpCondition().getRequiredValue()));
			} else {
				aAVPOccurrenceList.addAll(aIncomingAVPOccurrenceMap.get("Request"));
			}
			// The required-AVP check is skipped when the incoming list is empty, because the code
			// set is only filled from that list.
			if (aAvpCodeList.size() != 0) {
				for (int j = 0; j < aAVPOccurrenceList.size(); j++) {
					if (!aAvpCodeList.contains(aAVPOccurrenceList.get(j))) {
						throw new ParseExceptionWithFailedAvp(
								new Avp(aAVPOccurrenceList.get(j).intValue()),
								5005,
								"AVP occurrence is defined as 1 or 1+ in ["
										+ aAvpParser.getName()
										+ "] in XML configuration but was not found in the incoming AVP list. Missing AVP Code = "
										+ aAVPOccurrenceList.get(j));
					}
				}
			}
		return true;
	}

	/**
	 * Converts the event map with the first parser whose condition holds.
	 * 
	 * @param eventMap
	 *            The event map to convert.
	 */
	@Override
	public List<Avp> parseMapToAvps(Map<String, Object> eventMap)
	throws ModelException {
		// Unlike parseAvpsToMap, m_quicklookup is neither cleared nor used here.
		m_failedTestList.clear();
		EventMapParser[] eventMapParserArray = m_eventMapParsers;
		for (int i = 0, eventMapParserCount = eventMapParserArray.length; i < eventMapParserCount; i++) {
			EventMapParser parser = eventMapParserArray[i];
			// Blocks are tried in document order and the first whose event map condition holds
			// builds the AVP list.
			if (!parser.isConditionTrue(eventMap, m_failedTestList)) {
				continue;
			}
			// Condition ok
			parser.clear(); // parser objects are reused between calls
			parser.setEventMap(eventMap);
			List<Avp> avpList = parser.getAvps();
			// A back end writes the matched block name into the caller's map under
			// requestName_B-E. Back-end response conditions can then test it after
			// toBackEndCondition's renaming.
			if (!m_isFrontEnd) {
				String parserName = parser.getName();
				if (parserName != null) {
					// A back-end server => record the request name
					eventMap.put(REQUESTNAME_BE, parserName);
				}
			}
			return avpList;
		}
		throw new ParseException("No condition OK(1), no default: "
				+ m_failedTestList.toString());
	}

	@Override
	public long[] getSupportedVendorId() {

		return m_supportedVendorIds;
	}

	public boolean isFrontEnd() {
		return m_isFrontEnd;
	}
    
	public Integer getCommandCodeAvpCode() {
		return m_commandCodeAvpID;
	}

	@Override
	public String toString() {
		// Produces an XML-like dump: the front-end flag and vendor ids as attributes, then each
		// AVP parser and each event map parser indented inside.
		StringBuilder buffer = new StringBuilder();
		buffer.append("<ParserImpl isFrontEnd=\"").append(m_isFrontEnd).append(
		'"');
		if (m_supportedVendorIds != null && m_supportedVendorIds.length > 0) {
			buffer.append(" supportedVendorIds=");
			for (int i = 0; i < m_supportedVendorIds.length; i++) {
				if (i > 0) {
					buffer.append(',');
				}
				buffer.append(m_supportedVendorIds[i]);
			}
		}
		buffer.append(">\n");
		for (int i = 0; i < m_avpParsers.length; i++) {
			buffer.append(ModelNode.indent(m_avpParsers[i].toString()));
		}
		for (int i = 0; i < m_eventMapParsers.length; i++) {
			buffer.append(ModelNode.indent(m_eventMapParsers[i].toString()));
		}
		buffer.append("</ParserImpl>");
		return buffer.toString();
	}

	public boolean isHeaderRequired() {
		return m_isHeaderSet;
	}
}
