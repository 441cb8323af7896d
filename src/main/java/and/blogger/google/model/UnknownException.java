/*
 * Signals an unknown or unspecified authentication error, such as malformed input; a custom
 * message may replace the default.
 */
package and.blogger.google.model;

public class UnknownException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 7726629166291864481L;
	
	public UnknownException() {
		super("The error is unknown or unspecified; the request contained invalid input or was malformed.");
	}

	public UnknownException(final String message) {
		super(message);
	}
}
