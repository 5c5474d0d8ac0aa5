package com.valsanor.container.utils;

import com.valsanor.container.utils.dto.ResponseHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpUtils {

	static {
		// disabling the SNI extension for TLS connections
		System.setProperty("jsse.enableSNIExtension",  "false");

	}
	/**
	 * This will call url, and if responses with one of redirecting codes, it will follow
	 * redirected location url, and so on, up to maxRedirects times.
	 * @param url The url to process
	 * @return The last reached url, converted to its raw content url (the given url if the first request fails)
	 */
	public static String getFinalUrlAddress(String url, String proxyHost, int proxyPort, String proxyUser, String proxyPassword) {
		String contentUrl = url;
		CloseableHttpClient httpClient  = null;
		HttpHead httpHead = null;
		CloseableHttpResponse response = null;

		try {

			response  = executeHead(httpClient, httpHead, contentUrl, proxyHost, proxyPort, proxyUser, proxyPassword);
			int statusCode = response.getStatusLine().getStatusCode();
			
            // At most 5 hops; after the fifth redirect the url is used even if it still answers
            // 3xx.
            int maxRedirects = 5;
            for (int redirectsCount=0; redirectsCount<maxRedirects; redirectsCount++) {
            	boolean redirection = statusCode >= 300 && statusCode < 400;
				if (redirection) {
					
					 try {
						// A 3xx without a Location header throws here and is caught by the inner
						// handler.
						String location = response.getFirstHeader("Location").getValue();
						String newLocation = new URL(new URL(contentUrl), location).toString();
						System.out.println("Redirecting from "+contentUrl+" to "+location+" new location: "+newLocation);
						contentUrl = newLocation;
						
						try { response.close(); } catch (Exception e1) { };
						// httpClient is still null, since executeHead creates its client
						// internally; these closes do nothing.
						try { httpClient.close(); } catch (Exception e1) { };
						
						response  = executeHead(httpClient, httpHead, contentUrl, proxyHost, proxyPort, proxyUser, proxyPassword);
						statusCode = response.getStatusLine().getStatusCode();
						
					 } catch (Exception e) {
						 System.out.println("Exception reading content from url "+contentUrl+", Exception message: "+e.getMessage());
					 }
				}
            }

		} catch (Exception e) {
			System.err.println("Exception reading content from url "+contentUrl+", Exception message: "+e.getMessage());
			return url;
		} finally {
			try { if (response != null) response.close(); } catch (Exception e) { }
			try { if (httpClient != null) httpClient.close(); } catch (Exception e) { }
		}


		// Conversion runs only on success; on error the original url is returned unconverted.
		contentUrl = getRawContentUrl(contentUrl);

		return contentUrl;
	}

	public static String readHttpGet(String url) {
		ResponseHttp responseHttp = null;
		
		// Returns the body joined by "\n" with no trailing newline, or null on error or an empty
		// body.
		try {
			responseHttp = callHttpGet(url);
			
			if ((responseHttp.getContent() != null)) {
				List<String> lines = IOUtils.readLines(responseHttp.getContent());
				if ((lines != null) && (!lines.isEmpty())) {
					return String.join("\n", lines);
				}
				
			}
			
		} catch (Exception e) {
			return null;
		} finally {
			// The response is closed before the stream is read after return, so callers can only
			// use content read in here.
			IOUtils.closeQuietly(responseHttp);
		}
		
		return null;
	}
	
	public static ResponseHttp callHttpGet(String url) {
		return callHttpGet(url, null, -1);
	}
	
	public static ResponseHttp callHttpGet(String url, String proxyHost, int proxyPort) {
		return callHttpGet(url, proxyHost, proxyPort, null, null);
	}
	
	/**
	 * Get from address given in url. If proxyHost is specified and not empty string, then 
	 * http request will be made by proxy
	 * @param url
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyUser
	 * @param proxyPassword
	 * @return the response status code and content
	 */
	public static ResponseHttp callHttpGet(String url, String proxyHost, int proxyPort, String proxyUser, String proxyPassword) {
		ResponseHttp retValue = new ResponseHttp();
		
		String contentUrl = url;
		CloseableHttpClient httpClient  = null;
		HttpGet httpGet = null;
		CloseableHttpResponse response = null;

		try {
			
			// Redirects are resolved with HEAD requests first; the GET itself does not follow
			// redirects.
			contentUrl = getFinalUrlAddress(url, proxyHost, proxyPort, proxyUser, proxyPassword);
			
			response  = executeGet(httpClient, httpGet, contentUrl, proxyHost, proxyPort, proxyUser, proxyPassword);
			int statusCode = response.getStatusLine().getStatusCode();
			
			
			HttpEntity entity = response.getEntity();
			retValue.setStatusCode(statusCode);
			if (entity != null){
				retValue.setContent(entity.getContent());
			} 
			
		} catch (Exception e) {
			System.err.println("Exception trying to get response from url "+url+", Exception message: "+ e.getMessage());
		} finally {
			// A response whose content is handed on stays open; the caller closes the ResponseHttp.
			try { if (response != null && retValue.getContent() == null) response.close(); } catch (Exception e) { }
			try { if (httpClient != null) httpClient.close(); } catch (Exception e) { }
		}
		return retValue;
	}
	

	protected static CloseableHttpResponse executeGet_old(CloseableHttpClient httpClient, HttpGet httpGet, String contentUrl, 
			String proxyHost, int proxyPort) throws IOException {
		httpClient = HttpClients
                .createDefault();
		
		String finalUrl = contentUrl.replace(" ", "+");
		
		httpGet = new HttpGet(finalUrl);
		
		RequestConfig.Builder requestConfigBuilder = RequestConfig.custom().setRedirectsEnabled(false).setConnectTimeout(5000);
		
		if (StringUtils.isNotBlank(proxyHost)) {
			requestConfigBuilder.setProxy(new HttpHost(proxyHost, proxyPort));
		}
		httpGet.setConfig(requestConfigBuilder.build());
		
		return httpClient.execute(httpGet);
	}

	/**
	 * The httpClient and httpGet arguments are replaced by new objects, and the caller gets
	 * neither back; the client created here is never closed by this code.
	 */
	public static CloseableHttpResponse executeGet(CloseableHttpClient httpClient, HttpGet httpGet, String contentUrl, 
			String proxyHost, int proxyPort, String proxyUsername, String proxyPassword) throws IOException {
		
		httpClient = createHttpClient(proxyHost, proxyPort, proxyUsername, proxyPassword);
               
		// Only spaces are encoded, as "+"; other characters must already be URL-encoded.
		String finalUrl = contentUrl.replace(" ", "+");
		
		httpGet = new HttpGet(finalUrl);
		
		// Redirects are off so getFinalUrlAddress can follow them hop by hop. The 5000 ms limit
		// covers connecting only, not reading.
		RequestConfig.Builder requestConfigBuilder = RequestConfig.custom().setRedirectsEnabled(false).setConnectTimeout(5000);
		
		if (StringUtils.isNotBlank(proxyHost)) {
			requestConfigBuilder.setProxy(new HttpHost(proxyHost, proxyPort));
		}
		httpGet.setConfig(requestConfigBuilder.build());
		
		return httpClient.execute(httpGet);
	}


	protected static CloseableHttpClient createHttpClient(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword) {
		CloseableHttpClient httpClient = null;

		// Credentials are registered only when both username and password are non-blank; otherwise
		// the proxy is used without authentication.
		if (StringUtils.isBlank(proxyUsername) || StringUtils.isBlank(proxyPassword)) {
			
			httpClient = HttpClients
					.createDefault();

			
		} else {
			CredentialsProvider credsProvider = new BasicCredentialsProvider();
			credsProvider.setCredentials(
					new AuthScope(proxyHost, proxyPort),
					new UsernamePasswordCredentials(proxyUsername, proxyPassword));
			httpClient = HttpClients.custom()
					.setDefaultCredentialsProvider(credsProvider)
					.build();			
		}
		
		return httpClient;
	}


	public void sampleHttpGetWithProxy() {
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(
				new AuthScope("proxy.mycompany.com", 8888),
				new UsernamePasswordCredentials("my_username", "my_password"));
		credsProvider.setCredentials(
				new AuthScope("httpbin.org", 80), 
				new UsernamePasswordCredentials("user", "passwd"));
		CloseableHttpClient httpclient = HttpClients.custom()
				.setDefaultCredentialsProvider(credsProvider)
				.build();
		try {
			HttpHost target = new HttpHost("google.com", 80, "http");
			HttpHost proxy = new HttpHost("proxy.mycompany.com", 8888);

			RequestConfig config = RequestConfig.custom().setProxy(proxy).build();
			HttpGet httpget = new HttpGet("/some-path");
			httpget.setConfig(config);

			CloseableHttpResponse response = httpclient.execute(target, httpget);
			try {
				System.out.println(response.getStatusLine());
			} finally {
				response.close();
			}
		} catch (Exception e) {
		}

		finally {
			try { if (httpclient != null)  httpclient.close(); } catch (Exception e2) {  }

		}
	}

	protected static CloseableHttpResponse executeHead(CloseableHttpClient httpClient, 
			HttpHead httpHead, String contentUrl, String proxyHost,
			int proxyPort, String proxyUsername, String proxyPassword) throws IOException {
		httpClient = createHttpClient(proxyHost, proxyPort, proxyUsername, proxyPassword);
		String finalUrl = contentUrl.replace(" ", "+");
		
		httpHead = new HttpHead(finalUrl);
		
		RequestConfig.Builder requestConfigBuilder = RequestConfig.custom().setRedirectsEnabled(false).setConnectTimeout(5000);
		
		if (StringUtils.isNotBlank(proxyHost)) {
			requestConfigBuilder.setProxy(new HttpHost(proxyHost, proxyPort));
		}
		httpHead.setConfig(requestConfigBuilder.build());
		
		return httpClient.execute(httpHead);
	}

	
	/**
	 * Downloads the content of url into dest.
	 * @return true when operation succeed
	 */
	public static boolean downloadFile(String url, File dest) {
		ResponseHttp responseHttp = null;
		FileOutputStream fos = null;
		
		try {
			responseHttp = callHttpGet(url);
			if (responseHttp != null) {
				
				try {
					// An existing dest file is overwritten.
					fos = new FileOutputStream(dest);
					// A null content stream throws here, so the method returns false and may leave
					// an empty dest file.
					IOUtils.copy(responseHttp.getContent(), fos);
					
				} catch (Exception e) {
					System.err.println("Exception trying to copy content, url="+url+", Exception message: "+e.getMessage());
					return false;
				} finally {
					if (fos != null) {
						try { fos.close(); } catch (Exception e) { }
					}
					
					// The response is closed here and again in the outer finally.
					responseHttp.close();
				}

			} else {
				System.err.println("Got null response when calling HTTP GET, url="+url);
				return false;
			}

		} catch (Exception e) {
			System.err.println("Exception trying to download file, url="+url+", Exception message: "+e.getMessage());
			return false;
		} finally {
			if (responseHttp != null) {
				try { responseHttp.close(); } catch (Exception e) { }
			}
		}
		
		return true;
	}
	
	/**
	 * Try to get raw content target Url (in case when Url points to some webpage with URL > Web site's HTML page) 
	 * @param targetUrl - target Url
	 * @return - new Url to raw content instead of site
	 */
	protected static String getRawContentUrl(String targetUrl) {
		// Any url containing "github.com" anywhere, in any case, is rewritten.
		if (targetUrl.toLowerCase().contains("github.com")) {
			return getRawContentUrlGithub(targetUrl);
		} else {
			return targetUrl;
		}
	}

	/**
	 * Try to get raw content target Github Url 
	 * @param githubUrl - Github target Url
	 * @return - new Github Url to raw content 
	 */
	protected static String getRawContentUrlGithub(String githubUrl) {
		String retValue = githubUrl;
		String RAW_GITHUBUSERCONTENT_COM = "raw.githubusercontent.com";
		
		// The main idea is that Github uses 2 different urls:
		//   1) One for the normal "pages", for instance https://github.com/user/project, which providing the website's HTML page.
		//   2) Another, which is for files, for instance it has raw.githubusercontent.com/user/project URL
		// So here is conversion between these 2
		retValue = retValue.replace("github.com", RAW_GITHUBUSERCONTENT_COM);
		retValue = retValue.replace("/blob", "");

		return retValue;
	}
	
	

}
