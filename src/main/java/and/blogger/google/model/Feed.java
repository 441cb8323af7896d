/*
 * Base model for Atom feeds parsed by the Google API client, holding the author, the total result
 * count and the links, plus static helpers that subclasses wrap with their own types. executeGet
 * sends a GET and parses the response into the given feed class; executeInsert posts an entry as
 * Atom content and parses the reply.
 */
package and.blogger.google.model;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.atom.AtomContent;

import java.io.IOException;
import java.util.List;

public class Feed {

	@Key @SuppressWarnings("hiding") public Author author;

	@Key("openSearch:totalResults") public int totalResults;

	@Key("link") public List<Link> links;
	
	public static Feed executeGet(final GoogleTransport transport, final GoogleUrl url, final Class<? extends Feed> feedClass) throws IOException {
		final HttpRequest request = transport.buildGetRequest();
		request.url = url;
		final HttpResponse response = request.execute();
		return response.parseAs(feedClass);
	}
	
	public static Entry executeInsert(final GoogleTransport transport, final GoogleUrl url, 
			final XmlNamespaceDictionary namespaceDictionary, final Entry entry) throws IOException {
		final HttpRequest request = transport.buildPostRequest();
		request.setUrl(url.build());
		final AtomContent content = new AtomContent();
		content.namespaceDictionary = namespaceDictionary;
		content.entry = entry;
		request.content = content;
		final HttpResponse response = request.execute();
        // The reply is parsed into the runtime class of the entry that was sent, so subclasses can
        // cast the result back.
        return response.parseAs(entry.getClass());
	}
	
}
