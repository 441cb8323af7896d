package and.blogger.google.model.picasa;

import and.blogger.google.model.Entry;

import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.io.InputStream;

/**
 * One photo of an album; media:group holds the address of the stored image.
 */
public class PhotoEntry extends Entry {

	@Key("media:group") public MediaGroup mediaGroup;

	/**
	 * Uploads the JPEG bytes to the album at url, named by fileName, and returns the created photo.
	 */
	public static PhotoEntry executeInsert(final GoogleTransport transport, final GoogleUrl url, final InputStream jpeg,
			final String fileName) throws IOException {
		final HttpRequest request = transport.buildPostRequest();
		request.url = url;
		GoogleHeaders.setSlug(request.headers, fileName);
		final InputStreamContent content = new InputStreamContent();
		content.type = "image/jpeg";
		content.inputStream = jpeg;
		request.content = content;
		return request.execute().parseAs(PhotoEntry.class);
	}

}
