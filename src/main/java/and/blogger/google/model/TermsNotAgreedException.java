package and.blogger.google.model;

/**
 * Authentication failure reported by ClientLogin as TermsNotAgreed. A default message is used if
 * none is given.
 */
public class TermsNotAgreedException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 4461803128830093164L;

	public TermsNotAgreedException() {
		super("The user has not agreed to the terms of service.");
	}
	
	public TermsNotAgreedException(final String message) {
		super(message);
	}

}
