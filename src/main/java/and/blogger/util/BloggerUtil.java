/*
 * Talks to the Blogger feeds over the TRANSPORT inherited from GoogleUtil. Every request method
 * first logs the account in through authenticateClientLogin for the blogger service, then builds
 * the feed URL from the blog id and fetches or sends Atom entries. The static block sets the
 * version header and the Atom parser once, when the class is first used. getAvailableBlogs also
 * mirrors the fetched blogs into BlogManager.
 */
package and.blogger.util;

import and.blogger.db.BlogManager;
import and.blogger.google.model.Category;
import and.blogger.google.model.Control;
import and.blogger.google.model.GoogleAuthenticationException;
import and.blogger.google.model.blogger.BlogEntry;
import and.blogger.google.model.blogger.BlogPostEntry;
import and.blogger.google.model.blogger.BlogPostsFeed;
import and.blogger.google.model.blogger.BloggerUrl;
import and.blogger.google.model.blogger.BlogsFeed;
import and.blogger.model.Blog;
import and.blogger.model.BlogPost;
import and.blogger.model.GoogleAccount;
import and.blogger.model.PublishedBlogPosts;

import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.xml.atom.AtomParser;
import com.google.api.data.blogger.v2.atom.BloggerAtom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BloggerUtil extends GoogleUtil
{
	/**
	 * Blogger keeps a post's labels as categories of this scheme.
	 */
	private static final String LABEL_SCHEME = "http://www.blogger.com/atom/ns#";
	
	private BloggerUtil()
	{
	}
	
	static
	{
		// Asks for version 2 of the API on every request; the parser lets replies be read into the
		// model classes.
		TRANSPORT.setVersionHeader("2");
		final AtomParser parser = new AtomParser();
		parser.namespaceDictionary = BloggerAtom.NAMESPACE_DICTIONARY;
		TRANSPORT.addParser(parser);
	}
	
	public static void authenticate(GoogleAccount account) throws GoogleAuthenticationException, IOException
	{
		// Called at the start of each request method, so a failed login throws before any feed is
		// read or written.
		authenticateClientLogin(account, "blogger");
	}
	
	/**
	 * Fetches the account's blogs, stores them and returns them as stored, with their local ids.
	 */
	public static List<Blog> getAvailableBlogs(Context ctx, GoogleAccount account) throws GoogleAuthenticationException, IOException
	{
		authenticate(account);
		final BlogsFeed feed = BlogsFeed.executeGet(TRANSPORT, BloggerUrl.fromRelativePath("default/blogs"));
		final List<Blog> blogs = new ArrayList<Blog>();
		if (feed.blogs != null) {
			// The + 5 skips the five characters of "blog-", so an id ending in blog-42 gives 42;
			// the local id 0 is ignored by saveBlogs.
			for (BlogEntry entry : feed.blogs) {
				// The entry id ends in "blog-<blogId>".
				blogs.add(new Blog(0, entry.id.substring(entry.id.lastIndexOf("blog-") + 5), entry.title));
			}
		}
		final BlogManager manager = new BlogManager(ctx);
		try {
			// Reading back after saveBlogs gives each blog its kept local id, the one the
			// DEFAULT_BLOG preference points to.
			manager.saveBlogs(blogs);
			return manager.getBlogs();
		} finally {
			manager.close();
		}
	}
	
	/**
	 * Fetches maxResult posts of the blog from the 1-based startIndex on, newest first; each post
	 * knows its index in this page.
	 */
	public static PublishedBlogPosts getPublishedPosts(GoogleAccount account, Blog blog, int startIndex, int maxResult) throws GoogleAuthenticationException, IOException
	{
		authenticate(account);
		// The page is chosen by startIndex and maxResults, e.g. start 26 with 25 results gives
		// posts 26 to 50.
		final BloggerUrl url = BloggerUrl.fromRelativePath(blog.getBlogId() + "/posts/default");
		url.startIndex = startIndex;
		url.maxResults = maxResult;
		final BlogPostsFeed feed = BlogPostsFeed.executeGet(TRANSPORT, url);
		final List<BlogPost> posts = new ArrayList<BlogPost>();
		if (feed.blogs != null) {
			for (BlogPostEntry entry : feed.blogs) {
				// posts.size() before the add is the 0-based position of the entry in this page.
				posts.add(new BlogPost(entry, posts.size()));
			}
		}
		return new PublishedBlogPosts(feed.totalResults, startIndex, maxResult, posts);
	}
	
	/**
	 * Creates the post at the blog, as a draft when draft is true, and returns it as created.
	 */
	public static BlogPostEntry createBlogPost(GoogleAccount account, String blogId, String title, String content, List<String> labels,
			boolean draft) throws GoogleAuthenticationException, IOException
	{
		authenticate(account);
		final BlogPostEntry entry = new BlogPostEntry();
		entry.title = title;
		entry.content = content;
		entry.categories = createBlogPostLables(labels);
		if (draft) {
			// With no control element the entry carries no draft flag.
			entry.control = new Control();
			entry.control.draft = "yes";
		}
		return BlogPostsFeed.executeInsert(TRANSPORT, BloggerUrl.fromRelativePath(blogId + "/posts/default"), entry);
	}
	
	public static void publishComment(GoogleAccount account, String blogId, String postId, String text) throws GoogleAuthenticationException, IOException
	{
		authenticate(account);
		final BlogPostEntry comment = new BlogPostEntry();
		comment.content = text;
		// Comments go to the post's own comments feed; only the content is set, with no title or
		// labels.
		BlogPostsFeed.executeInsert(TRANSPORT, BloggerUrl.fromRelativePath(blogId + "/" + postId + "/comments/default"), comment);
	}
	
	public static void deleteBlogPost(GoogleAccount account, BlogPost blogPost) throws GoogleAuthenticationException, IOException
	{
		authenticate(account);
		final HttpRequest request = TRANSPORT.buildDeleteRequest();
		// The post's edit URL names it alone, so no blog id is needed.
		request.setUrl(blogPost.getEditUrl());
		request.execute().ignore();
	}
	
	/**
	 * Sends the post's entry, as changed by the caller, to its edit link.
	 */
	public static void updateBlogPost(GoogleAccount account, BlogPost blogPost) throws GoogleAuthenticationException, IOException
	{
		authenticate(account);
		blogPost.getEntry().executePut(TRANSPORT);
	}
	
	public static List<Category> createBlogPostLables(List<String> labels)
	{
		final List<Category> categories = new ArrayList<Category>();
		// labels must not be null; AppUtil.createLabelsList never returns null, and an empty list
		// gives no categories.
		for (String label : labels) {
			final Category category = new Category();
			category.scheme = LABEL_SCHEME;
			category.term = label;
			categories.add(category);
		}
		return categories;
	}
}
