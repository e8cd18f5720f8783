/*
 * Decides whether a message matches this parser by checking event-map conditions first and then
 * AVP conditions against a list of AVPs, stopping at the first failed test. Values pulled from
 * AVPs for conditions are cached in the caller's lookup map, so later calls with the same map skip
 * extraction. In front-end mode the constructor also records the occurrence rules of mapped and
 * top-level nodes, collecting the codes whose rule is "1" or "1+" into a set of required AVPs. In
 * that mode the first AVP condition that matches ends the check with success and is kept for
 * getAvpCondition.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

class AvpParser extends MessageParser {
	/**
	 * Never null: the constructor substitutes shared empty arrays, so the check loops simply run
	 * zero times.
	 */
	private final AvpCondition m_avpConditions[];
	private final EventMapCondition m_eventMapConditions[];
	private static final AvpCondition EMPTY_AVPCONDITION_ARRAY[] = new AvpCondition[0];
	private static final EventMapCondition EMPTY_EVENTMAPCONDITION_ARRAY[] = new EventMapCondition[0];
	/**
	 * AVP code as a decimal string mapped to its occurrence value, e.g. "17" -> "1+"; filled only
	 * in front-end mode.
	 */
	private Map<String, String> m_occurrenceMap = new HashMap<String, String>();
	/**
	 * The condition that satisfied the last front-end check; it is not reset when a later check
	 * fails.
	 */
	private AvpCondition aAvpCondition;
	/**
	 * AVP codes whose occurrence value is "1" or "1+".
	 */
	private Set<Integer> m_occurrenceSet = new HashSet<Integer>(); //<Avp.AVP_xxx>
	private boolean m_isFrontEnd = false;

	public AvpParser(String name, ModelNode nodes[], AvpCondition avpConditions[], boolean ignoreMFlag, Set<AvpId> recognizedAvpSet, Logger aLogger, boolean aIsFrontEnd) throws ModelException
	{
		// Same as the full constructor with no event-map conditions.
		this(name, nodes, avpConditions, null, ignoreMFlag, recognizedAvpSet, aLogger, aIsFrontEnd);
	}

	public AvpParser(String name, ModelNode nodes[], AvpCondition avpConditions[], EventMapCondition eventMapConditions[], boolean ignoreMFlag, Set<AvpId> recognizedAvpSet, Logger aLogger, boolean aIsFrontEnd) throws ModelException
	{
		super(name, nodes, ignoreMFlag, recognizedAvpSet, aLogger);
		m_avpConditions = (avpConditions!=null)?avpConditions:EMPTY_AVPCONDITION_ARRAY;
		m_eventMapConditions = (eventMapConditions!=null)?eventMapConditions:EMPTY_EVENTMAPCONDITION_ARRAY;
		m_isFrontEnd = aIsFrontEnd;
		if (aIsFrontEnd) {
			// Mapped entries count only if recognizedAvpSet holds their code with vendor 0, so the
			// set must be non-null in front-end mode; the top-level nodes in the next loop are not
			// filtered this way.
			for (int k = 0; k < m_mapEntryArray.getSize(); ++k) {
				ModelNode node = (ModelNode)m_mapEntryArray.getMapNode(k);

				//addOccurrence only 'recognized' avps
				if (recognizedAvpSet.contains(new AvpId(node.getAvpCode(),0))) {
					if (node.isOccurrenceSet()) {
						addOccurence(node);
					}
				}
			}

			// An AvpDefaultNode without its own occurrence falls back to the occurrence of the
			// node it wraps.
			for (ModelNode node : m_nodes) {
				if (node.isOccurrenceSet()) {
					addOccurence(node);
				} else if (node instanceof AvpDefaultNode) {
					//check if subnode is occurrence based node
					node = ((FilterNode)node).node();
					if (node != null && node.isOccurrenceSet())
						addOccurence(node);
				}
			}

		}
	}

	/**
	 * A second node with the same code overwrites the map value, while the required set only ever
	 * grows.
	 */
	private void addOccurence(ModelNode node) {
		String value = node.getOccurrenceValue();
		m_occurrenceMap.put(String.valueOf(node.getAvpCode()), value);
		if ("1".equals(value) || "1+".equals(value)) { //this are critical occurrences
			// that must present in messages
			m_occurrenceSet.add(node.getAvpCode());
		}
	}

	/**
	 * Returns a new list on each call, in HashSet iteration order.
	 */
	public List<Integer> getOccurrenceList() { //<Avp.AVP_xxx>
		return new LinkedList<Integer>(m_occurrenceSet);
	}

	/**
	 * Returns the live map, so changes made by the caller affect this parser.
	 */
	public Map<String, String> getOccurrenceMap() {
		return m_occurrenceMap;
	}

	/**
	 * Event-map values must equal the required value by toString; each AVP condition is checked
	 * from quickLookup or, failing that, from the first AVP with the same code and vendor. At most
	 * one FailedTest is appended per call, and only when the list is non-null.
	 */
	public boolean isConditionTrue(List<Avp> avps, Map<String, Object> eventMap, Map<AvpId, String> quickLookup /* out argument */, List<FailedTest> failedTestList /* out argument */) throws ModelException
	{
		for(int i=0;i<m_eventMapConditions.length;i++) {
			// The null check sits inside the loop, so a null eventMap is allowed when there are no
			// event-map conditions.
			if (eventMap == null) {
				throw new IllegalParsingArgumentException("Cannot check condition. EventMap is not passed. [" + m_eventMapConditions[i].getKey() + ']');
			}
			Object o = eventMap.get(m_eventMapConditions[i].getKey());
			if (o == null) {
				if (failedTestList != null) {
					failedTestList.add(m_eventMapConditions[i].newFailedTest(getName(), null));
				}
				return false; //cache not contains such key
			} else if (o.toString().equals(m_eventMapConditions[i].getRequiredValue())) {
				continue; //check next (if exists) event map conditions
			} else { 
				if (failedTestList != null) {
					failedTestList.add(m_eventMapConditions[i].newFailedTest(getName(), o.toString()));
				}
				return false;
			}
		}

		for(int i=0;i<m_avpConditions.length;i++) {
			AvpId conditionAvpId = m_avpConditions[i].getAvpId();
			// quickLookup must be non-null whenever there are AVP conditions.
			String value = quickLookup.get(conditionAvpId);
			if (value != null) {
				// Identity comparison matches only the NULLSTRING constant cached when extraction
				// returned null.
				if (value == NULLSTRING) {
					if (failedTestList != null) {
						failedTestList.add(m_avpConditions[i].newFailedTest(getName(), null));
					}
					return false;
				} else	if (!m_avpConditions[i].getRequiredValue().equals(value)) {
					if (failedTestList != null) {
						failedTestList.add(m_avpConditions[i].newFailedTest(getName(), value));
					}
					return false;
				} else {
					// In front-end mode one matching condition is enough and the remaining
					// conditions are not checked.
					if (m_isFrontEnd) {
						setAvpCondition(m_avpConditions.length != 0 ? m_avpConditions[i] : null);
						return true;// if m_isFrontEnd end avps comparator
					}
					continue;//check next (if exists) avp condition
				}
			}

			boolean ok = false;
			// Only the first AVP with a matching id decides, because every match leads to a return
			// or a break.
			for (Iterator<Avp> iter = avps.iterator(); iter.hasNext(); ) {
				Avp avp = iter.next();
				AvpId avpId = new AvpId(avp);
				if (avpId.equals(conditionAvpId)) {
					ok = true;
					try
					{
						Object o = m_avpConditions[i].getKey().extractValueFromAvp(avp);
						// A null extracted value is cached as NULLSTRING, so later checks fail
						// without extracting again.
						value = (o != null) ? o.toString() : NULLSTRING;
					}
					catch(AvpDataException e)
					{
						// An extraction error is reported as a parse failure that carries the AVP
						// and result code 5014.
						throw new ParseExceptionWithFailedAvp(avp, 5014, m_avpConditions[i].getName() + avpId.toString() + ": Condition Key AVP cannot be retrieved", e);
					}
					quickLookup.put(conditionAvpId, value);
					if (value == NULLSTRING) {
						if (failedTestList != null) {
							failedTestList.add(m_avpConditions[i].newFailedTest(getName(), null));
						}
						return false;
					} else if	(!m_avpConditions[i].getRequiredValue().equals(value)) {
						if (failedTestList != null) {
							failedTestList.add(m_avpConditions[i].newFailedTest(getName(), value));
						}
						return false;
					}
					else 
					{
						if (m_isFrontEnd) {
							setAvpCondition(m_avpConditions.length != 0 ? m_avpConditions[i] : null);
							return true;// if m_flag end avps comparator
						}
						break; //check next (if exists) avp condition
					}
				}
			}

			// Nothing is cached for a missing AVP, so it is searched for again on the next call.
			if (!ok) {
				// condition avp not present in avps list
				if (failedTestList != null) {
					failedTestList.add(m_avpConditions[i].newFailedTest(getName(), null));
				}
				return false;
			}
		}
		// With conditions A=1 and B=2, every one had to match to get here; in front-end mode A=1
		// alone would already have returned true.
		return true;
	}

	public AvpCondition[] getAvpConditions() {
		return m_avpConditions;
	}

	public void setAvpCondition(AvpCondition parAvpCondition) {
		aAvpCondition = parAvpCondition;
	}

	public AvpCondition getAvpCondition() {
		return aAvpCondition;
	}

	/**
	 * Produces an XML-like dump: condition counts and attributes, then each condition and the
	 * sub-elements, indented.
	 */
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("<AvpParser");
		buffer.append(" avpConditionsCount=\"");
		buffer.append(m_avpConditions.length);
		buffer.append("\"");
		buffer.append(" eventMapConditionCount=\"");
		buffer.append(m_eventMapConditions.length);
		buffer.append("\" ");
		buffer.append(attributesToString());
		buffer.append(">\n");

		for(int i=0;i<m_avpConditions.length;i++)
			buffer.append(ModelNode.indent(m_avpConditions[i].toString()));

		for(int i=0;i<m_eventMapConditions.length;i++)
			buffer.append(ModelNode.indent(m_eventMapConditions[i].toString()));

		buffer.append(ModelNode.indent(subElementToString()));
		buffer.append("</AvpParser>");
		return buffer.toString();
	}

	private static final String NULLSTRING = "null"; //$NON-NLS-1$
}
