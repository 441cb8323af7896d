/*
 * Signals a disabled user account during Google authentication, with a default message unless one
 * is given.
 */
package and.blogger.google.model;

public class AccountDisabledException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 3383519849269660633L;

	public AccountDisabledException() {
		super("The user account has been disabled.");
	}
	
	public AccountDisabledException(final String message) {
		super(message);
	}

}
