/*
 * Read-only view of Google login credentials and a CAPTCHA token and answer.
 */
package and.blogger.model;

public interface GoogleAccount {
	
	String getUsername();
	
	String getPassword();
	
	String getCaptchaToken();
	
	String getCaptchaAnswer();
	
}
