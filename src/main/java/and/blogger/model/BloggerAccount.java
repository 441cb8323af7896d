package and.blogger.model;

/**
 * User name and password of a Google account. An empty password means it was not remembered; the
 * screens then set the typed one on the object for the call at hand. No captcha is answered.
 */
public class BloggerAccount implements GoogleAccount {
	
	private final String username;
	
	private String password;
	
	public BloggerAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getCaptchaToken() {
		return null;
	}
	
	public String getCaptchaAnswer() {
		return null;
	}
	
}
