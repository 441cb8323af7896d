/*
 * Atom entry for a blog, adding id, published text and author fields.
 */
package and.blogger.google.model.blogger;

import and.blogger.google.model.Author;
import and.blogger.google.model.Entry;

import com.google.api.client.util.Key;

public class BlogEntry extends Entry {

	@Key public String id;
	
	@Key public String published;
	
	@Key public Author author;
	
}
