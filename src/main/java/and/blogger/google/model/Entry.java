package and.blogger.google.model;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.atom.AtomContent;

import java.io.IOException;
import java.util.List;

/**
 * Base for parsed Atom entries: the title and the links, among them the edit link that updates go
 * to.
 */
public class Entry {

	@Key public String title;

	@Key("link") public List<Link> links;

	/**
	 * Sends the whole entry to its edit link and parses the reply as the entry's own class.
	 */
	public Entry executePut(final GoogleTransport transport, final XmlNamespaceDictionary namespaceDictionary) throws IOException {
		final HttpRequest request = transport.buildPutRequest();
		request.setUrl(Link.find(this.links, "edit"));
		final AtomContent content = new AtomContent();
		content.namespaceDictionary = namespaceDictionary;
		content.entry = this;
		request.content = content;
		return request.execute().parseAs(getClass());
	}

}
