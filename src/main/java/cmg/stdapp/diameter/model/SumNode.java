/*
 * Sums repeated occurrences of one AVP into a single value held by a wrapped SimpleDiameterNode.
 * The first setAvp lets the wrapped node extract and store the value itself. Each later call
 * extracts the new AVP's value, adds it to the stored one, clears the wrapped node and stores the
 * sum through setMapValue. m_count records how many AVPs have been folded in, and clear and clone
 * reset it. Map reads and writes are forwarded, and key changes are copied so the wrapped node
 * carries this node's key as both its key and name.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.logging.Logger;

/**
 * Intermediate model layer node
 * implementing the <code>sum</code> filter.
 * It forwards data to a childless model node on the next level
 * (<code>MsisdnNode</code>, <code>Unsigned32</code> etc.)
 * 
 */
class SumNode extends FilterNode implements MapEntryInterface {

	private SimpleDiameterNode m_simpleDiameterNode;
	private int m_count = 0;

	public SumNode(SimpleDiameterNode simpleDiameterNode, Logger aLogger) {
		super(simpleDiameterNode, aLogger);
		m_simpleDiameterNode = simpleDiameterNode;
	}
	
	public SumNode(String name, SimpleDiameterNode simpleDiameterNode, Logger aLogger) {
		super(name, simpleDiameterNode, aLogger);
		m_simpleDiameterNode = simpleDiameterNode;
		m_simpleDiameterNode.setKey(name);
		m_simpleDiameterNode.setName(name);
	}

	public Object clone() throws CloneNotSupportedException {
		SumNode clone = (SumNode)super.clone();
		// Re-reads the child from node() so the clone points at the child held by the copied
		// FilterNode rather than at the original's field.
		clone.m_simpleDiameterNode = (SimpleDiameterNode)clone.node();
		clone.m_count = 0;
		return clone;
	}
	
	void clear() {
		m_count = 0;
		super.clear();
	}

	/**
	 * Operands of the same class keep that class, and int, short and byte sums wrap or truncate;
	 * for example, (byte)100 + (byte)100 gives -56. Mixed classes such as Integer 3 plus Long 4 go
	 * through BigDecimal and give 7.
	 */
	private static Number add(Object left, Object right) {
		if (left instanceof Number && right instanceof Number) { 
			Number leftTerm = (Number)left;
			Number rightTerm = (Number)right;
			Class leftTermClass = leftTerm.getClass();
			Class rightTermClass = rightTerm.getClass();
			if (leftTermClass == rightTermClass) {
				if (leftTermClass == BigDecimal.class) {
					return ((BigDecimal)left).add((BigDecimal)right);
				}
				if (leftTermClass == Double.class) {
					return leftTerm.doubleValue() + rightTerm.doubleValue();
				}
				if (leftTermClass == Float.class) {
					return leftTerm.floatValue() + rightTerm.floatValue();
				}
				if (leftTermClass == BigInteger.class) {
					return ((BigInteger)left).add((BigInteger)right);
				}
				if (leftTermClass == Long.class) {
					return leftTerm.longValue() + rightTerm.longValue();
				}
				if (leftTermClass == Integer.class) {
					return leftTerm.intValue() + rightTerm.intValue();
				}
				if (leftTermClass == Short.class) {
					return (short)(leftTerm.intValue() + rightTerm.intValue());
				}
				if (leftTermClass == Byte.class) {
					return (byte)(leftTerm.intValue() + rightTerm.intValue());
				}
				// Other same-class Number types are summed as long.
				return leftTerm.longValue() + rightTerm.longValue();
			}
		}
		// A null left operand throws NullPointerException, and non-numeric text throws
		// NumberFormatException; setAvp maps both to result codes.
		return new BigDecimal(left.toString()).add(new BigDecimal(right.toString()));
	}

	void setAvp(Avp avp) throws ModelException {
		if (m_count > 0) {
			 Number sum;
			try {
				 // extractValueFromAvp reads the new value without storing it, so the wrapped node
				 // still holds only the running total.
				 sum = add(m_simpleDiameterNode.getMapValue(null, null, 0), m_simpleDiameterNode.extractValueFromAvp(avp));
			}  catch (NullPointerException npe) {
				throw new ParseExceptionWithFailedAvp(avp, 5007, getKey()
						+ ": Null value - add failed: " + npe.getMessage());
			} catch (NumberFormatException nfe) { 
				throw new ParseExceptionWithFailedAvp(avp, 5004, getKey()
						+ ": Non-numeric value - add failed: " + nfe.getMessage());
			} catch (AvpDataException ade) {
				throw new ParseExceptionWithFailedAvp(avp, 5004, getKey()
						+ ": Failed to retrieve value: " + ade.getMessage(), ade);
			} catch (ClassCastException cce) {
				throw new ParseExceptionWithFailedAvp(avp, 5007, getKey()
						+ ": Illegal numerical format", cce);
			}
			// Needed because setMapValue throws "AVP repeated" while a value is still stored.
			m_simpleDiameterNode.clear();
			// The sum is passed through the wrapped node's normalizeMapValue like any map input.
			m_simpleDiameterNode.setMapValue(null, sum, null, 0);
		} else {
			m_simpleDiameterNode.setAvp(avp);
		}
		// Counts the first AVP too; a failed addition throws before this line, so the count is not
		// incremented.
		++m_count;
	}

	public Object getMapValue(String key, List<ModelNode> referenceNodes, int index) {
		return m_simpleDiameterNode.getMapValue(key, referenceNodes, index);
	}

	public void setMapValue(String key, Object o, List<ModelNode> referenceNodes, int index) throws ModelException {
		m_simpleDiameterNode.setMapValue(key, o, referenceNodes, index);
	}
	
	void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException {
		if (getKey() != null) {
			mapEntryArray.add(getKey(), this, null, null);
		}
	}
	
	void fillMapEntryArray(MapEntryArray mapEntryArray, MapEntryInterface topRefNode, List<ModelNode> nodes, List<String> separators) throws ModelException {
		if (getKey() != null) {
			nodes.add(this);
			mapEntryArray.add(getKey(), topRefNode, nodes, separators);
		}
	}
	
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("<Sum")
				.append(" id=").append(getId())
				.append(" key=").append(getKey())
				.append(" count=").append(m_count)
				.append(">\n");
		if (isNodeSet()) {
			buffer.append(ModelNode.indent(node().toString()));
		}
		buffer.append("</Sum>");
		return buffer.toString();
	}
	
	public void prefixKey(String prefix, int indexValueLength) {
		super.prefixKey(prefix, indexValueLength);
		// Copies the prefixed key so the wrapped node's key and name stay in step with this node.
		m_simpleDiameterNode.setKey(getKey());
		m_simpleDiameterNode.setName(getKey());
	}

	public void setKey(String key) {
		super.setKey(key);
		m_simpleDiameterNode.setKey(key);
		m_simpleDiameterNode.setName(key);
	}
}
