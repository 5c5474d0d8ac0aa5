/*
 * Checks that a Java KeyStore file opens with a configured password and, when an alias is
 * configured, that the store holds that entry. Settings are resolved through getConfigurationValue
 * and passed to isPropertiesValid. A missing file is generated first by
 * KeyStoreUtils.createKeyStore when createIfNotExist reads true and both password and alias are
 * present; otherwise it returns false at once. The store is then loaded and, if needed, the alias
 * entry fetched. Any exception is logged and leaves the result false.
 */
package com.valsanor.container.requisitesCheckers.keyStoreCredentials;

import com.valsanor.container.RequisiteChecker;
import com.valsanor.container.dto.RequisiteDto;
import com.valsanor.container.utils.KeyStoreUtils;

import java.io.File;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

public class CheckRequisiteKeyStoreCredentials implements RequisiteChecker {

	private static final String CONTEXT_ROOT = "context_root";
	private static final String KEY_STORE_FILE_PATH = "keyStoreFilePath";
	private static final String KEY_STORE_PASSWORD = "keyStorePassword";
	private static final String KEY_STORE_ALIAS = "keyStoreAlias";
	private static final String KEY_CREATE_IF_NOT_EXIST = "createIfNotExist";
	
	
	
	@Override
	public boolean checkRequisite(RequisiteDto requisite, Map<String, String> valuesProperties) {
		System.out.println(this.getClass().getName() + ", checking requisite "+ requisite.name);
		boolean retValue = false;
		
		Map<String, String> propertyMap = new HashMap<String, String> ();
		
		propertyMap.put(CONTEXT_ROOT, getConfigurationValue(CONTEXT_ROOT, requisite, valuesProperties));
		propertyMap.put(KEY_STORE_PASSWORD, getConfigurationValue(KEY_STORE_PASSWORD, requisite, valuesProperties));
		propertyMap.put(KEY_STORE_FILE_PATH, getConfigurationValue(KEY_STORE_FILE_PATH, requisite, valuesProperties));
		propertyMap.put(KEY_STORE_ALIAS, getConfigurationValue(KEY_STORE_ALIAS, requisite, valuesProperties));
		
		// Boolean.parseBoolean below treats anything but a case-insensitive "true", null included,
		// as false, so a file is created only when this value reads true.
		propertyMap.put(KEY_CREATE_IF_NOT_EXIST, getConfigurationValue(KEY_CREATE_IF_NOT_EXIST, requisite, valuesProperties, Boolean.FALSE.toString()));
		
		boolean valid = isPropertiesValid(requisite, propertyMap);
		
		if (valid) {

			try {
				File keyStoreFile = new File(propertyMap.get(KEY_STORE_FILE_PATH));
				
				if (! keyStoreFile.exists()) {
					// if KeyStore file  doesn't exist AND CREATE_IF is TRUE, generating file

					
					if ((! Boolean.parseBoolean(propertyMap.get(KEY_CREATE_IF_NOT_EXIST)))
							|| 
						(propertyMap.get(KEY_STORE_PASSWORD) == null) 
						||
						(propertyMap.get(KEY_STORE_ALIAS) == null)) {
						
						System.err.println(requisite.name+" config is not valid, KeyStore file doesn't exist, "
								+"and there are missing values to create it");
						// This early return skips the closing result log line.
						return false;
						
					} else {
						

						System.out.println(this.getClass().getName() + ", KeyStore files doesn't exist " +
								"creating "+(keyStoreFile.getAbsolutePath())+", when checking requisite "+ requisite.name);
						
						try {
							// The distinguished name falls back to cn=Unknown; with a context_root
							// of "shop" it becomes cn=shop.
							String dn = "cn=Unknown";
							if (propertyMap.get(CONTEXT_ROOT) != null)
								dn = "cn="+propertyMap.get(CONTEXT_ROOT);
							
							
						KeyStoreUtils.createKeyStore(keyStoreFile, 
								propertyMap.get(KEY_STORE_PASSWORD), 
								propertyMap.get(KEY_STORE_ALIAS), 
								dn);
						
					} catch (Exception e) {
						// A creation failure is only logged, and the code goes on to load the file
						// anyway.
						System.err.println(this.getClass().getName() + ", Exception creating a KeyStore file when " +
								"checking requisite "+ requisite.name + ", message: "+e.getMessage());
						e.printStackTrace();
					}
					
					}
			}

				KeyStore keyStore = KeyStoreUtils.loadFile(propertyMap.get(KEY_STORE_FILE_PATH), propertyMap.get(KEY_STORE_PASSWORD));
				
				// A null store from loadFile leaves the result false.
				if (keyStore != null) {
					
					// The alias check reads requisite.config directly, while the lookup below uses
					// the value held in propertyMap. With no alias in the config, a store that
					// loads counts as success on its own.
					String keyStoreAlias = requisite.config.get(KEY_STORE_ALIAS);
					if (keyStoreAlias == null){
						retValue = true;
					} else if (propertyMap.get(KEY_STORE_PASSWORD) != null) {
						// The keystore password doubles as the entry password; a non-null entry
						// means success.
						KeyStore.Entry entry = KeyStoreUtils.getEntry(keyStore, propertyMap.get(KEY_STORE_ALIAS), propertyMap.get(KEY_STORE_PASSWORD));
						retValue = entry != null;
					} else {
						System.out.println(requisite.name+" config is not valid, keyStorePassword not provided");
						retValue = false;
					}
				}
				
				
			} catch (Exception e) {
				System.err.println(this.getClass().getName() + ", Exception checking requisite "+ requisite.name + ", message: "+e.getMessage());
				e.printStackTrace();
			} 
			
		} else {
			System.out.println(requisite.name+" config is not valid");
		}
		 

		System.out.println(this.getClass().getName() + ", checked requisite "+ requisite.name + ", result: "+retValue);
		return retValue;
	}
		
}
