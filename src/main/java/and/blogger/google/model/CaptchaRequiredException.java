/*
 * Signals that Google authentication demands a CAPTCHA, and holds the CAPTCHA URL and token given
 * at construction; unlike its sibling exceptions it always uses a fixed message.
 */
package and.blogger.google.model;

public class CaptchaRequiredException extends GoogleAuthenticationException {

	private static final long serialVersionUID = -3751209110204835717L;
	
	private final String captchaUrl;
	private final String captchaToken;
	
	public CaptchaRequiredException(final String captchaUrl, final String captchaToken) {
		super("A CAPTCHA is required.");
		this.captchaUrl = captchaUrl;
		this.captchaToken = captchaToken;
	}
	
	public String getCaptchaUrl() {
		return this.captchaUrl;
	}
	
	public String getCaptchaToken() {
		return this.captchaToken;
	}

}
