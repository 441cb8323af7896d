package and.blogger.google.model;

/**
 * Authentication failure reported by ClientLogin as NotVerified. A default message is used if none
 * is given.
 */
public class NotVerifiedException extends GoogleAuthenticationException {

	private static final long serialVersionUID = -2377013594427011302L;

	public NotVerifiedException() {
		super("The account email address has not been verified.");
	}
	
	public NotVerifiedException(final String message) {
		super(message);
	}

}
