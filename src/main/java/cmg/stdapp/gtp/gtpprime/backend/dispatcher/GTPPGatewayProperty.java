/*
 * Holds the GTPPGateway settings as final fields, set once by the constructor. Its static
 * toFirstHeaderByte is the one place that maps a GTP' version number to the first header byte, and
 * GTPPCGFManagerProperty uses it too.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.protocols.gtpp.GTPConstants;
import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;

/**
 * Settings of the GTPPGateway, taken from the back end's profiles.
 */
public class GTPPGatewayProperty {

	private final String activityName;
	private final int versionChosen;
	private final boolean isNodeAliveEnabled;
	private final boolean isEchoEnabled;
	private final int dataTransferRetries;
	private final ProtocolType protocolType;
	private final boolean isDuplicateRequestSupported;

	public GTPPGatewayProperty(String activityName, int versionChosen, boolean isNodeAliveEnabled,
			boolean isEchoEnabled, int dataTransferRetries, ProtocolType protocolType,
			boolean isDuplicateRequestSupported) {
		this.activityName = activityName;
		this.versionChosen = versionChosen;
		this.isNodeAliveEnabled = isNodeAliveEnabled;
		this.isEchoEnabled = isEchoEnabled;
		this.dataTransferRetries = dataTransferRetries;
		this.protocolType = protocolType;
		this.isDuplicateRequestSupported = isDuplicateRequestSupported;
	}

	/**
	 * The first header byte of a GTP' version: 15 for version 0, 46 for 1 and 78 for 2.
	 */
	public static byte toFirstHeaderByte(int version) {
		// A version that matches neither the V2 nor the V1 constant, such as an unknown or
		// negative number, gets the version 0 byte, so no version is rejected here.
		if (version == GTPConstants.GTPVersion_V2) {
			// Each constant is a string parsed as a decimal signed byte; Byte.parseByte throws
			// NumberFormatException if one is not a number from -128 to 127.
			return Byte.parseByte(GTPConstants.GTPHeader_FirstHeaderByte_V2);
		} else if (version == GTPConstants.GTPVersion_V1) {
			return Byte.parseByte(GTPConstants.GTPHeader_FirstHeaderByte_V1);
		}
		return Byte.parseByte(GTPConstants.GTPHeader_FirstHeaderByte_V0);
	}

	public byte getHighestSupportedVersion() {
		// Returns a header byte, not a version number: it maps versionChosen through
		// toFirstHeaderByte on every call.
		return toFirstHeaderByte(versionChosen);
	}

	public String getActivityName() {
		return activityName;
	}

	public int getVersionChosen() {
		return versionChosen;
	}

	public boolean isNodeAliveEnabled() {
		return isNodeAliveEnabled;
	}

	public boolean isEchoEnabled() {
		return isEchoEnabled;
	}

	public int getDataTransferRetries() {
		return dataTransferRetries;
	}

	public ProtocolType getProtocolType() {
		return protocolType;
	}

	public boolean isDuplicateRequestSupported() {
		return isDuplicateRequestSupported;
	}
}
