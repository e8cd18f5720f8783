package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * interface for attributes in a request.
 *
 */
public interface GTPAttribute {

    /**
     * get name of attribute.
     *
     * @return attribute name.
     */
    String getName();

    /**
     * get type of attribute.
     *
     * @return attribute type.
     */
    GTPConstants.Type getType();

    /**
     * get maximum value length of a given attribute in bytes
     *
     * @return maximum length in bytes.
     */
    int getMaxLength();

    /**
     * validate attributes.
     *
     * @param attributes attribute to validate.
     * @throws GTPValidationException validation error.
     */
    void validate( GTPElement attributes ) throws GTPValidationException;


    /**
     * In the classes here, this reads the map event entry keyed by getName() and throws
     * GTPValidationException when that entry is absent.
     */
    GTPElement constructElement( MapEvent m ) throws GTPValidationException;



}
