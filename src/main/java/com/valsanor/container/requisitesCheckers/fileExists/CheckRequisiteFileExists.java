/*
 * Reports whether a configured filesystem path exists. The path is resolved through
 * getConfigurationValue and the map is passed to isPropertiesValid. Only a valid config reaches
 * the File.exists test; every other outcome returns false.
 */
package com.valsanor.container.requisitesCheckers.fileExists;

import com.valsanor.container.RequisiteChecker;
import com.valsanor.container.dto.RequisiteDto;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CheckRequisiteFileExists implements RequisiteChecker {

	private static final String PATH = "path";

	@Override
	public boolean checkRequisite(RequisiteDto requisite, Map<String, String> valuesProperties) {
		System.out.println(this.getClass().getName() + ", checking requisite "+ requisite.name);
		boolean retValue = false;
		
		Map<String, String> propertyMap = new HashMap<String, String> ();
		
		propertyMap.put(PATH, getConfigurationValue(PATH, requisite, valuesProperties));
		
		boolean valid = isPropertiesValid(requisite, propertyMap);
		
		if (valid) {
			
			try {
				// A null path makes new File throw NullPointerException, and a denied read check
				// can throw SecurityException; the catch logs both and the result stays false.
				File file = new File(propertyMap.get(PATH));
				retValue = file.exists();
				
			} catch (Exception e) {
				System.err.println(this.getClass().getName() + ", Exception during check, message: "+e.getMessage());
				e.printStackTrace();
			}
			
		} else {
			System.out.println(requisite.name+" config is not valid");
		}
		 

		System.out.println(this.getClass().getName() + ", checked requisite "+ requisite.name + ", result: "+retValue);
		return retValue;
	}
	
}
