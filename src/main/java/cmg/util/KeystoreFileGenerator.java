package cmg.util;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Services;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Provides utility functions for keystore manipulating .
 */

public class KeystoreFileGenerator
{

	/**
	* keystore file path
	*/	
	public static final String KEYSTORE_FILE_PATH = Services.getEtcPath()+ "/online.keystore";


	/**
	* Certificates store in the keystore, as trusted certificates, with the certificate location as alias.
	* If keystore does not exists, creates new keystore under 'etc' directory of CMG under the name of online.keystore with password 'online' which does not contain any certificates and load it in memory.
	* Assigns the given certificate to the given alias, a trusted certificate entry. Next, that certificate can be trusted for creating instances
	* Throws exceptions in case of keystore is not loading properly , 
	* failed while assigning the given certificate to the given alias.
	*/
	public static String generateKeyStore(String certLocation) throws NoSuchAlgorithmException,IOException, ActivitySetupException{
		String keystoreLocation = null;
		KeyStore ks;
		try {
			// The keystore type follows the certificate file's extension: ".p12" selects PKCS12
			// and anything else selects JKS. The same keystore file path is used with either type.
			if(certLocation.endsWith(".p12")){
				ks = KeyStore.getInstance("PKCS12");
			}
			else{
				ks = KeyStore.getInstance("JKS");
			}
		} catch (KeyStoreException e) {
			throw new ActivitySetupException("Failed while creating keystore instance. Requested keystore type is not available in the default provider package or any of the other provider packages ");
		}
		File file = new File(KEYSTORE_FILE_PATH);
		try {
			if(!file.exists()){
				// load(null, null) creates an empty in-memory keystore. The file is written only
				// by store below.
				ks.load(null,null);
			}
			else{
				FileInputStream keystoreFile = new FileInputStream(KEYSTORE_FILE_PATH);
				try {
				  // The same fixed password is used for loading and for storing below.
				  ks.load(keystoreFile, "online".toCharArray());
				} finally {
					keystoreFile.close();
				}
			}
		} catch (CertificateException e) {
			throw new ActivitySetupException("Exception occured while loading keystore. ");
			
		}
		
		file = new File(certLocation);
		if(!file.exists()){
			throw new ActivitySetupException("Cannot open provided certificate file "+certLocation+" .");
		}
		FileInputStream fis = new FileInputStream(certLocation);
		BufferedInputStream bis = new BufferedInputStream(fis);
		CertificateFactory cf;
		Certificate cert;
		try {
		try {
			cf = CertificateFactory.getInstance("X.509");
			cert = null;
		} catch (CertificateException e) {
			throw new ActivitySetupException("Error occured while getting instanse of certificate factory object for the specified certificate type X.509 .");
		
		}
		try {
			// Every certificate in the file is parsed, but each one is stored under the same
			// alias, certLocation, so only the last one stays in the keystore.
			while (bis.available() > 0) {
			    cert = cf.generateCertificate(bis);
			    ks.setCertificateEntry(certLocation, cert);
			}
			ks.setCertificateEntry(certLocation, cert);
			// store rewrites the whole keystore file, including any entries loaded from it
			// earlier.
			FileOutputStream fos = new FileOutputStream(KEYSTORE_FILE_PATH);
			try {
				ks.store(fos,"online".toCharArray());
			} finally {
				fos.close();
			}
		} catch (CertificateException e) {
			throw new ActivitySetupException("Parsing error occured while generating certificate object for given certificate file "+certLocation+" .");
		}
		catch (KeyStoreException e) {
			throw new ActivitySetupException("Failed while assigning the given certificate to the given alias and storing keystore."
					+ "Either the given alias already exists and does not identify a trusted certificate entry");
		}
		} finally {
			bis.close();
			fis.close();
		}
		keystoreLocation = KEYSTORE_FILE_PATH;
		return keystoreLocation;
	}

}
