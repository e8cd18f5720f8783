package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.util;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation.DirectoryElement;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation.FileElement;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds the ASN.1 tree of an ASN1 profile from its XML and finds its files. The XML is a
 * &lt;directory name=".."&gt; holding directories and &lt;file name=".." type="asn1"&gt; elements whose
 * text is the file; the assigned file has assigned="true", module="..", structure=".." and, where
 * event keys are mapped, mapper="..".
 */
public class TreeUtil {

	private TreeUtil() {
	}

	public static TreeNode createTreeFromXml(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		return createDirectory(root);
	}

	private static DirectoryElement createDirectory(Element element) {
		DirectoryElement directory = new DirectoryElement(element.getAttribute("name"));
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals("directory")) {
				directory.add(createDirectory((Element) child));
			} else if (child.getNodeName().equals("file")) {
				Element file = (Element) child;
				directory.add(new FileElement(file.getAttribute("name"),
						FileElement.FileTypeEnum.valueOf(file.getAttribute("type")), file.getTextContent(),
						Boolean.parseBoolean(file.getAttribute("assigned")), file.getAttribute("module"),
						file.getAttribute("structure"), file.hasAttribute("mapper") ? file.getAttribute("mapper") : null));
			}
		}
		return directory;
	}

	/**
	 * @return the assigned file of the type in the directory or below it, or null
	 */
	public static FileElement getAssignedFileInDirectory(FileElement.FileTypeEnum type, DirectoryElement directory) {
		for (FileElement file : listFiles(directory)) {
			if (file.getFileType() == type && file.isAssigned()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * @return the contents of the ASN.1 files of the tree and their names, the assigned file first
	 */
	public static List<List<String>> getListOfContentsOfFilesAndItsName(FileElement assignedFile, DirectoryElement rootDir) {
		List<String> contents = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		contents.add(assignedFile.getContent());
		names.add(assignedFile.toString());
		for (FileElement file : listFiles(rootDir)) {
			if (file != assignedFile && file.getFileType() == assignedFile.getFileType()) {
				contents.add(file.getContent());
				names.add(file.toString());
			}
		}
		List<List<String>> result = new ArrayList<List<String>>();
		result.add(contents);
		result.add(names);
		return result;
	}

	private static List<FileElement> listFiles(DirectoryElement directory) {
		List<FileElement> files = new ArrayList<FileElement>();
		for (Enumeration<TreeNode> nodes = directory.depthFirstEnumeration(); nodes.hasMoreElements();) {
			TreeNode node = nodes.nextElement();
			if (node instanceof FileElement) {
				files.add((FileElement) node);
			}
		}
		return files;
	}
}
