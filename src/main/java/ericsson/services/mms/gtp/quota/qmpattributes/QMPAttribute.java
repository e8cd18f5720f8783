package ericsson.services.mms.gtp.quota.qmpattributes;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

/**
 * 
 * Describes a single QMP message attribute: its name, code, value type and
 * maximum length, and how an element of it is validated and constructed.
 * 
 */
public interface QMPAttribute {

	public String getName();

	public int getCode();

	public QMPConstants.Type getType();

	public int getMaxLength();

	/**
	 * Throws QMPValidationException when the element's bytes break this attribute's length or
	 * value rules.
	 */
	public void validate(QMPElement element) throws QMPValidationException;

	/**
	 * A grouped attribute carries its value as a sequence of child attributes.
	 */
	public boolean isGrouped();

	/**
	 * Builds an element of this attribute from the matching parameters of the
	 * given map event.
	 */
	public QMPElement constructElement(MapEvent event)
			throws QMPValidationException;

}
