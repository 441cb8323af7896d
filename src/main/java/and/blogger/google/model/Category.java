package and.blogger.google.model;

import com.google.api.client.util.Key;

/**
 * Atom category element; Blogger keeps a post's labels as categories of its own scheme.
 */
public class Category {

	@Key("@term") public String term;

	@Key("@scheme") public String scheme;

}
