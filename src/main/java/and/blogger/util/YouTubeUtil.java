/*
 * Uploads videos to YouTube and checks that an account can use it, over the TRANSPORT inherited
 * from GoogleUtil. A static block sets the API version header on that transport and registers an
 * Atom parser with the YouTube namespaces when the class loads, so that parseAs can read Atom
 * replies. Each public method first calls authenticateClientLogin for the youtube service and then
 * builds its request from the same transport.
 */
package and.blogger.util;

import and.blogger.google.model.GoogleAuthenticationException;
import and.blogger.google.model.youtube.YouTubeEntry;
import and.blogger.google.model.youtube.YouTubeUploadUrl;
import and.blogger.google.model.youtube.YouTubeUrl;
import and.blogger.model.GoogleAccount;

import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.xml.atom.AtomParser;
import com.google.api.data.youtube.v2.atom.YouTubeAtom;

import java.io.IOException;
import java.io.InputStream;

public final class YouTubeUtil extends GoogleUtil
{
	private YouTubeUtil()
	{
	}
	
	/**
	 * Runs once when the class loads, before either method can build a request.
	 */
	static
	{
		TRANSPORT.setVersionHeader("2");
		final AtomParser parser = new AtomParser();
		parser.namespaceDictionary = YouTubeAtom.NAMESPACE_DICTIONARY;
		TRANSPORT.addParser(parser);
	}
	
	/**
	 * Logs in and reads the user's profile; an account without YouTube gets a 401.
	 */
	public static void verifyCredentials(GoogleAccount account) throws HttpResponseException, GoogleAuthenticationException, IOException
	{
		authenticateClientLogin(account, "youtube");
		final HttpRequest request = TRANSPORT.buildGetRequest();
		request.url = YouTubeUrl.fromRelativePath("users/default");
		// Only the status counts: execute throws HttpResponseException for an error status, and
		// ignore drops the body.
		request.execute().ignore();
	}
	
	/**
	 * Uploads the video without metadata and returns the new video's id.
	 */
	public static String uploadVideo(GoogleAccount account, InputStream video, String contentType, String fileName) throws GoogleAuthenticationException, IOException
	{
		authenticateClientLogin(account, "youtube");
		final HttpRequest request = TRANSPORT.buildPostRequest();
		request.url = YouTubeUploadUrl.fromRelativePath("users/default/uploads");
		GoogleHeaders.setSlug(request.headers, fileName);
		final InputStreamContent content = new InputStreamContent();
		content.type = contentType;
		content.inputStream = video;
		request.content = content;
		// An id without a colon gives lastIndexOf -1, so the whole id is returned.
		final YouTubeEntry entry = request.execute().parseAs(YouTubeEntry.class);
		// The id reads tag:youtube.com,2008:video:<id>.
		return entry.id.substring(entry.id.lastIndexOf(':') + 1);
	}
}
