/*
 * Blog post type built empty or from title, text, media and labels passed to the shared base.
 */
package and.blogger.model;

public class NewBlogPost extends AbstractNewBlogPost {
	
	private static final long serialVersionUID = -5607005358061652045L;
	
	public NewBlogPost() {
	}
	
	public NewBlogPost(String title, String text, String media, String labels) {
		super(title, text, media, labels);
	}
	
}
