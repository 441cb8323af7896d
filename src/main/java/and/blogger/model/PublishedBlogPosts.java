package and.blogger.model;

import java.io.Serializable;
import java.util.List;

public class PublishedBlogPosts implements Serializable {
	
	private static final long serialVersionUID = 4813331444001276382L;
	
	private int totalPublishedBlogs;
	
	private final int startIndex;
	
	private final int maxResult;
	
	private final List<BlogPost> blogPosts;
	
	public PublishedBlogPosts(int totalPublishedBlogs, int startIndex, int maxResult, List<BlogPost> blogPosts) {
		this.totalPublishedBlogs = totalPublishedBlogs;
		this.startIndex = startIndex;
		this.maxResult = maxResult;
		this.blogPosts = blogPosts;
	}
	
	public int getTotalPublishedBlogs() {
		return totalPublishedBlogs;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public int getMaxResult() {
		return maxResult;
	}
	
	public List<BlogPost> getBlogPosts() {
		return blogPosts;
	}
	
	/**
	 * Remove a blog post from the publish blog posts list.
	 * 
	 * @param position index of the blog post in the list
	 * @return <code>true</code> if the current page start lies beyond the remaining blog posts and another
	 *         page has to be retrieved from Google, <code>false</code> otherwise.
	 */
	public boolean removeBlogPost(int position) {
		blogPosts.remove(position);
		totalPublishedBlogs--;
		
		// Start index is 1-based: with start 11 and 11 total, one removal leaves 10, below 11; the
		// first page never needs a refetch.
		if ((totalPublishedBlogs < startIndex) && (startIndex != 1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Is there newer posts in Google for this blog?
	 */
	public boolean hasNewerPosts() {
		return startIndex > 1;
	}
	
	/**
	 * Is there older posts in Google for this blog?
	 */
	public boolean hasOlderPosts() {
		// Last shown position is start plus size minus one: start 1, 25 shown, 30 total gives 25 <
		// 30.
		return (startIndex + blogPosts.size() - 1) < totalPublishedBlogs;
	}
	
}
