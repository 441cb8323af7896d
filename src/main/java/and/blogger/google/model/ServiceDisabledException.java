/*
 * Signals that the user's access to the requested Google service is disabled; a custom message may
 * replace the default.
 */
package and.blogger.google.model;

public class ServiceDisabledException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 4117936295443566206L;

	public ServiceDisabledException() {
		super("The user's access to the specified service has been disabled.");
	}
	
	public ServiceDisabledException(final String message) {
		super(message);
	}
	
}
