package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.BooleanProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.IntegerProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The CDR header put before each BER record (3GPP TS 32.297): release and version of the record,
 * its data record format and the TS number of its ASN.1 definition.
 */
public class HeaderDetailsProfile extends Profile {

	private static final long serialVersionUID = 1L;

	/** Release identifiers; a release from REL10 on goes in the header's extension octet. */
	public enum ReleaseIdentifierEnum {
		REL99(0), REL4(1), REL5(2), REL6(3), REL7(4), REL8(5), REL9(6), REL10(10), REL11(11);

		private final int id;

		ReleaseIdentifierEnum(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/** Data record formats, named as the encoding types of the distributor. */
	public enum DataRecordFormatEnum {
		BER(1);

		private final int id;

		DataRecordFormatEnum(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/** Numbers of the technical specifications that define the records. */
	public enum TSNumber {
		TS_32_005(0), TS_32_015(1), TS_32_205(2), TS_32_215(3), TS_32_225(4), TS_32_235(5), TS_32_250(6), TS_32_251(7), TS_32_260(9), TS_32_270(10), TS_32_271(11), TS_32_272(12), TS_32_273(13), TS_32_275(14), TS_32_274(15), TS_32_277(16), TS_32_296(17);

		private final int id;

		TSNumber(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	public HeaderDetailsProfile(BaseSystem esys) {
		super(esys);
	}

	public BooleanProperty isCDRHeaderRequired = new BooleanProperty(this, false);

	public ChoiceProperty releaseIdentifier = new ChoiceProperty(this, ReleaseIdentifierEnum.REL8.name(), names(ReleaseIdentifierEnum.values()));

	public IntegerProperty versionIdentifier = new IntegerProperty(this, 0, "", 0, 31);

	public ChoiceProperty tsNumberList = new ChoiceProperty(this, TSNumber.TS_32_250.name(), names(TSNumber.values()));

	private static String[] names(Enum<?>[] values) {
		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			names[i] = values[i].name();
		}
		return names;
	}
}
