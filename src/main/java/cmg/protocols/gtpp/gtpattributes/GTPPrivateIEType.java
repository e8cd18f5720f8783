/*
 * Private IE type attribute that always encodes 0xFF in its one-byte field and ignores the map and
 * the mandatory flag. validate does no checking.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Represents the GTPP Private IE Type attribute.
 * 
 * 
 */
public class GTPPrivateIEType extends GTPBaseAttribute {

        /**
         * Name of this attribute
         */
        public static final String ATTRIBUTE_NAME = "GTPPrivateIEType";

		public static final int Length = 1;

        public GTPPrivateIEType()
        {
                super(ATTRIBUTE_NAME, Length);
        }

        public void validate() throws GTPValidationException 
        {
        	return;
        }

        public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException 
        {
            // The width comes from getMaxLength, which the constructor sets from Length, so
            // changing Length changes the encoded size and the returned count.
            value = GTPUtil.convertIntToByteArray(0xFF, this.getMaxLength());
			return value.length;
        }

}
