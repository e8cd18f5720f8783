/*
 * Opens a jar archive and turns each of its entries into a Configuration.
 * getIniFilesConfigurations reads every entry as an IniFile. getConfigurations then names each
 * configuration from the OVERALL_PROPERTIES name value, ties it to the model from Services, and
 * loads the ini data into it. The archive's File is kept so that getFile can return it.
 */
package cmg.services.config;

import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConnectionException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.IniFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ConfigurationArchive extends JarFile {
	private File myFile;
	
	public ConfigurationArchive(File file) throws IOException {
		super(file);
		myFile = file;
	}	
	
	public List<Configuration> getConfigurations() throws IOException, ConnectionException, ConfigurationException, ServiceNotAvailableException {
		List<Configuration> configurations = new ArrayList<Configuration>();
		List<IniFile> iniFiles = getIniFilesConfigurations();
		for(IniFile iniFile: iniFiles) {
			String name = iniFile.getValue("OVERALL_PROPERTIES", "name");
			// Every configuration gets revision 1 whatever the archive holds, so two entries with
			// the same name yield configurations with the same name and revision.
			Configuration config = new Configuration(new ConfigRevId(name, 1), Services.getModel(), 0);
			config.load(iniFile);
			configurations.add(config);
		}
		return configurations;	
	}
	
	public List<IniFile> getIniFilesConfigurations() throws IOException, ConnectionException, ConfigurationException, ServiceNotAvailableException {
		List<IniFile> iniFiles = new ArrayList<IniFile>();
		// Every entry is parsed, with no filter on its name and none for directory entries, and
		// the list keeps the archive's entry order.
		Enumeration<JarEntry> jarEntries = entries();
		while (jarEntries.hasMoreElements()) {
			JarEntry jarEntry = jarEntries.nextElement(); 
			InputStream inputStream = getInputStream(jarEntry);
			iniFiles.add(new IniFile(inputStream));
		}
		return iniFiles;	
	}

	public File getFile() {
		return myFile;
	}
}
