package cmg.stdapp.webservices.common.generate;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions.FileCreationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import org.xml.sax.SAXException;

/**
 * Writes the source tree of a web service, held in its tree profile, to disk. The tree is
 * <pre>
 * &lt;tree>
 *   &lt;folder name="src">&lt;folder name="com">...&lt;file name="A.java">text&lt;/file>...&lt;/folder>&lt;/folder>
 *   &lt;folder name="WEB-INF">&lt;file name="web.xml">text&lt;/file>&lt;/folder>
 * &lt;/tree>
 * </pre>
 * Java sources stand under src, the front end's web.xml under WEB-INF; WSAntWrapper compiles src
 * into build.
 */
public final class WSFileStructureHelper {

	@XmlRootElement(name = "tree")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Tree {
		@XmlElement(name = "folder")
		public List<Folder> folders = new ArrayList<Folder>();

		@XmlElement(name = "file")
		public List<FileEntry> files = new ArrayList<FileEntry>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Folder extends Tree {
		@XmlAttribute(required = true)
		public String name;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FileEntry {
		@XmlAttribute(required = true)
		public String name;

		@XmlValue
		public String content = "";
	}

	private WSFileStructureHelper() {
	}

	/**
	 * @return a new, empty working folder for one generation
	 */
	public static String getGeneratedFolderName() {
		File theFolder = new File(System.getProperty("java.io.tmpdir"), "ws-" + System.nanoTime());
		theFolder.mkdirs();
		return theFolder.getAbsolutePath();
	}

	/**
	 * Writes the web service's tree into the folder aServiceId of aWorkingDirectory.
	 *
	 * @return the folder written
	 */
	public static String createFileStructureFromXml(String aTreeXml, String aServiceId, String aWorkingDirectory)
			throws JAXBException, SAXException, IOException, FileCreationException {
		File theRoot = new File(aWorkingDirectory, aServiceId);
		write(parse(aTreeXml), theRoot);
		return theRoot.getAbsolutePath();
	}

	/**
	 * Writes a back end's client tree into the folder aName of aWorkingDirectory.
	 *
	 * @return the folder written
	 */
	public static String createClientFileStructureFromXml(String aTreeXml, String aName, String aWorkingDirectory)
			throws JAXBException, SAXException, IOException, FileCreationException {
		return createFileStructureFromXml(aTreeXml, aName, aWorkingDirectory);
	}

	static Tree parse(String aTreeXml) throws JAXBException {
		return (Tree) JAXBContext.newInstance(Tree.class).createUnmarshaller().unmarshal(new StringReader(aTreeXml));
	}

	private static void write(Tree aTree, File aFolder) throws IOException, FileCreationException {
		if (!aFolder.isDirectory() && !aFolder.mkdirs()) {
			throw new FileCreationException("Could not create the folder " + aFolder);
		}
		for (Folder theFolder : aTree.folders) {
			write(theFolder, new File(aFolder, theFolder.name));
		}
		for (FileEntry theFile : aTree.files) {
			OutputStream theStream = new FileOutputStream(new File(aFolder, theFile.name));
			try {
				theStream.write(theFile.content.getBytes("UTF-8"));
			} finally {
				theStream.close();
			}
		}
	}
}
