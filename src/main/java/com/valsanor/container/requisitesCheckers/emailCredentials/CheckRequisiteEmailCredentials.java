/*
 * Checks that a mail server accepts a set of SMTP credentials by actually logging in.
 * checkRequisite resolves host, port, username and password through getConfigurationValue into a
 * local map and passes that map to isPropertiesValid. Only a valid config goes on to build a
 * JavaMail session and connect a Transport. The result is true only when the transport reports
 * itself connected; an invalid config or a MessagingException leaves it false, and each outcome is
 * printed.
 */
package com.valsanor.container.requisitesCheckers.emailCredentials;

import com.valsanor.container.RequisiteChecker;
import com.valsanor.container.dto.RequisiteDto;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;

public class CheckRequisiteEmailCredentials implements RequisiteChecker {

	/**
	 * Keys looked up in the requisite's config and in the values properties; the same strings key
	 * the local map.
	 */
	private static final String EMAIL_HOST = "emailHost";
	private static final String EMAIL_PORT = "emailPort";
	private static final String EMAIL_USERNAME = "emailUsername";
	private static final String EMAIL_PASSWORD = "emailPassword";
	
	@Override
	public boolean checkRequisite(RequisiteDto requisite, Map<String, String> valuesProperties) {
		System.out.println(this.getClass().getName() + ", checking requisite "+ requisite.name);
		boolean retValue = false;
		
		Map<String, String> propertyMap = new HashMap<String, String> ();
		
		propertyMap.put(EMAIL_HOST, getConfigurationValue(EMAIL_HOST, requisite, valuesProperties));
		propertyMap.put(EMAIL_PORT, getConfigurationValue(EMAIL_PORT, requisite, valuesProperties));
		propertyMap.put(EMAIL_USERNAME, getConfigurationValue(EMAIL_USERNAME, requisite, valuesProperties));
		propertyMap.put(EMAIL_PASSWORD, getConfigurationValue(EMAIL_PASSWORD, requisite, valuesProperties));
		
		
		// check if config is valid
		boolean valid = isPropertiesValid(requisite, propertyMap);
		
		if (valid) {

			Properties properties = new Properties();
			properties.put("mail.transport.protocol", "smtp");
			properties.put("mail.smtp.host", propertyMap.get(EMAIL_HOST));
			properties.put("mail.smtp.port", propertyMap.get(EMAIL_PORT));
			properties.put("mail.smtp.starttls.enable", "true");
			properties.put("mail.smtp.auth", "true");
			// With this socket factory JavaMail opens an SSL socket on the configured port,
			// alongside the STARTTLS and auth switches above.
			properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			properties.put("mail.smtp.socketFactory.port", propertyMap.get(EMAIL_PORT));

			try {
				// A session of its own, so each requisite's host, port and credentials are in effect.
				Session session = Session.getInstance(properties,
						new Authenticator() {
							protected PasswordAuthentication getPasswordAuthentication() {
								return new PasswordAuthentication(propertyMap.get(EMAIL_USERNAME), propertyMap.get(EMAIL_PASSWORD));
							}
						});

				Transport t = session.getTransport();

				// Credentials go both here and through the Authenticator. A non-numeric port makes
				// Integer.parseInt throw NumberFormatException, which the catch below does not
				// take because it covers only MessagingException.
				t.connect(propertyMap.get(EMAIL_HOST), Integer.parseInt(propertyMap.get(EMAIL_PORT)), propertyMap.get(EMAIL_USERNAME), propertyMap.get(EMAIL_PASSWORD));

				if (t.isConnected()) {
					retValue = true;
				} else {
					System.out.println("Couldn't connect to email server");
				}
				t.close();

			} catch (MessagingException e) {
				e.printStackTrace();
				System.out.println("Couldn't connect to email server - "+e.getMessage());



			}

		} else {
			System.out.println(requisite.name+" config is not valid");
		}
		 

		System.out.println(this.getClass().getName() + ", checked requisite "+ requisite.name + ", result: "+retValue);
		return retValue;
	}
	
}
