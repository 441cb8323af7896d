/*
 * Signals a deleted user account during Google authentication; the no-argument form supplies a
 * default message.
 */
package and.blogger.google.model;

public class AccountDeletedException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 5426120595643633274L;

	public AccountDeletedException() {
		super("The user account has been deleted.");
	}
	
	public AccountDeletedException(final String message) {
		super(message);
	}
	
}
