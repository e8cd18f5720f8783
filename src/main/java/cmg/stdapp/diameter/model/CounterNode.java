/*
 * Wraps one sub-node and counts the AVPs set through it. When the reference path ends at this node
 * the count is the map value; otherwise get and set calls are passed one step down the path to the
 * wrapped node. m_isSet tells an untouched counter apart from one set to zero, and both clear and
 * clone reset it. Setting a count also passes it on to a CounterAware sub-node.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

class CounterNode extends FilterNode implements MapEntryInterface, MapEntryStringInterface {

	public CounterNode(String name, ModelNode node, Logger aLogger)	{
		super(name, node, aLogger);
	}

	/**
	 * referenceNodes is a path of nodes and index is this node's place in it: with a 2-node path,
	 * index 1 returns the count, while index 0 forwards to the sub-node with index 1. A null
	 * sub-node, or one of an unhandled type, falls back to the count.
	 */
	public Object getMapValue(String key, List<ModelNode> referenceNodes, int index) {
		if (!m_isSet)
			return null;
		if (referenceNodes == null || referenceNodes.size() - 1 <= index)
			return m_count;
		int subNodeIndex = index + 1;
		ModelNode node = node();
		if (node == null)
			return m_count;
		if (node instanceof MapEntryInterface)
			return ((MapEntryInterface) node).getMapValue(key, referenceNodes, subNodeIndex);
		if (node instanceof GroupedNode)
			return ((GroupedNode) node).getMapValue(key, referenceNodes, subNodeIndex);
		if (node instanceof ArrayNode)
			return ((ArrayNode) node).getMapValue(key, referenceNodes, subNodeIndex);
		else
			return m_count;
	}

	/**
	 * Unlike getMapValue, the count has no string form, so a path ending here gives null.
	 */
	public String getMapValueAsString(String key, List<ModelNode> referenceNodes, int index) {
		if (!m_isSet)
			return null;
		if (referenceNodes == null || referenceNodes.size() - 1 <= index)
			return null;
		int subNodeIndex = index + 1;
		ModelNode node = node();
		if (node == null)
			return null;
		if (node instanceof MapEntryStringInterface)
			return ((MapEntryStringInterface) node).getMapValueAsString(key, referenceNodes, subNodeIndex);
		if (node instanceof GroupedNode)
			return ((GroupedNode) node).getMapValueAsString(key, referenceNodes, subNodeIndex);
		if (node instanceof ArrayNode)
			return ((ArrayNode) node).getMapValueAsString(key, referenceNodes, subNodeIndex);
		else
			return null;
	}
	
	/**
	 * At the end of the path this accepts a Number or decimal text, e.g. "3" sets the count to 3
	 * and marks it set; text that is not a number, or a negative value, raises ParseException.
	 */
	public void setMapValue(String key, Object o, List<ModelNode> referenceNodes, int index) throws ModelException
	{
		try {
			if (referenceNodes == null || referenceNodes.size() - 1 <= index) {
				int count = 0;
				if (o instanceof Number)
					count = ((Number) o).intValue();
				else if ("".equals(o)) { //$NON-NLS-1$
					m_count = 0;
					return;
				}
				else {
					try {
						count = Integer.parseInt(o.toString());
					} catch (NumberFormatException e) {
						throw new ParseException("Malformed counter value: " + e.getMessage() + " [" + o.toString() + ']'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				if (count < 0)
					throw new ParseException("Negative counter value [" + o.toString() + ']'); //$NON-NLS-1$
				m_isSet = true;
				m_count = count;
				// Keeps the sub-node's own count equal to this one.
				if (node() instanceof CounterAware) {
					CounterAware counterAwareNode = (CounterAware) node();
					counterAwareNode.setCount(count);
				}
				return;
			} else {
				int subNodeIndex = index + 1;
				ModelNode node = node();
				if (node == null) {
					return;
				}
				if (node instanceof MapEntryInterface)
					((MapEntryInterface) node).setMapValue(key, o, referenceNodes, subNodeIndex);
				else if (node instanceof GroupedNode)
					((GroupedNode) node).setMapValue(key, o, referenceNodes, subNodeIndex);
				else if (node instanceof ArrayNode)
					((ArrayNode) node).setMapValue(key, o, referenceNodes, subNodeIndex);
			}
		} catch (ModelException me) {
			// Each enclosing keyed counter prepends its key, so the message shows the path of
			// keys.
			if (getKey() != null)
				me.prefix(getKey() + ": "); //$NON-NLS-1$
			throw me;
		}
	}

	public Object clone() throws CloneNotSupportedException
	{
		// A clone starts unset at zero, whatever the original held.
		CounterNode clone = (CounterNode) super.clone();
		clone.m_count = 0;
		clone.m_isSet = false;
		return clone;
	}

	void clear()
	{
		super.clear();
		m_count = 0;
		m_isSet = false;
	}

	ModelNode getModelNode()
	{
		return super.node();
	}

	/**
	 * Each AVP adds one, so after three AVPs the count is 3, before the superclass stores the AVP.
	 */
	void setAvp(Avp avp) throws ModelException
	{
		m_isSet = true;
		m_count++;
		super.setAvp(avp);
	}

	/**
	 * Registers this counter under its own key as a top-level entry, then lets the superclass
	 * register the sub-node's entries.
	 */
	void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException
	{
		if(getKey() != null)
			mapEntryArray.add(getKey(), this, null, null);
		super.fillMapEntryArray(mapEntryArray);
	}

	/**
	 * nodes is the path so far, and this node is appended only when it has a key. A copy is passed
	 * down, so additions made below leave the caller's list unchanged.
	 */
	void fillMapEntryArray(MapEntryArray mapEntryArray, MapEntryInterface topRefNode, List<ModelNode> nodes, List<String> separators) throws ModelException
	{
		if(getKey() != null) {
			nodes.add(this);
			mapEntryArray.add(getKey(), topRefNode, nodes, separators);
		}
		List<ModelNode> newNodesList = new ArrayList<ModelNode>();
		newNodesList.addAll(nodes);
		super.fillMapEntryArray(mapEntryArray, topRefNode, newNodesList, separators);
	}

	public String toString()
	{
		String subNodeString = node()!=null ? indent(node().toString()) : ""; //$NON-NLS-1$
		return "<Counter id=" + getId() + " key=" + getKey() + " count=" + m_count + " isSet=" + m_isSet + ">\n" + subNodeString + "</Counter>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private int m_count;
	private boolean m_isSet;

	@Override
	public boolean isStringAccessSupported() {
		ModelNode m_listNode = node();
		if (m_listNode == null)
			return false;
		if (!(m_listNode instanceof MapEntryStringInterface))
			return false;
		return ((MapEntryStringInterface) m_listNode).isStringAccessSupported();
	}

	@Override
	public void setMapValueAsString(String key, String s, List<ModelNode> referenceNodes, int index) throws ModelException {
		try {
			if (referenceNodes == null || referenceNodes.size() - 1 <= index)
				return;
			else {
				int subNodeIndex = index + 1;
				ModelNode node = node();
				if (node == null) {
					return;
				}
				if (node instanceof MapEntryStringInterface)
					((MapEntryStringInterface) node).setMapValueAsString(key, s, referenceNodes, subNodeIndex);
				else if (node instanceof GroupedNode)
					((GroupedNode) node).setMapValueAsString(key, s, referenceNodes, subNodeIndex);
				else if (node instanceof ArrayNode)
					((ArrayNode) node).setMapValueAsString(key, s, referenceNodes, subNodeIndex);
			}
		} catch (ModelException me) {
			if (getKey() != null)
				me.prefix(getKey() + ": "); //$NON-NLS-1$
			throw me;
		}
	}
}
