/*
 * Supplies the shared state and default behaviour for single-valued QMP attributes: subclasses
 * pass name, code, type, maximum length and grouped flag to the constructor and usually override
 * validate, calling this version first for the length check. constructElement turns a map-event
 * parameter named after the attribute into an element by encoding its string value through
 * GTPUtil.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.GTPUtil;
import cmg.protocols.gtp.IllegalTypeFormatException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public abstract class QMPBaseAttribute implements QMPAttribute {

	private String attributeName;
	private int attributeCode;
	private QMPConstants.Type attributeType;
	private int maxLength;
	private boolean isGrouped;

	public QMPBaseAttribute(String name, int code, QMPConstants.Type type,
			int maxlen, boolean grouped) {
		this.attributeName = name;
		this.attributeCode = code;
		this.attributeType = type;
		this.maxLength = maxlen;
		this.isGrouped = grouped;
	}

	/**
	 * Shorthand for attributes with no declared value type; such attributes are never grouped.
	 */
	public QMPBaseAttribute(String name, int code, int maxlen) {
		this(name, code, QMPConstants.Type.Undefined, maxlen, false);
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

		// Only an upper bound is enforced: an empty byte array passes, and a two-byte element
		// fails against a maximum length of 1.
		if (element.getBytes().length > this.getMaxLength()) {
			throw new QMPValidationException("Element" + this.getName()
					+ "greater than maximum length");
		}

	}

	@Override
	public boolean isGrouped() {
		return this.isGrouped;
	}

	@Override
	public QMPElement constructElement(MapEvent event)
			throws QMPValidationException {
		if (event.containsKey(this.getName())) {
			// Grouped attributes built on this class cannot use this path; they have to override
			// constructElement.
			if (!(this.isGrouped())) {
				String value = (String) event.getParameter(this.attributeName);
				try {
					byte[] result = GTPUtil.constructResponseBytes(this, value);
					return new QMPElement(this, result);
				} catch (IllegalTypeFormatException ie) {
					// Encoding failures are rethrown as a validation error with the same message.
					throw new QMPValidationException(ie.getMessage());
				}
			} else {
				throw new QMPValidationException(
						"Grouped Type construct should be overriden");
			}
		} else {
			throw new QMPValidationException(
					"Parameter name expected in the map Event");
		}
	}

}
