/*
 * Wraps a parsed Blogger post entry with its position in a list, and reads the title, content,
 * edit and view links, post id and labels directly from that entry.
 */
package and.blogger.model;

import and.blogger.google.model.Category;
import and.blogger.google.model.Link;
import and.blogger.google.model.blogger.BlogPostEntry;

public class BlogPost {
	
	private final BlogPostEntry entry;
	
	private final int internalPosition;
	
	public BlogPost(BlogPostEntry entry, int internalPosition) {
		this.entry = entry;
		this.internalPosition = internalPosition;
	}
	
	public String getTitle() {
		return entry.title;
	}
	
	public String getContent() {
		return entry.content;
	}
	
	public String getEditUrl() {
		return Link.find(entry.links, "edit");
	}
	
	public String getViewUrl() {
		return Link.find(entry.links, "alternate");
	}
	
	public BlogPostEntry getEntry() {
		return entry;
	}
	
	public int getInternalPosition() {
		return internalPosition;
	}
	
	public String getPostId() {
		// Takes the text after the first "post-" in the entry id, e.g. "blog-1.post-42" gives
		// "42". An id without "post-" throws ArrayIndexOutOfBoundsException.
		return entry.id.split("post-")[1];
	}
	
	/**
	 * Joins the category terms with commas, e.g. terms a and b give "a,b". It returns null when
	 * there are no categories.
	 */
	public String getLabels() {
		if (entry.categories == null || entry.categories.isEmpty()) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for(Category category : entry.categories) {
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(category.term);
		}
		return buf.toString();
	}
	
}
