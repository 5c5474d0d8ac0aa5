/*
 * A template checker that logs the requisite name and reports success without checking anything:
 * retValue starts true and nothing changes it, so every call returns true.
 */
package com.valsanor.container.requisitesCheckers.sample;

import com.valsanor.container.RequisiteChecker;
import com.valsanor.container.dto.RequisiteDto;

import java.util.Map;

public class CheckRequisiteSample implements RequisiteChecker {

	@Override
	public boolean checkRequisite(RequisiteDto requisite, Map<String, String> valuesProperties) {
		System.out.println(this.getClass().getName() + ", checking requisite "+ requisite.name);
		boolean retValue = true;
		
		// Place your code here to perform validations and set retValue properly
		
		System.out.println(this.getClass().getName() + ", checked requisite "+ requisite.name + ", result: "+retValue);
		return retValue;
	}
	
}
