package and.blogger.google.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Atom link element; rel tells what the href points at, e.g. "edit" or "alternate".
 */
public class Link {

	@Key("@href") public String href;

	@Key("@rel") public String rel;

	/**
	 * Returns the href of the first link with the given rel, or null.
	 */
	public static String find(final List<Link> links, final String rel) {
		if (links != null) {
			for (Link link : links) {
				if (rel.equals(link.rel)) {
					return link.href;
				}
			}
		}
		return null;
	}

}
