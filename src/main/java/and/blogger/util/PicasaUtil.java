/*
 * Picasa Web Albums calls on GoogleUtil's shared transport: checking credentials and uploading a
 * picture, which returns its content URL. Each public method authenticates the given account
 * first, so the transport's header belongs to that account when the request goes out.
 */
package and.blogger.util;

import and.blogger.google.model.GoogleAuthenticationException;
import and.blogger.google.model.picasa.PhotoEntry;
import and.blogger.google.model.picasa.PicasaUrl;
import and.blogger.model.GoogleAccount;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.xml.atom.AtomParser;
import com.google.api.data.picasa.v2.atom.PicasaWebAlbumsAtom;

import java.io.IOException;
import java.io.InputStream;

public final class PicasaUtil extends GoogleUtil
{
	private PicasaUtil()
	{
	}
	
	/**
	 * Runs once on class initialization. It sets the version header and adds an Atom parser using
	 * the Picasa namespace dictionary, so XML responses such as the inserted PhotoEntry can be
	 * parsed.
	 */
	static
	{
		TRANSPORT.setVersionHeader("2");
		final AtomParser parser = new AtomParser();
		parser.namespaceDictionary = PicasaWebAlbumsAtom.NAMESPACE_DICTIONARY;
		TRANSPORT.addParser(parser);
	}
	
	public static void autenticate(GoogleAccount account) throws HttpResponseException, GoogleAuthenticationException, IOException
	{
		authenticateClientLogin(account, "lh2");
	}
	
	public static void verifyCredentials(GoogleAccount account) throws HttpResponseException, GoogleAuthenticationException, IOException
	{
		autenticate(account);
		final HttpRequest request = TRANSPORT.buildGetRequest();
		request.url = PicasaUrl.fromRelativePath("feed/api/user/default");
		// The body is ignored; the check passes only if the request completes without an
		// exception.
		request.execute().ignore();
	}
	
	public static String uploadPicture(final GoogleAccount account, final InputStream pictureInputStream, final String fileName) throws IOException, GoogleAuthenticationException
	{
		authenticateClientLogin(account, "lh2");
		final PhotoEntry photo = PhotoEntry.executeInsert(TRANSPORT, PicasaUrl.fromRelativePath("feed/api/user/" + account.getUsername() + "/albumid/default"), pictureInputStream, fileName);
		return photo.mediaGroup.content.url;
	}
}
