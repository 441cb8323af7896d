/*
 * Serializable, immutable record that pairs a local numeric id with a blog's id string and its
 * display name.
 */
package and.blogger.model;

import java.io.Serializable;

public class Blog implements Serializable {
	
	private static final long serialVersionUID = -4030110432853423198L;
	
	private final long id;
	
	private final String blogId;
	
	private final String blogName;
	
	public Blog(long id, String blogId, String blogName) {
		this.id = id;
		this.blogId = blogId;
		this.blogName = blogName;
	}
	
	public long getId() {
		return id;
	}
	
	public String getBlogId() {
		return blogId;
	}
	
	public String getBlogName() {
		return blogName;
	}
	
	/**
	 * Returns only the name, so any string conversion of a Blog shows the blog name.
	 */
	@Override
	public String toString() {
		return blogName;
	}
	
}
