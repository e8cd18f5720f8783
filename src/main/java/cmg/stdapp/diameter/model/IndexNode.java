package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * For each index value, holds the parsed Java value and the AVP built from it, at the same
 * position. The wrapped sub-node serves as the converter in both directions.
 */
class IndexNode extends FilterNode {

	/**
	 * Array with all the valid index values found in the enum type that this
	 * node applies to
	 */
	private Object[] m_indexValues;

	/**
	 * Array holding the AVPs for each index value found in the enum type that
	 * this node applies to
	 */
	private Avp[] m_avps;

	/**
	 * Holding the sub node as a MapEntryInterface (faster than casting over and
	 * over again)
	 */
	private MapEntryInterface m_mapEventInterface;

	/**
	 * Creates an index node.
	 * 
	 * @param name
	 *            name of the node
	 * 
	 * @param node
	 *            a sub-node of type SimpleDiameterNode that contains the
	 *            enumeration to which this node applies
	 * 
	 * @param indexValueCollection
	 *            a collection of strings containing the index values
	 */
	public IndexNode(String name, SimpleDiameterNode node,
			Collection< String> indexValueCollection, Logger aLogger) throws ModelException {
		super(name, node, aLogger);
		init(node, indexValueCollection);
	}

	/**
	 * Creates an index node. If no index values are given, the values of
	 * the enumeration are used.
	 * 
	 * @param name
	 *            name of the node
	 * 
	 * @param node
	 *            a sub-node of type EnumValueNode that contains the enumeration
	 *            to which this node applies
	 * 
	 * @param indexValueCollection
	 *            a collection of strings containing the index values (optional).
	 */
	public IndexNode(String name, EnumValueNode node,
			Collection<String> indexValueCollection, Logger aLogger) throws ModelException {
		super(name, node, aLogger);
		// When no index values are given, enum aliases are used, or the raw value where no alias
		// exists. LinkedHashSet keeps declaration order, and a repeated value throws.
		if (indexValueCollection == null || indexValueCollection.size() < 1) {
			EnumValue[] enumValues = node.getEnumValues();
			int len = enumValues.length;
			Set<String> indexValueSet = new LinkedHashSet<String>(len * 4,
					0.5f);
			for (int i = 0; i < len; i++) {
				String value = enumValues[i].getAlias();
				if (value == null) {
					value = enumValues[i].getValue();
				}
				if (!indexValueSet.add(value)) {
					throw new CompileException(name + enumValues[i]
							+ ": Duplicate enum value [" + value + ']');
				}
			}
			indexValueCollection = indexValueSet;
		}
		init(node, indexValueCollection);
	}

	private void init(ModelNode node, Collection<String> indexValueCollection)
			throws ModelException {
		// Reached with an empty collection only from the SimpleDiameterNode constructor, or for an
		// enum with no values.
		if (indexValueCollection == null || indexValueCollection.size() < 1) {
			throw new CompileException(
					getKey()
							+ ": EnumValues or Index values must be specified when "
							+ "mapping" + "=\""
							+ "Index" + '"');
		}

		// The sub-node must implement MapEntryInterface; otherwise the cast throws
		// ClassCastException.
		MapEntryInterface mai = (MapEntryInterface) node;
		m_mapEventInterface = mai;
		Object[] indexValues = new Object[indexValueCollection.size()];
		Avp[] avps = new Avp[indexValueCollection.size()];

		// go through each index value
		Iterator<String> iter = indexValueCollection.iterator();
		// i advances only when the AVP is stored, keeping both arrays aligned with iteration
		// order. Clearing the node before each value stops the previous one carrying over, and
		// afterwards the node still holds the last value.
		for (int i = 0; iter.hasNext();) {
			String value = iter.next();

			// set index value as 'enum' value of setValue in the sub node
			node.clear();
			mai.setMapValue(null, value, null, 0);

			// fetch the parsed value
			indexValues[i] = mai.getMapValue(null, null, 0);

			// store the avp for later use
			avps[i++] = node.getAvp();
		}

		m_indexValues = indexValues;
		m_avps = avps;
	}

	/**
	 * Return valid index values that this node contains.
	 * 
	 * @return an array containing each valid index value, stored in their Java
	 *         representations
	 */
	public Object[] getIndexValues() {
		return m_indexValues;
	}

	/**
	 * Extracts a value from an AVP that would perhaps be inside this index.
	 * 
	 * @param indexAvp
	 *            the AVP to extract the value from
	 * 
	 * @return the value extracted from the AVP
	 */
	public Object extractValueFromAvp(Avp indexAvp) throws ModelException {
		// This overwrites the shared sub-node's state, so it must not run while that node holds a
		// value still needed.
		node().clear();
		node().setAvp(indexAvp);
		Object value = m_mapEventInterface.getMapValue(null, null, 0);
		return value;
	}

	/**
	 * Get the AVP that corresponds to the given index value.
	 * 
	 * @param index
	 *            the position of the AVP in the index values array. The AVP
	 *            was built for that index value when this node was created.
	 * 
	 * @return the AVP represented by the index
	 */
	public Avp getAvpByIndex(int index) {
		// index must lie in 0..length-1 of getIndexValues(); otherwise
		// ArrayIndexOutOfBoundsException is thrown.
		return m_avps[index];
	}

	/**
	 * Clones this node
	 */
	public Object clone() throws CloneNotSupportedException {
		// The cached interface is re-pointed at the clone's own sub-node, so the clone never reads
		// or writes the original's node.
		IndexNode clone = (IndexNode) super.clone();
		try {
			MapEntryInterface mai = (MapEntryInterface) clone.node();
			clone.m_mapEventInterface = mai;
		} catch (ClassCastException cce) {
			throw new CloneNotSupportedException(
					"Subnode does not implement "
							+ MapEntryInterface.class.getName());
		}
		return clone;
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		int len = m_indexValues != null ? m_indexValues.length : 0;

		buffer.append("<Index id=").append(getId());
		if (m_mapEventInterface != null) {
			buffer.append(" MapEntryInterfaceId=")
					.append(m_mapEventInterface.getId());
		}

		buffer.append(" key=").append(getKey()).append(" values=\"");
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				buffer.append(',');
			}
			buffer.append(m_indexValues[i].toString());
		}
		buffer.append("\">\n");

		if (isNodeSet()) {
			buffer.append(indent(node().toString()));
		}

		buffer.append("</Index>");

		return buffer.toString();
	}
}
