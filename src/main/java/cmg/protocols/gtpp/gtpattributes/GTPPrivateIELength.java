/*
 * Two-byte length of a private IE. populateValue writes no value and only reports the fixed size.
 * GTPPrivateIEValue sets the value to its combined byte count when this object is its dependent
 * attribute.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Represents the GTPP Private IE Length attribute.
 * 
 * 
 */
public class GTPPrivateIELength extends GTPBaseAttribute {

        /**
         * Name of this attribute
         */
        public static final String ATTRIBUTE_NAME = "GTPPrivateIELength";

		/**
		 * GTPPrivateIEValue encodes its total in this many bytes, because it reads the width
		 * through getMaxLength.
		 */
		public static final int Length = 2;

        public GTPPrivateIELength()
        {
                super(ATTRIBUTE_NAME, Length);
        }

        public void validate() throws GTPValidationException 
        {
        	return;
        }

        public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException 
        {
         	return getMaxLength();
        }

}
