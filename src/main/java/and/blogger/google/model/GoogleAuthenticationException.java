/*
 * Common checked base for the Google authentication failures, letting callers catch all of them at
 * once.
 */
package and.blogger.google.model;

public class GoogleAuthenticationException extends Exception {

	private static final long serialVersionUID = 9054150812804376978L;

	public GoogleAuthenticationException() {
		super();
	}
	
	public GoogleAuthenticationException(final String message) {
		super(message);
	}
	
}
