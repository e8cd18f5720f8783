package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Grouped;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Node for a Grouped AVP. Received sub AVPs are routed to sub-nodes by AvpId, and the outgoing AVP
 * is rebuilt from the sub-nodes' values, with the index AVPs placed first.
 */
class GroupedNode extends DiameterNode implements CounterAware {

	/**
	 * Array containing all the sub-nodes below this node
	 */
	private ModelNode[] m_subNodes;
	/**
	 * Map containing all the sub-nodes below this node with the key for
	 * the sub-node as key and the node it self as value. The purpose of this
	 * map is to quick find the reference to the sub-node in order to set
	 * the received AVP
	 */
	private Map<AvpId, ModelNode> m_subNodeMap;
	/**
	 * AVPs that has to be put in each instance of the Grouped AVP
	 */
	private Avp[] m_indexAvps;
	/**
	 * Holding the ids of the AVPs that has to be put in each instance of the Grouped AVP
	 */
	private Set<AvpId> m_indexAvpSet;
	/**
	 * If true, received sub AVPs with MFlag set that are not defined
	 * as sub-nodes are ignored instead of rejected
	 */
	private boolean m_ignoreMFlag;

	/**
	 * Set to true if the map entries of the sub nodes of the Grouped Node
	 * can be added to a list instead of a map. A mapping group may be set
	 * more than once.
	 */
	private boolean m_isMappingGroup;

	/**
	 * Counter for how many times this node has been set
	 */
	private int m_count = 0;
	
	/**
	 * Set once setAvp has finished. While it is set, a second setAvp on a non-mapping group fails
	 * with 5009. clear() resets it, and so does clone() when sub-nodes exist.
	 */
	private boolean m_isSetAvpExecuted = false;

	/**
	 * Creates a grouped node with the diameter AVP identifiers set to
	 * AVP code and 0 (no vendor).
	 * 
	 * @param nodeName
	 *            name of the node
	 * @param avpCode
	 *            the AVP code identifying this node
	 * @param mFlag
	 *            MFlag of AVP
	 * @param ignoreMFlag
	 *            If true, received sub AVPs with MFlag set that are not
	 *            defined as sub-nodes are ignored instead of rejected
	 * @param subNodes
	 *            subNodes.
	 * @param isMappingGroup
	 *            Set to true if the map entries of the sub nodes of the Grouped Node
	 *            can be added to a list instead of a map.
	 * @throws ModelException
	 * 			  If mFlag is false but the grouped AVP contains sub AVPs
	 * 			  with mFlag set
	 */
	public GroupedNode(String nodeName, int avpCode, boolean mFlag,
			boolean ignoreMFlag, ModelNode[] subNodes,
			boolean isMappingGroup, Logger aLogger) throws ModelException {
		this(nodeName, avpCode, 0, mFlag, ignoreMFlag, subNodes, null,
				isMappingGroup, aLogger);
	}

	/**
	 * Creates a grouped node.
	 * 
	 * @param vendorId
	 *            The vendor id for the node.
	 * @param nodeName
	 *            The name of the node.
	 * @param avpCode
	 *            The avpCode for the AVP.
	 * @param mFlag
	 *            MFlag is set on this AVP.
	 * @param ignoreMFlag
	 *            If true, received sub AVPs with MFlag set that are not
	 *            defined as sub-nodes are ignored instead of rejected
	 * @param subNodes
	 *            subNodes.
	 * @param isMappingGroup
	 *            Set to true if the map entries of the sub nodes of the Grouped Node
	 *            can be added to a list instead of a map.
	 * @throws ModelException
	 * 			  If mFlag is false but the grouped AVP contains sub AVPs
	 * 			  with mFlag set
	 */
	public GroupedNode(String nodeName, int avpCode, int vendorId,
			boolean mFlag, boolean ignoreMFlag, ModelNode[] subNodes,
			boolean isMappingGroup, Logger aLogger) throws ModelException {
		this(nodeName, avpCode, vendorId, mFlag, ignoreMFlag, subNodes, null,
				isMappingGroup, aLogger);
	}

	/**
	 * Creates a grouped node from an empty grouped avp.
	 * 
	 * @param avpName
	 *            The name of the empty AVP.
	 * @param avpCode
	 *            The avpCode for the empty AVP.
	 * @param vendorId
	 *            The vendor id for the empty AVP.
	 * @param mFlag
	 *            MFlag is set on this AVP.
	 * @param aEmptyGroupedAvp
	 *            An empty grouped AVP
	 * @param isMappingGroup
	 *            Set to true if the map entries of the sub nodes of the Grouped Node
	 *            can be added to a list instead of a map.
	 */
	public GroupedNode(String avpName, int avpCode, int vendorId,
			boolean mFlag, Avp aEmptyGroupedAvp, boolean isMappingGroup, Logger aLogger) {
		// This constructor leaves m_subNodes and m_subNodeMap null. The null-checking methods then
		// skip sub-nodes, and getAvp and getAvpList return null.
		super(avpName, avpCode, vendorId, mFlag, aEmptyGroupedAvp, aLogger);
		listTypeAvpsReturned = isMappingGroup;
	}

	/**
	 * Create a grouped node
	 * 
	 * @param nodeName
	 *            Name of the node.
	 * @param avpCode
	 *            Code for Grouped Avp
	 * @param vendorId
	 *            Vendor Id for this Grouped node
	 * @param mFlag
	 *            MFlag is set on this AVP.
	 * @param ignoreMFlag
	 *            If true, received sub AVPs with MFlag set that are not
	 *            defined as sub-nodes are ignored instead of rejected
	 * @param subNodes
	 *            Sub nodes.
	 * @param indexAvps
	 *            Collection of Avp, which consists of index values.
	 * @param isMappingGroup
	 *            Set to true if the map entries of the sub nodes of the Grouped Node
	 *            can be added to a list instead of a map.
	 * @throws ModelException
	 * 			  If mFlag is false but the grouped AVP contains sub AVPs
	 * 			  with mFlag set, or the index AVPs are invalid
	 */
	public GroupedNode(String nodeName, int avpCode, int vendorId,
			boolean mFlag, boolean ignoreMFlag, ModelNode[] subNodes,
			Avp[] indexAvps, boolean isMappingGroup,Logger aLogger) throws ModelException {
		super(nodeName, avpCode, vendorId, mFlag, new Grouped(), aLogger);
		//we should use the value of isMappingGroup to decide whether the
		//listTypeAvpsReturned should be True or False
		listTypeAvpsReturned = isMappingGroup;

		// Without the M flag on the group, no sub-node may carry it. This is checked before any
		// field is assigned.
		if (!mFlag) {
			for (int i = 0; i < subNodes.length; i++) {
				if (subNodes[i].isMFlagSet()) {
					throw new CompileException(nodeName
							+ ": MFlag not set on Grouped containing sub nodes with MFlag set not allowed");
				}
			}
		}
		m_ignoreMFlag = ignoreMFlag;
		m_subNodes = subNodes;
		// An empty sub-node list is replaced by one placeholder node with this node's name, code
		// and vendor. The local array is reassigned so that the map built next contains the
		// placeholder.
		if (subNodes.length==0) {
			m_subNodes=getEmptyGroupedNode(nodeName,avpCode,vendorId,mFlag,isMappingGroup);
			subNodes=m_subNodes;
		}
		m_subNodeMap = buildNodeMap(subNodes);
		if (indexAvps != null) {
			// Capacity is four times the count at load factor 0.5, so filling never rehashes. For
			// example, 3 index AVPs give capacity 12, which HashSet rounds to 16 with a threshold
			// of 8.
			m_indexAvpSet = new HashSet<AvpId>(indexAvps.length * 4, 0.5f);
			for (int i = 0; i < indexAvps.length; i++) {
				Avp avp = indexAvps[i];
				AvpId avpId = new AvpId(avp);
				if (!mFlag && avp.getMBit()) {
					throw new CompileException(
							nodeName
									+ ": MFlag not set on Grouped containg index nodes with MFlag set not allowed ["
									+ avpId + ']');
				}
				// An index AVP may share its id with a sub-node only if that sub-node is an
				// AvpDumpNode. Since lookup falls back to the <AVP_Any> default, an id missing
				// from the map is compared against that default.
				if (m_subNodeMap.get(avpId)!=null && !(m_subNodeMap.get(avpId) instanceof AvpDumpNode)) {
					throw new CompileException(nodeName
							+ ": AVP both in index list and in sub node list ["
							+ avpId + ']');
				}
				// add() returns false for an id already present, so the same index AVP listed
				// twice is rejected.
				if (!m_indexAvpSet.add(avpId)) {
					throw new CompileException(nodeName
							+ ": Duplicate Index AVP [" + avpId + ']');
				}
			}
			// The array is copied, so later changes to the caller's array do not reach this node.
			// The Avp objects themselves are still shared.
			m_indexAvps = indexAvps.clone();
		} else {
			m_indexAvps = null;
			m_indexAvpSet = null;
		}
		// This flag allows repeated setAvp calls and setCount values above 1.
		m_isMappingGroup = isMappingGroup;
	}

	/**
	 * Creates a single sub-node holding an empty AVP, used when the grouped
	 * node has no sub-nodes
	 */
	ModelNode[] getEmptyGroupedNode(String avpName,int avpCode,int vendorId,boolean mFlag,boolean isMappingGroup) {
		Avp aEmptyAvp=new Avp();
		ModelNode[] aEmptyModelNode=new ModelNode[1];
		aEmptyModelNode[0]=new GroupedNode(avpName,avpCode,vendorId,mFlag,aEmptyAvp,isMappingGroup,myLogger);
		return aEmptyModelNode;
	}
	
	/**
	 * Clones this node
	 */
	public Object clone() throws CloneNotSupportedException {
		// Sub-nodes are cloned one by one and the map is rebuilt over the copies, so the clone
		// shares no sub-node state. Count and set flag are reset only when sub-nodes exist.
		GroupedNode clone = (GroupedNode) super.clone();
		if (m_subNodes != null) {
			ModelNode[] subNodes = new ModelNode[m_subNodes.length];
			for (int i = 0; i < m_subNodes.length; i++) {
				subNodes[i] = (ModelNode) m_subNodes[i].clone();
				if (loggerLevelOn) {
					myLogger.log(Level.FINER, "GroupedNode "+Integer.toHexString(hashCode())+" Cloned the node in GroupedNode="+subNodes[i]);
				}
			}
			Map<AvpId, ModelNode> subNodeMap;
			try {
				subNodeMap = buildNodeMap(subNodes);
			} catch (ModelException e) {
				// buildNodeMap only fails on a duplicate <AVP_Any>, which this node's own map
				// already passed. It is rethrown as the only checked exception clone() may
				// declare.
				throw new CloneNotSupportedException(e.getMessage());
			}

			clone.m_subNodes = subNodes;
			clone.m_subNodeMap = subNodeMap;
			clone.m_count = 0;
			clone.m_isSetAvpExecuted = false;
			clone.listTypeAvpsReturned = listTypeAvpsReturned;
			if (loggerLevelOn) {
				myLogger.log(Level.FINER, "GroupedNode "+Integer.toHexString(hashCode())+" Clone returned="+clone);
			}
		}
		return clone;
	}

	/**
	 * Resets the whole subtree so the node can be set again without the 5009 "multiple set" error.
	 */
	void clear() {
		for (int i = 0; m_subNodes != null && i < m_subNodes.length; i++) {
			m_subNodes[i].clear();
		}
		m_count = 0;
		m_isSetAvpExecuted = false;
	}

	void delete() {
		if (m_subNodes != null) {
			for (int i = 0; i < m_subNodes.length; i++) {
				if (m_subNodes[i] != null) {
					m_subNodes[i].delete();
				}
			}
		}
	}

	/**
	 * A node with code -2 becomes the map default, so get() returns it for any unknown id, and a
	 * second one is rejected. For other ids a later sub-node replaces an earlier one in the map,
	 * while both stay in the array.
	 */
	static Map<AvpId, ModelNode> buildNodeMap(ModelNode[] subNodes)
			throws ModelException {
		HashMapWithDefaultValue<AvpId, ModelNode> map = new HashMapWithDefaultValue<AvpId, ModelNode>(
				subNodes.length * 4, 0.5f);
		for (int i = 0; i < subNodes.length; i++) {
			ModelNode subNode = subNodes[i];
			AvpId avpId = new AvpId(subNode);

			// code -2 marks an <AVP_Any> node, used as default for unknown AVPs
			if (avpId.getCode() == -2) {
				ModelNode duplicateSubNode = map.setDefaultValue(subNode);
				if (duplicateSubNode != null) {
					throw new CompileException("Duplicated <AVP_Any> definition");
				}
			} else {
				ModelNode duplicateSubNode = map.put(avpId, subNode);
			}
		}
		return map;
	}

	public int getAvpType() {
		return 7;
	}

	/**
	 * Every instance starts with the index AVPs in configured order. The same Avp objects are
	 * added each time; they are not copies.
	 */
	private LinkedList<Avp> createNewAvpList() {
		LinkedList<Avp> avpList = new LinkedList<Avp>();
		if (m_indexAvps != null) {
			for (int i = 0; i < m_indexAvps.length; i++) {
				avpList.addLast(m_indexAvps[i]);
			}
		}
		return avpList;
	}
	
	/**
	 * Extracts AVP from this node.
	 */
	Avp getAvp() {
		if (null == m_subNodes) {
			return null;
		}
		LinkedList<Avp> avpList = null;
		int length = m_subNodes.length;
		if (length > 0) {
			avpList = this.createNewAvpList();
		}
		// The size is taken before sub AVPs are added, so index AVPs alone never count as content.
		int avpListSizeOriginal = avpList.size();
		for (int i = 0; i < length; i++) {
			// List-type sub-nodes may return several AVPs, and all of them are flattened into this
			// group.
			if (!m_subNodes[i].listTypeAvpsReturned) {
				Avp avp = m_subNodes[i].getAvp();
				if (avp != null) {
					avpList.addLast(avp);
				}
			} else {
				List<Avp> list = m_subNodes[i].getAvpList();
				if (list != null) {
					avpList.addAll(list);
				}
			}
		}
		if ((avpList != null && avpList.size() != 0 && avpListSizeOriginal != avpList
				.size())
				|| m_count > 0) {
			final Avp avp = emptyAvp();
			avp.setData(avpList);
			return avp;
		} else {
			return null;
		}
	}

	/**
	 * Vendor id 0 means no vendor. The M bit is copied from this node.
	 */
	Avp emptyAvp() {
		Avp avp = (0 == getVendorId()) ? new Grouped(getAvpCode())
				: new Grouped(getAvpCode(), getVendorId());
		avp.setMBit(isMFlagSet());
		return avp;
	}
	
	/**
	 * Extracts AVPs from this node.
	 * <br>This method is used for node which are of type avplist i.e. <b>listTypeAvpsReturned</b> is true
	 */
	List<Avp> getAvpList() {
		if (null == m_subNodes) {
			return null;
		}
		LinkedList<Avp> avpList = null;
		int length = m_subNodes.length;
		
		if (length > 0) {
			avpList = this.createNewAvpList();
		}
		int avpListSizeOriginal = avpList.size();

		for (int i = 0; i < length; i++) {
			if (!m_subNodes[i].listTypeAvpsReturned) {
				Avp avp = m_subNodes[i].getAvp();
				if (avp != null) {
					avpList.addLast(avp);
				}
			} else {
				List<Avp> list = m_subNodes[i].getAvpList();
				if(list != null) {
					avpList.addAll(list);
				}
			}
		}
		if ((avpList != null && avpList.size() != 0 && avpListSizeOriginal != avpList
				.size())) {
			List<Avp> finalAvpsList = new ArrayList<Avp>(avpList.size());
			for (Avp listAvpElement : avpList) {
				final Avp avp = emptyAvp();
				avp.setData(listAvpElement);
				finalAvpsList.add(avp);
			}
			return finalAvpsList.size() > 0 ? finalAvpsList : null;
		} else {
			return null;
		}

	}

	/**
	 * An unknown sub AVP is ignored if ignoreMFlag is set, if its M bit is clear, or if it is an
	 * index AVP; otherwise it fails with 5001. The flag and count change only after every sub AVP
	 * was accepted, so a failure midway leaves the earlier sub-nodes set.
	 */
	void setAvp(Avp avp) throws ModelException {
		if (loggerLevelOn) {
			myLogger.log(Level.FINER, "Grouped Node  "+Integer.toHexString(hashCode())+"setting AVP (" + getAvpCode() + ") ");
		}
		if(m_isSetAvpExecuted && !m_isMappingGroup) {
			throw new ParseExceptionWithFailedAvp(
					avp,
					5009,
						"Multiple Set of Grouped AVP "
							+ new AvpId(avp) + " (" + getKey() + ')');
			
		}
		try {
			List<Avp> subAvpList = avp.getDataAsGroup();
			for (Avp subAvp : subAvpList) {
				AvpId avpId = new AvpId(subAvp);
				ModelNode subNode = m_subNodeMap.get(avpId);
				// This is null only when no <AVP_Any> default exists, because the map returns the
				// default for unknown ids.
				if (subNode == null) {
					if (m_ignoreMFlag
							|| !subAvp.getMBit()
							|| (m_indexAvpSet != null && m_indexAvpSet
									.contains(avpId))) {
						//ignore
					}else {
						throw new ParseExceptionWithFailedAvp(
								subAvp,
								5001,
								"Received sub AVP with M-flag set, but the AVP is not defined in the configuration file ["
										+ avpId + ']');
					}
				} else {
					subNode.setAvp(subAvp);
				}
			}
		} catch (AvpDataException e) {
			AvpId avpId = new AvpId(avp);
			throw new ParseExceptionWithFailedAvp(
					avp,
					5014,
					Integer.toHexString(hashCode()) + "avp="+avpId.toString()+" : Failed to get sub AVPs from Grouped AVP: "
							+ e.getMessage(), e);
		}
		m_isSetAvpExecuted = true;
		m_count++;
		if (loggerLevelOn) {
			myLogger.log(Level.FINER, "Grouped Node  "+Integer.toHexString(hashCode())+"avp is set (" + getAvpCode() + ") "+this);
		}
	}

	/**
	 * The name follows the prefixed key, and every sub-node is prefixed the same way.
	 */
	public void prefixKey(String prefix, int indexValueLength) {
		super.prefixKey(prefix, indexValueLength);
		setName(getKey());
		for (int i = 0; m_subNodes != null && i < m_subNodes.length; i++) {
			m_subNodes[i].prefixKey(prefix, indexValueLength);
		}
	}

	void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException {

		for (int i = 0; m_subNodes != null && i < m_subNodes.length; i++) {
			m_subNodes[i].fillMapEntryArray(mapEntryArray);
		}
	}

	/**
	 * This node is appended to the caller's list. Each sub-node then gets its own copy of the
	 * path, so siblings do not see each other's entries.
	 */
	void fillMapEntryArray(MapEntryArray mapEntryArray,
			MapEntryInterface topRefNode, List<ModelNode> nodes,
			List<String> separators) throws ModelException {
		nodes.add(this);
		for (int i = 0; m_subNodes != null && i < m_subNodes.length; i++) {
			List<ModelNode> newNodesList = new ArrayList<ModelNode>();
			newNodesList.addAll(nodes);
			m_subNodes[i].fillMapEntryArray(mapEntryArray, topRefNode,
					newNodesList, separators);
		}
	}

	public Map<AvpId, ModelNode> getSubNodeMap() {
		return m_subNodeMap;
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(super.toString());

		String indexAvpCount = m_indexAvps != null ? " indexAvpCount="
				+ m_indexAvps.length : "";
		buffer.append("<Grouped id=").append(getId()).append(" avpcode=")
				.append(getAvpCode()).append(" name=").append(getName())
				.append(" key=").append(getKey()).append(" count=").append(
						m_count).append(" ignoreMFlag=").append(m_ignoreMFlag)
				.append(" groupMapping=").append(m_isMappingGroup).append(indexAvpCount)
				.append(">\n");

		for (int i = 0; m_subNodes != null && i < m_subNodes.length; i++) {
			buffer.append(indent(m_subNodes[i].toString()));
		}
		buffer.append("</Grouped>");
		return buffer.toString();
	}

	/**
	 * referenceNodes is the path of nodes, and index is this node's position in it. The next
	 * element's AvpId picks the sub-node, and null is returned if none matches or the match is not
	 * a mappable type.
	 */
	public Object getMapValue(String key, List<ModelNode> referenceNodes, int index) {
		int subNodeIndex = index + 1;
		if (m_subNodeMap != null) {
			AvpId avpId = new AvpId(referenceNodes.get(subNodeIndex));
			ModelNode subNode = m_subNodeMap.get(avpId);
			if (subNode instanceof MapEntryInterface) {
				return ((MapEntryInterface) subNode).getMapValue(key, referenceNodes,
						subNodeIndex);
			} else if (subNode instanceof GroupedNode) {
				return ((GroupedNode) subNode).getMapValue(key, referenceNodes,
						subNodeIndex);
			} else if (subNode instanceof ArrayNode) {
				return ((ArrayNode) subNode).getMapValue(key, referenceNodes,subNodeIndex);
			}
		}
		return null;
	}

	public String getMapValueAsString(String key, List< ModelNode> referenceNodes, int index) {
		int subNodeIndex = index + 1;
		if (m_subNodeMap != null) {
			AvpId avpId = new AvpId(referenceNodes.get(subNodeIndex));
			ModelNode subNode = m_subNodeMap.get(avpId);
			if (subNode instanceof MapEntryStringInterface) {
				return ((MapEntryStringInterface) subNode).getMapValueAsString(
						key, referenceNodes, subNodeIndex);
			} else if (subNode instanceof GroupedNode) {
				return ((GroupedNode) subNode).getMapValueAsString(key, referenceNodes,
						subNodeIndex);
			}else if (subNode instanceof ArrayNode) {
				return ((ArrayNode) subNode).getMapValueAsString(key, referenceNodes,subNodeIndex);
			}
		}
		return null;
	}

	/**
	 * A path element that matches no mappable sub-node is silently ignored.
	 */
	public void setMapValue(String key, Object o, List< ModelNode> referenceNodes, int index)
			throws ModelException {
		int subNodeIndex = index + 1;
		if (m_subNodeMap != null) {
			ModelNode subNode = m_subNodeMap.get(new AvpId(referenceNodes
					.get(subNodeIndex)));
			if (subNode instanceof MapEntryInterface) {
				((MapEntryInterface) subNode).setMapValue(key, o,
						referenceNodes, subNodeIndex);
			} else if (subNode instanceof GroupedNode) {
				((GroupedNode) subNode).setMapValue(key, o, referenceNodes,
						subNodeIndex);
			} else if (subNode instanceof ArrayNode) {
				((ArrayNode) subNode).setMapValue(key, o, referenceNodes, subNodeIndex);
			}
		}
	}

	public void setMapValueAsString(String key, String s, List< ModelNode> referenceNodes, int index)
			throws ModelException {
		int subNodeIndex = index + 1;
		if (m_subNodeMap != null) {
			ModelNode subNode = m_subNodeMap.get(new AvpId(referenceNodes
					.get(subNodeIndex)));
			if (subNode instanceof MapEntryStringInterface) {
				((MapEntryStringInterface) subNode).setMapValueAsString(key, s,
						referenceNodes, subNodeIndex);
			} else if (subNode instanceof GroupedNode) {
				((GroupedNode) subNode).setMapValueAsString(key, s,
						referenceNodes, subNodeIndex);
			}else if (subNode instanceof ArrayNode) {
				((ArrayNode) subNode).setMapValueAsString(key, s, referenceNodes, subNodeIndex);
			}
		}
	}

	public int getCount() {
		return m_count;
	}

	/**
	 * Negative values are rejected, and values above 1 are accepted only for mapping groups. For
	 * example, setCount(2) on a non-mapping group throws.
	 */
	public void setCount(int count) throws ModelException {
		if (count < 0) {
			throw new ParseException("Illegal counter value [" + count + ']');
		}
		if (count > 1 && !m_isMappingGroup) {
			throw new ParseException("Counter [" + count
					+ "] indicates more than 1 instance");
		}
		m_count = count;
	}

}
