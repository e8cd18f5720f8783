/*
 * Implements grouped QMP attributes whose value is the concatenation of their child attributes'
 * bytes in list order. Every child except the last occupies exactly its maximum length, and the
 * last takes whatever remains; validate, parseElement and parseChildren all slice the bytes this
 * way, while childConstruct builds them by appending each child's encoded value. Map-event keys
 * for children are the parent name, an underscore and the child name.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.GTPUtil;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 
 * Base implementation of the QMPAttribute interface for grouped attributes
 * that maintain a list of child attributes. Subclasses define the concrete
 * grouped parameters that are part of a communication message.
 * 
 */
public abstract class QMPGroupedBaseAttribute implements QMPAttribute {

	private final String attributeName;
	private final int attributeCode;
	private final QMPConstants.Type attributeType;
	private final int maxLength;
	private final boolean isGrouped;
	/**
	 * Left null by the three-argument constructor, so a subclass using it must assign the list
	 * before validate, constructElement or parseElement is called.
	 */
	protected List<QMPAttribute> childAttributes;

	public QMPGroupedBaseAttribute(String name, int code,
			QMPConstants.Type type, int maxlen, boolean grouped,
			List<QMPAttribute> children) {
		this.attributeName = name;
		this.attributeCode = code;
		this.attributeType = type;
		this.maxLength = maxlen;
		this.isGrouped = grouped;
		this.childAttributes = children;
	}

	public QMPGroupedBaseAttribute(String name, int code, int maxlen) {
		this(name, code, QMPConstants.Type.Undefined, maxlen, true, null);
	}

	@Override
	public int getCode() {
		return attributeCode;
	}

	@Override
	public int getMaxLength() {

		return this.maxLength;
	}

	@Override
	public String getName() {
		return this.attributeName;
	}

	@Override
	public QMPConstants.Type getType() {
		return this.attributeType;
	}

	@Override
	public void validate(QMPElement element) throws QMPValidationException {
		int i=0;
		try {
			int startpos=0;
			int destart=0;
			QMPElement tempElement=null;
			// Example: children with maximum lengths 1 and 2 followed by a last child, over a
			// 6-byte element, validate bytes 0, then 1 to 2, then 3 to 5.
			for (i=0;i<childAttributes.size()-1;i++) {
				byte[] childBytes = new byte[childAttributes.get(i).getMaxLength()];
				GTPUtil.moveBytestoArray(element.getBytes(), childBytes, startpos, destart, childBytes.length);
				tempElement=new QMPElement(childAttributes
						.get(i), childBytes);
				childAttributes.get(i)
						.validate(tempElement);
				startpos+=childBytes.length;
				
			} 
			
			// The last child gets all remaining bytes whatever its own maximum length; its own
			// validate then applies any length limit.
			int pendingLenght=element.getBytes().length-startpos;
			byte[] childBytes = new byte[pendingLenght];
			GTPUtil.moveBytestoArray(element.getBytes(), childBytes, startpos, destart, childBytes.length);
			tempElement=new QMPElement(childAttributes
					.get(childAttributes.size()-1), childBytes);
			childAttributes.get(childAttributes.size()-1)
					.validate(tempElement);
		} catch (QMPValidationException | ArrayIndexOutOfBoundsException ex) {
			// After the loop i equals the last index, so a failure in the last child is reported
			// under that child's name.
			throw new QMPValidationException("Exception Occurred while Validating "
					+ childAttributes.get(i).getName()
					+ "Message Description" + ex.getMessage());
		}
		

	}

	@Override
	public QMPElement constructElement(MapEvent event)
			throws QMPValidationException {
		try {
			byte[] value = childConstruct(event);
			return new QMPElement(this, value);
		} catch (IllegalTypeFormatException ie) {
			throw new QMPValidationException(ie.getMessage());
		}

	}

	protected byte[] childConstruct(MapEvent event)
			throws QMPValidationException, IllegalTypeFormatException {
		byte[] response = new byte[0];
		for (QMPAttribute thisChild : this.getChildAttributes()) {
			// A parent P with child C reads the key P_C.
			String name = this.getName() + "_" + thisChild.getName();
			if (event.containsKey(name)) {
				String currentResponse = (String) event.getParameter(name);
				byte[] currentArray = GTPUtil.constructResponseBytes(thisChild,
						currentResponse);
				// Allocates exactly the combined size, so the backing array holds the bytes so far
				// followed by this child's bytes with no padding.
				ByteBuffer responseArray = ByteBuffer
						.allocate(response.length + currentArray.length);
				responseArray.put(response);
				responseArray.put(currentArray);
				response = responseArray.array();
			} else {
				// Any missing child key aborts the whole construction.
				throw new QMPValidationException("Node " + thisChild.getName()
						+ " in " + this.getName() + " not found in the Map Event.");
			}

		}
		return response;

	}

	public MapEvent parseElement(QMPElement element) throws QMPValidationException {
		// Checks the element's own attribute, not this object; the error for an empty child list
		// carries Mandatory IE Incorrect as its second argument.
		if (element.getAttribute().isGrouped()) {
			List<QMPAttribute> childList = this.getChildAttributes();
			if (childList.size() > 0) {
				MapEvent map = MapEventFactory.createDummyMapEvent();
				int currentPos = 0;
				for (QMPAttribute currentChild : childList) {
					String childValue = parseChildren(currentChild,
							element, currentPos);
					String parentName = this.getName();
					parentName = parentName + "_" + currentChild.getName();
					// Offsets advance by each child's maximum length, matching the slicing in
					// validate.
					currentPos += currentChild.getMaxLength();
					map.addParameter(parentName, childValue);
				}
				return map;
			} else {
				throw new QMPValidationException(element.getAttribute().getName()
						+ "Element has no children!", "Mandatory IE Incorrect");
			}
		} else {
			throw new QMPValidationException(element.getAttribute().getName()
					+ "Element is not grouped!");
		}
	}

	private String parseChildren(QMPAttribute childNode,
			QMPElement element, int currentPos) throws QMPValidationException {
		int childLength = 0;
		byte[] childValue = null;

		int childStartPos = 0;
		byte value[] = element.getBytes();
		// indexOf finds the first position of this child instance, which decides whether it is
		// treated as the last child.
		if ((this.getChildAttributes().size() - 1) == this
				.getChildAttributes().indexOf(childNode)) {
			// figure out the last child attribute length
			childLength = value.length - currentPos;
		} else {
			childLength = childNode.getMaxLength();
		}
		childValue = new byte[childLength];
		GTPUtil.moveBytestoArray(value, childValue, currentPos, 0,
				childLength);
		/**
		 * Every child can be parsed to String form by default
		 * 
		 */
		try {
			String result = GTPUtil.constructChildStringType(new QMPElement(
					childNode, childValue));
			// A null string from GTPUtil is stored as an empty string, so the map never gets a
			// null value.
			if (result == null) {
				result = "";
			}
			return result;
		} catch (IllegalTypeFormatException ex) {
			throw new QMPValidationException(ex.getMessage());
		}

	}

	@Override
	public boolean isGrouped() {
		return this.isGrouped;
	}

	public List<QMPAttribute> getChildAttributes() {
		return this.childAttributes;
	}

}
