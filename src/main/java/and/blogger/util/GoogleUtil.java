/*
 * Authenticates a Google account through ClientLogin and puts the resulting authorization header
 * on one static GoogleTransport. Known ClientLogin error codes become specific exceptions.
 * Subclasses such as PicasaUtil configure the same transport in their own static blocks,
 * authenticate, and then send requests through it.
 */
package and.blogger.util;

import and.blogger.google.model.AccountDeletedException;
import and.blogger.google.model.AccountDisabledException;
import and.blogger.google.model.BadAuthenticationException;
import and.blogger.google.model.CaptchaRequiredException;
import and.blogger.google.model.GoogleAuthenticationException;
import and.blogger.google.model.NotVerifiedException;
import and.blogger.google.model.ServiceDisabledException;
import and.blogger.google.model.ServiceUnavailableException;
import and.blogger.google.model.TermsNotAgreedException;
import and.blogger.google.model.UnknownException;
import and.blogger.model.GoogleAccount;

import com.google.api.client.apache.ApacheHttpTransport;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.auth.clientlogin.ClientLogin;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;

import java.io.IOException;

class GoogleUtil
{
	/**
	 * Shared by every caller and subclass, so requests built from it carry the header from the
	 * most recent successful authentication.
	 */
	static final GoogleTransport TRANSPORT = new GoogleTransport();
	
	static
	{
		TRANSPORT.applicationName = "blogger-droid";
		// Runs once at class initialization, before any request, and sets Apache HTTP as the
		// process-wide low-level transport.
		HttpTransport.setLowLevelHttpTransport(ApacheHttpTransport.INSTANCE);
	}
	
	/**
	 * Returns nothing on success; the only effect is the authorization header on TRANSPORT.
	 * Captcha answer and token are read from the account so that a retry after
	 * CaptchaRequiredException can pass them.
	 */
	public static void authenticateClientLogin(GoogleAccount account, String authTokenType) throws GoogleAuthenticationException, HttpResponseException, IOException
	{
		try {
			ClientLogin authenticator = new ClientLogin();
			authenticator.authTokenType = authTokenType;
			authenticator.username = account.getUsername();
			authenticator.password = account.getPassword();
			authenticator.captchaAnswer = account.getCaptchaAnswer();
			authenticator.captchaToken = account.getCaptchaToken();
			
			authenticator.authenticate().setAuthorizationHeader(TRANSPORT);
		}
		catch (HttpResponseException e) {
			// The error response body is parsed into ErrorInfo. Each check below puts the constant
			// first, so a null error code matches nothing and falls through to the rethrow.
			final ClientLogin.ErrorInfo errorInfo = e.response.parseAs(ClientLogin.ErrorInfo.class);
			
			if ("BadAuthentication".equals(errorInfo.error))
			{
				throw new BadAuthenticationException();
			}
			if ("NotVerified".equals(errorInfo.error))
			{
			  throw new NotVerifiedException();
			}
			if ("TermsNotAgreed".equals(errorInfo.error))
			{
			  throw new TermsNotAgreedException();
			}
			if ("CaptchaRequired".equals(errorInfo.error)) {
			  // Carries the captcha URL and token so the caller can show the image, store the
			  // answer and token on the account, and call again.
			  throw new CaptchaRequiredException(errorInfo.captchaUrl, errorInfo.captchaToken);
			}
			if ("Unknown".equals(errorInfo.error))
			{
			  throw new UnknownException();
			}
			if ("AccountDeleted".equals(errorInfo.error))
			{
			  throw new AccountDeletedException();
			}
			if ("AccountDisabled".equals(errorInfo.error))
			{
			  throw new AccountDisabledException();
			}
			if ("ServiceDisabled".equals(errorInfo.error))
			{
			  throw new ServiceDisabledException();
			}
			if ("ServiceUnavailable".equals(errorInfo.error))
			{
			  throw new ServiceUnavailableException();
			}
			
			// An unrecognized or missing error code rethrows the original HttpResponseException
			// unchanged.
			throw e;
		}
	}
}
