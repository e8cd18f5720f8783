/*
 * Loads the ASN.1 definitions named by the ASN1Profile tree property and parses them, keeping the
 * session-layer and transaction-layer modules in static fields for SpbpDataDecoder. getInstance
 * creates the single instance, and SpbpActivity then calls loadAsnParser. That call reads the XML
 * tree, collects file contents and names, builds the parser, and fills asnAliasMap when the
 * assigned file has mapper content. Any failure surfaces as ActivitySetupException.
 */
package cmg.stdapp.spbp;

import cmg.runtime.engine.activity.ActivitySetupException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.ASNTreeModel;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.ASN1Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.util.TreeUtil;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation.DirectoryElement;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation.FileElement;
import com.ericsson.tools.asn1.AsnParser;
import com.ericsson.tools.asn1.DUModule;
import com.ericsson.tools.asn1.DUModuleList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SpbpFrontEndDUPoulator {

	private AsnParser myParser = null;
	/**
	 * Static so the decoder can read them without an instance; they are null until
	 * initializeParser succeeds and are replaced on every later load.
	 */
	private static DUModule sessionModule;
	private static DUModule transactionModule;
	private static final String MAPPER_DELIMITER = "#";
	private static final String MAPPER_KEY_VALUE_SPLITTER = "=";
	private String structure = null;
	private ASN1Profile asn1ProfileConfig;
	/**
	 * Key is the right-hand side of a mapper entry, value is the list of
	 * left-hand sides mapped to it
	 **/
	public Map<String, List<String>> asnAliasMap = new HashMap<String, List<String>>();

	/**
	 * The first call stores its profile; later calls return the same instance and ignore their
	 * argument.
	 */
	private static SpbpFrontEndDUPoulator instance;

	public static SpbpFrontEndDUPoulator getInstance(
			ASN1Profile asn1ProfileConfig) throws ActivitySetupException {
		if (instance == null) {
			instance = new SpbpFrontEndDUPoulator(asn1ProfileConfig);
		}
		return instance;
	}

	private SpbpFrontEndDUPoulator(ASN1Profile asn1ProfileConfig)
			throws ActivitySetupException {
		this.asn1ProfileConfig = asn1ProfileConfig;
	}

	public void loadAsnParser() throws ActivitySetupException {
		// Index 0 is passed on as the file contents and index 1 as the file names.
		List<List<String>> loadASNsWithFileName = getListOfContentsOfASNFiles();
		initializeParser(loadASNsWithFileName.get(0), loadASNsWithFileName
				.get(1));
	}

	private void initializeParser(List<String> listOfFileContents,
			List<String> listOfFileNames) throws ActivitySetupException {
		DUModuleList moduleList = null;
		try {
			// The root directory is rebuilt from the XML tree here, separately from the one built
			// in getListOfContentsOfASNFiles.
			FileElement assignedFile = TreeUtil.getAssignedFileInDirectory(
					FileElement.FileTypeEnum.asn1, getRootDirectoryOfASNTree());
			myParser = new AsnParser(listOfFileContents, listOfFileNames);
			myParser.getModuleList().fixPreDefinitions();
			moduleList = myParser.getFirstFileModules();
			DUModuleList allModule = myParser.getModuleList();
			// These module names are the same text as SpbpConstant.SPBPTransactionLayer and
			// SPBPSessionLayer.
			transactionModule = allModule
					.getModule("SPBPTransactionLayer");
			sessionModule = allModule
					.getModule("SPBPSessionLayer");
			structure = assignedFile.getStructureSelected();
			if (assignedFile.getMapperContent() != null) {
				initializeASNAliasMapping(assignedFile.getMapperContent());
			}
		} catch (Exception e) {
			// Any parsing or lookup error is wrapped, so SpbpActivity.localInitialize fails with
			// ActivitySetupException.
			throw new ActivitySetupException(e);
		}
	}

	/**
	 * Mapper content is #-separated left=right pairs grouped by their right side: a=x#b=x#c=y
	 * gives x to [a, b] and y to [c]. Tokens that do not split into exactly two parts are skipped,
	 * for example a=b=c, or a= because split drops the trailing empty part. The map is never
	 * cleared, so each repeated load appends again.
	 */
	private void initializeASNAliasMapping(String mapperContent) {
		StringTokenizer tokenizer = new StringTokenizer(mapperContent,
				MAPPER_DELIMITER);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			String[] keyValuePair = token.split(MAPPER_KEY_VALUE_SPLITTER);
			if (keyValuePair.length == 2) {
				if (asnAliasMap.containsKey(keyValuePair[1])) {
					asnAliasMap.get(keyValuePair[1]).add(keyValuePair[0]);
				} else {
					List<String> keyList = new ArrayList<String>();
					keyList.add(keyValuePair[0]);
					asnAliasMap.put(keyValuePair[1], keyList);
				}
			}
		}
	}

	private List<List<String>> getListOfContentsOfASNFiles()
			throws ActivitySetupException {
		DirectoryElement rootDir = getRootDirectoryOfASNTree();
		FileElement assignedFile = TreeUtil.getAssignedFileInDirectory(
				FileElement.FileTypeEnum.asn1, rootDir);
		try {
			return TreeUtil.getListOfContentsOfFilesAndItsName(assignedFile,
					rootDir);
		} catch (Exception e) {
			throw new ActivitySetupException(e);
		}
	}

	private DirectoryElement getRootDirectoryOfASNTree()
			throws ActivitySetupException {
		DirectoryElement rootDir = null;
		// An unset or empty tree property yields a null root instead of an exception.
		String treeProperty = asn1ProfileConfig.tree.getValueAsText();
		if (treeProperty == null || treeProperty.equals("")) {
			return null;
		} else {
			try {
				rootDir = (DirectoryElement) new ASNTreeModel(TreeUtil
						.createTreeFromXml(treeProperty)).getRoot();
			} catch (Exception e) {
				throw new ActivitySetupException(e);
			}
		}
		return rootDir;
	}

	public String getStructure() {
		return structure;
	}

	public static DUModule getSessionModule() {
		return sessionModule;
	}

	public static DUModule getTransactionModule() {
		return transactionModule;
	}

	public AsnParser getMyParser() {
		return myParser;
	}
}
