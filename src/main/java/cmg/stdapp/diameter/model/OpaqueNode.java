package cmg.stdapp.diameter.model;

import java.util.logging.Logger;

/**
 * Concrete model node implementation
 * for a Diameter AVP of type <code>Opaque</code>.
 */
class OpaqueNode extends OctetStringNode {
	/**
	 * Contructs a <code>OpaqueNode</code>.
	 * @param name
	 * @param avpCode
	 * @param mFlag
	 * @param aLogger
	 */
	public OpaqueNode(String name, int avpCode, boolean mFlag, Logger aLogger) {
		// All value handling is inherited from OctetStringNode; this class adds none.
		super(name, avpCode, mFlag, aLogger);
	}
	/**
	 * Contructs a <code>OpaqueNode</code>.
	 * @param name
	 * @param avpCode
	 * @param vendorId
	 * @param mFlag
	 * @param aLogger
	 */
	public OpaqueNode(String name, int avpCode, int vendorId, boolean mFlag,
			Logger aLogger) {
		// Vendor-specific form; behaviour is the same as the constructor above.
		super(name, avpCode, vendorId, mFlag, aLogger);
	}
}
