/*
 * Atom entry for one blog post, mapping id, publish time, author, categories, content and the
 * app:control element, with a PUT helper bound to the Blogger namespace dictionary.
 */
package and.blogger.google.model.blogger;

import and.blogger.google.model.Author;
import and.blogger.google.model.Category;
import and.blogger.google.model.Control;
import and.blogger.google.model.Entry;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.util.Key;
import com.google.api.data.blogger.v2.atom.BloggerAtom;

import java.io.IOException;
import java.util.List;

public class BlogPostEntry extends Entry {

	@Key public String id;
	
	@Key public String published;
	
	@Key("app:control") public Control control;
	
	@Key public Author author;
	
	@Key("category") public List<Category> categories;
	
	@Key public String content;
	
	public boolean isDraft() {
		// A missing control element counts as published; only an app:draft value of exactly yes
		// marks a draft.
		return this.control == null ? false : "yes".equals(this.control.draft);
	}
	
	public BlogPostEntry executePut(final GoogleTransport transport) throws IOException {
		return (BlogPostEntry) super.executePut(transport, BloggerAtom.NAMESPACE_DICTIONARY);
	}

}
