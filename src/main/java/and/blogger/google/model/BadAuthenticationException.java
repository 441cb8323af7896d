/*
 * Signals that Google authentication rejected the username or password; callers may pass their own
 * message instead of the default.
 */
package and.blogger.google.model;

public class BadAuthenticationException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 7397962119474804770L;

	public BadAuthenticationException() {
		super("The login request used a username or password that is not recognized.");
	}
	
	public BadAuthenticationException(final String message) {
		super(message);
	}

}
