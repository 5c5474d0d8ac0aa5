/*
 * Checks that an HTTP GET on a configured url returns an expected status code. The url and the
 * optional proxy host, port, user and password are resolved through getConfigurationValue, but
 * only a non-empty url decides validity here. HttpUtils.callHttpGet follows redirects and performs
 * the request, and the returned status is compared with the config's expectedHttpStatusCode. Any
 * exception on the way yields false.
 */
package com.valsanor.container.requisitesCheckers.httpGetStatusCode;

import com.valsanor.container.RequisiteChecker;
import com.valsanor.container.dto.RequisiteDto;
import com.valsanor.container.utils.HttpUtils;
import com.valsanor.container.utils.dto.ResponseHttp;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CheckRequisiteHttpGetStatusCode implements RequisiteChecker {

	private static final String URL                 = "url";
	private static final String HTTP_PROXY_HOST     = "httpProxyHost";
	private static final String HTTP_PROXY_PORT     = "httpProxyPort";
	private static final String HTTP_PROXY_USER     = "proxyUser";
	private static final String HTTP_PROXY_PASSWORD = "proxyPassword";
	
	@Override
	public boolean checkRequisite(RequisiteDto requisite, Map<String, String> valuesProperties) {
		System.out.println(this.getClass().getName() + ", checking requisite "+ requisite.name);
		boolean retValue = false;
		ResponseHttp responseHttp = null;
		Map<String, String> propertyMap = new HashMap<String, String> ();
		
		String configurationValueUrl      = getConfigurationValue(URL, requisite, valuesProperties);
		propertyMap.put(URL, configurationValueUrl);
		propertyMap.put(HTTP_PROXY_HOST, getConfigurationValue(HTTP_PROXY_HOST, requisite, valuesProperties));
		propertyMap.put(HTTP_PROXY_PORT, getConfigurationValue(HTTP_PROXY_PORT, requisite, valuesProperties));
		propertyMap.put(HTTP_PROXY_USER, getConfigurationValue(HTTP_PROXY_USER, requisite, valuesProperties));
		propertyMap.put(HTTP_PROXY_PASSWORD, getConfigurationValue(HTTP_PROXY_PASSWORD, requisite, valuesProperties));

		
		
		// check if config is valid
		if (!StringUtils.isEmpty(configurationValueUrl)) {
			
			
			try {
				
				// -1 stays when the port is missing or non-numeric. HttpUtils sets a proxy only
				// for a non-blank host, so a host without a usable port still hands it -1.
				int proxyPort = -1;
				try {
					proxyPort = Integer.parseInt(propertyMap.get(HTTP_PROXY_PORT));
				} catch (Exception e) {
					System.out.println("No proxyPort, so proxy will not be used when HTTP getting from "+propertyMap.get(URL));
				}
				
				responseHttp = HttpUtils.callHttpGet(propertyMap.get(URL), propertyMap.get(HTTP_PROXY_HOST), proxyPort, 
						propertyMap.get(HTTP_PROXY_USER), propertyMap.get(HTTP_PROXY_PASSWORD));
				
				// expectedHttpStatusCode is read straight from requisite.config, not through
				// getConfigurationValue. If it is absent or non-numeric, parseInt throws and the
				// catch returns false. For example, an expected "200" with a 200 response gives
				// true, and a 404 gives false.
				retValue = responseHttp.getStatusCode() == Integer.parseInt(requisite.config.get("expectedHttpStatusCode"));
				
			} catch (Exception e) {
				retValue = false;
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
