package cmg.stdapp.gtp.gtpprime.backend;

import cmg.runtime.engine.activity.ActivitySetupException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.ASNTreeModel;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.ASN1Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.util.TreeUtil;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation.DirectoryElement;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation.FileElement;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.gtpprime.backend.profiles.GTPCDRHandlingProfile;
import com.ericsson.tools.asn1.AsnParser;
import com.ericsson.tools.asn1.DUModule;
import com.ericsson.tools.asn1.DUModuleList;
import com.ericsson.tools.encoders.EncoderFactory;
import com.ericsson.tools.encoders.IEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 * GTPPBackendASNEncoder helps in generating encoded ASN Tree
 * 
 */
public class GTPPBackendASNEncoder {

	/**
	 * To Store AsnParser object
	 */
	private AsnParser myParser = null;

	private DUModule module;
	private static final String MAPPER_DELIMITER = "#";
	private static final String MAPPER_KEY_VALUE_SPLITTER = "=";

	private String structure = null;

	/**
	 * Contains assigned asn tree value
	 */
	private ASN1Profile asn1ProfileConfig;
	/**
	 * The map is keyed by ASN name, and each value lists the aliases mapped to it. It is filled
	 * only while the constructor runs.
	 */
	public Map<String, List<String>> asnAliasMap = new HashMap<>();

	/**
	 * Encoder for the configured encoding type.
	 */
	private IEncoder encoder = null;

	/**
	 * Object of GTPCDRHandlingProfile.
	 */
	private GTPCDRHandlingProfile cgfconfig;

	/**
	 * Constructor
	 */
	public GTPPBackendASNEncoder(GTPCDRHandlingProfile cgfconfig, final ASN1Profile asn1ProfileConfig) throws ActivitySetupException {
		this.cgfconfig = cgfconfig;
		this.asn1ProfileConfig = asn1ProfileConfig;
		// Index 0 holds the file contents and index 1 the matching file names, and the parser
		// takes them in that order.
		final List<List<String>> loadASNsWithFileName = getListOfContentsOfASNFiles();
		initializeParser(loadASNsWithFileName.get(0), loadASNsWithFileName.get(1));
		// Parser setup runs before the encoder, so an ASN failure is reported first.
		initializeEncoder();
	}

	/**
	 * Initialize Parser and get the DUModule and Selected Structure
	 * 
	 * @param asnFileContents
	 * @param asnFileNames
	 * @throws ActivitySetupException
	 */
	private void initializeParser(final List<String> asnFileContents, final List<String> asnFileNames) throws ActivitySetupException {
		DUModuleList moduleList = null;

		try {
			// Get assigned FileElement
			final FileElement assignedFile = TreeUtil.getAssignedFileInDirectory(FileElement.FileTypeEnum.asn1, getRootDirectoryOfASNTree());
			// Create the parser object
			myParser = new AsnParser(asnFileContents, asnFileNames);
			// Fix the pre-defined modules

			myParser.getModuleList().fixPreDefinitions();
			// Only modules of the first file are searched, so the selected module must be defined
			// there rather than in another file.
			moduleList = myParser.getFirstFileModules();

			// Get the selected module name from file element
			module = moduleList.getModule(assignedFile.getModuleSelected());

			// Get the selected structure from file element
			structure = assignedFile.getStructureSelected();

			// Initialize the alias mapping
			if (assignedFile.getMapperContent() != null) {
				initializeASNAliasMapping(assignedFile.getMapperContent());
			}

		} catch (final Exception exp) {
			// Any failure while locating the file, parsing or resolving the module ends setup with
			// an ActivitySetupException wrapping the cause.
			throw new ActivitySetupException(exp);
		}
	}

	/**
	 * This method to populate alias mapping which will be used for generating
	 * ASN1CDR
	 * 
	 * @param aliasMapperContent
	 */
	private void initializeASNAliasMapping(final String aliasMapperContent) {
		// Mapper content is a "#"-separated list of alias=name pairs, grouped by name, so
		// "a=X#b=X#c=Y" gives {X=[a, b], Y=[c]}. Tokens that do not split into exactly two parts
		// are ignored. Repeated pairs are added again, so a list can hold duplicates.
		final StringTokenizer tokenizer = new StringTokenizer(aliasMapperContent, MAPPER_DELIMITER);
		String token;
		String[] keyValuePair = null;

		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			keyValuePair = token.split(MAPPER_KEY_VALUE_SPLITTER);
			if (keyValuePair.length == 2) {
				if (asnAliasMap.containsKey(keyValuePair[1])) {
					asnAliasMap.get(keyValuePair[1]).add(keyValuePair[0]);
				} else {
					final List<String> keyList = new ArrayList<>();
					keyList.add(keyValuePair[0]);
					asnAliasMap.put(keyValuePair[1], keyList);
				}
			}
		}

	}

	/**
	 * This function will get us all the contents of the asn files in a string
	 * format together with their file names.
	 * 
	 * @return list holding the file contents and the file names
	 * @throws ActivitySetupException
	 */
	private List<List<String>> getListOfContentsOfASNFiles() throws ActivitySetupException {
		final DirectoryElement rootDir = getRootDirectoryOfASNTree();

		final FileElement assignedFile = TreeUtil.getAssignedFileInDirectory(FileElement.FileTypeEnum.asn1, rootDir);
		try {
			return TreeUtil.getListOfContentsOfFilesAndItsName(assignedFile, rootDir);
		} catch (Exception e) {
			throw new ActivitySetupException(e);
		}
	}

	/**
	 * This method returns the rootElement
	 * 
	 * @return root directory of the ASN tree, or null if no tree is configured
	 * @throws ActivitySetupException
	 */
	private DirectoryElement getRootDirectoryOfASNTree() throws ActivitySetupException {
		final String treeProperty = asn1ProfileConfig.tree.getValueAsText();
		// A null or empty tree setting yields null rather than an error.
		if (treeProperty != null && !treeProperty.equals("")) {
			try {
				return (DirectoryElement) new ASNTreeModel(TreeUtil.createTreeFromXml(treeProperty)).getRoot();
			} catch (final Exception e) {
				throw new ActivitySetupException(e);
			}

		} else {
			return null;
		}
	}

	/**
	 * This method create IEncoder instance for GTPP, to support encoding.
	 * 
	 * @throws ActivitySetupException
	 */
	private void initializeEncoder() throws ActivitySetupException {
		encoder = EncoderFactory.getEncoder(cgfconfig.encodingType.getValueAsString(), cgfconfig.indefiniteLengthEncoding.getValue());
		// A null from the factory means the configured encoding has no encoder, so construction
		// fails instead of leaving a null encoder.
		if (encoder == null) {
			throw new ActivitySetupException("Encoding for, BER type is not implemented");
		}
	}

	/**
	 * Getter Function for Module
	 * 
	 * @return the selected module
	 */
	public DUModule getModule() {
		return module;
	}

	/**
	 * Getter function for structure
	 * 
	 * @return the selected structure
	 */
	public String getStructure() {
		return structure;
	}

	/**
	 * This method returns the encoder configured for GTPP.
	 * 
	 */
	public IEncoder getEncoder() {
		return encoder;
	}
}
