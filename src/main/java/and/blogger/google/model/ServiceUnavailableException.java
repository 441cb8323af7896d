/*
 * Signals that the Google service is unavailable for now; a custom message may replace the
 * default.
 */
package and.blogger.google.model;

public class ServiceUnavailableException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 935777712251235125L;
	
	public ServiceUnavailableException() {
		super("The service is not available; try again later.");
	}

	public ServiceUnavailableException(final String message) {
		super(message);
	}
	
}
