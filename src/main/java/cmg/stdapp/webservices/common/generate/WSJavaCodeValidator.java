package cmg.stdapp.webservices.common.generate;

import cmg.stdapp.webservices.common.generate.WSFileStructureHelper.FileEntry;
import cmg.stdapp.webservices.common.generate.WSFileStructureHelper.Folder;
import cmg.stdapp.webservices.common.generate.WSFileStructureHelper.Tree;

import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

/**
 * Checks the Java sources of a web service's tree before they are compiled into the server:
 * code that would end or leave the server process (System.exit, Runtime, ProcessBuilder) is
 * not supported.
 */
public final class WSJavaCodeValidator {

	private static final String[] UNSUPPORTED = { "System.exit", "Runtime.getRuntime", "ProcessBuilder" };

	private WSJavaCodeValidator() {
	}

	/**
	 * @return null when every class is supported, otherwise a line for each class and operation
	 *         that is not
	 */
	public static String validate(String aTreeXml) throws UnsupportedEncodingException, JAXBException, SAXException {
		StringBuilder theResult = new StringBuilder();
		check(WSFileStructureHelper.parse(aTreeXml), "", theResult);
		return theResult.length() == 0 ? null : theResult.toString();
	}

	private static void check(Tree aTree, String aPath, StringBuilder aResult) {
		for (Folder theFolder : aTree.folders) {
			check(theFolder, aPath + theFolder.name + "/", aResult);
		}
		for (FileEntry theFile : aTree.files) {
			if (theFile.name.endsWith(".java")) {
				for (String theOperation : UNSUPPORTED) {
					if (theFile.content.contains(theOperation)) {
						aResult.append(aPath).append(theFile.name).append(": ").append(theOperation).append('\n');
					}
				}
			}
		}
	}
}
