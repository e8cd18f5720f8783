package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.List;
import java.util.Map;

/**
 * Maps AVP lists to event maps and back, as parametrized by an XML protocol definition.
 */
public interface ParserInterface {
	Map<String, Object> parseAvpsToMap(List<Avp> avpList, Map<String, Object> eventMap) throws ModelException;

	List<Avp> parseMapToAvps(Map<String, Object> eventMap) throws ModelException;

	boolean isHeaderRequired() throws ModelException;

	long[] getSupportedVendorId();

	Integer getCommandCodeAvpCode();
}
