/*
 * Holds the state that the activities share for the life of the process: a single-thread executor
 * for background work, the cached list of published posts, the post chosen for editing, a
 * share-mode flag and the advanced-mode media selection. Advanced-mode media sit in two
 * insertion-ordered maps keyed by the same integer id, one holding SelectedMedia and one holding
 * scaled Bitmaps. Ids come from getNextAdvId, and setAdvSelectedPics recomputes that counter after
 * a restore. resetAdv recycles the bitmaps and nulls both maps, after which the getters lazily
 * create empty ones, so callers should reach the maps through the getters.
 */
package and.blogger;

import and.blogger.model.BlogPost;
import and.blogger.model.MediaType;
import and.blogger.model.PublishedBlogPosts;
import and.blogger.model.SelectedMedia;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * android.app.Application impl.
 */
public class BloggerDroidApplication extends Application {
	
	/**
	 * With one thread, every task submitted from any activity runs alone, in submission order, so
	 * background updates never overlap.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(1);
	private PublishedBlogPosts publishedBlogPosts;
	private BlogPost selectedPublishedBlogPost;
	/**
	 * Keys are ids from getNextAdvId; LinkedHashMap keeps insertion order, which getSelectedMedia
	 * uses to count positions.
	 */
	private Map<Integer, SelectedMedia> advSelectedPics = new LinkedHashMap<Integer, SelectedMedia>();
	/**
	 * Shares keys with advSelectedPics, so removing a media id must also recycle and remove the
	 * bitmap under that id.
	 */
	private Map<Integer, Bitmap> advScaledBitmaps = new LinkedHashMap<Integer, Bitmap>();
	/**
	 * Next id to hand out: zero after resetAdv, and one above the largest restored key after
	 * setAdvSelectedPics.
	 */
	private int advId = 0;
	private boolean inShareMode = false;
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// shutdown lets tasks already queued finish but rejects any new ones.
		pool.shutdown();
	}
	
	/**
	 * Returns ExecutorService with fixed size of 1.
	 * 
	 * @return
	 */
	public ExecutorService getCommunicatorThreadPool() {
		return pool;
	}
	
	/**
	 * Checks whether advanced pics list contains at least one video.
	 * 
	 * @return true if contains. Otherwise false.
	 */
	public boolean hasVideo() {
		return hasMediaType(MediaType.Video);
	}
	
	/**
	 * Checks whether advanced pics list contains at least one image.
	 * 
	 * @return true if contains. Otherwise false.
	 */
	public boolean hasPicture() {
		return hasMediaType(MediaType.Picture);
	}
	
	private boolean hasMediaType(MediaType mediaType) {
		// The field is read directly and resetAdv may have set it to null, hence the null check
		// before iterating.
		if (advSelectedPics == null || advSelectedPics.isEmpty())
			return false;
		for (SelectedMedia sm : advSelectedPics.values())
			if (sm.getMediaType() == mediaType)
				return true;
		return false;
	}
	
	/**
	 * Returns Map of advanced mode selected images. If empty, returns
	 * empty Map. The key of Map entry is <code>id</code> of Selected Media. If
	 * additional actions must be performed on Selected Media, then 
	 * <code>id</code> must be used as key. 
	 * 
	 * @return never return null. 
	 */
	public Map<Integer, SelectedMedia> getAdvSelectedPics() {
		if (advSelectedPics == null) {
			advSelectedPics = new LinkedHashMap<Integer, SelectedMedia>();
		}
		return advSelectedPics;
	}
	
	public List<SelectedMedia> getAdvSelectedPicsAsList() {
		// Copies the values, so sorting never reorders the map; ids 3, 0 and 2 come back as 0, 2,
		// 3.
		List<SelectedMedia> lst = new ArrayList<SelectedMedia>(getAdvSelectedPics().values());
		if (!lst.isEmpty()) {
			Collections.sort(lst, new Comparator<SelectedMedia>() {
				@Override
				public int compare(SelectedMedia object1, SelectedMedia object2) {
					return object1.getId().compareTo(object2.getId());
				}
			});
		}
		return lst;
	}
	
	/**
	 * Returns SelectedMedia found at <code>position</code>. Returns null if
	 * not found.
	 * 
	 * @param position
	 * @return
	 */
	public SelectedMedia getSelectedMedia(int position) {
		SelectedMedia sm = null;
		int counter = 0;
		// Positions count in map insertion order; a negative position or one at or past the size
		// leaves sm null.
		for (SelectedMedia pic : getAdvSelectedPics().values()) {
			if (counter == position) {
				sm = pic;
				break;
			}
			counter++;
		}
		return sm;
	}
	
	/**
	 * Rotates selected pic found at position.
	 * 
	 * @param position
	 */
	public void rotate(int position) {
		SelectedMedia selectedMedia = getSelectedMedia(position);
		if (selectedMedia != null)
			selectedMedia.rotate();
	}
	
	/**
	 * Removes selected pic from list.
	 * Method also recycles corresponding Bitmap, if exists.
	 * If after removing Map is empty, then calls 
	 * {@link BloggerDroidApplication#resetAdv()} method.
	 * 
	 * @param position
	 * @return id of removed SelectedMedia
	 */
	public int removeAdvSelectedPic(int position) {
		// Here position indexes the id-sorted list, so with ids {5, 2, 7} position 1 removes key
		// 5; an out-of-range position throws IndexOutOfBoundsException.
		int key = getAdvSelectedPicsAsList().get(position).getId();
		advSelectedPics.remove(key);
		if (advScaledBitmaps != null && !advScaledBitmaps.isEmpty()) {
			Bitmap bitmap = advScaledBitmaps.get(key);
			if (bitmap != null) {
				// Recycled before removal so the native pixel memory is freed even while other
				// references remain.
				bitmap.recycle();
				advScaledBitmaps.remove(key);
			}
		}
		// Removing the last item triggers resetAdv, which zeroes advId and nulls both maps.
		if (advSelectedPics.isEmpty())
			resetAdv();
		return key;
	}
	
	/**
	 * <b>IMPORTANT!</b>
	 * Use this method only if prior Map of advanced mode images was saved to
	 * Bundle.<br><br>
	 * Restores Map of selected images to prior state.
	 * 
	 * @param advSelectedPics
	 */
	public void setAdvSelectedPics(Map<Integer, SelectedMedia> advSelectedPics) {
		// Keeps the given map itself; a null or empty map returns early and leaves advId
		// unchanged.
		this.advSelectedPics = advSelectedPics;
		if (this.advSelectedPics == null || this.advSelectedPics.isEmpty()) {
			return;
		}
		
		//calculate advId based on Map key values
		int maxId = 0;
		// Keys 0, 3 and 1 give maxId 3 and advId 4, so new ids never reuse a restored key; maxId
		// starts at 0, so negative keys still yield 1.
		for (int key : this.advSelectedPics.keySet())
			if (key > maxId)
				maxId = key;
		this.advId = maxId + 1;
	}

	/**
	 * Returns Map of Bitmaps for advanced mode.<br>
	 * Key of entry is <code>id</code> of SelectedMedia they are associated with. 
	 * 
	 * @return never returns null.
	 */
	public Map<Integer, Bitmap> getAdvScaledBitmaps() {
		if (advScaledBitmaps == null) {
			advScaledBitmaps = new LinkedHashMap<Integer, Bitmap>();
		}
		return advScaledBitmaps;
	}
	
	/**
	 * Returns PublishedBlogPosts. Can return null.
	 * 
	 * @return
	 */
	public PublishedBlogPosts getPublishedBlogPosts() {
		return publishedBlogPosts;
	}
	
	/**
	 * Sets PublishedBlogPosts. Can be set to null, e.g. after a published
	 * blog post was updated, so that the list is no longer used.
	 * 
	 * @param publishedBlogPosts
	 */
	public void setPublishedBlogPosts(PublishedBlogPosts publishedBlogPosts) {
		this.publishedBlogPosts = publishedBlogPosts;
	}
	
	/**
	 * Reset application state.
	 */
	public void reset() {
		// Clears only published-post state; advanced-mode data and the share flag are left
		// untouched, as resetAdv handles the former.
		this.publishedBlogPosts = null;
		this.selectedPublishedBlogPost = null;
	}
	
	/**
	 * Sets selected BlogPost. Set to null once not needed. 
	 * 
	 * @param selectedPublishedBlogPost
	 */
	public void setSelectedPublishedBlogPost(BlogPost selectedPublishedBlogPost) {
		this.selectedPublishedBlogPost = selectedPublishedBlogPost;
	}

	/**
	 * Returns selected published blog post.
	 * 
	 * @return
	 */
	public BlogPost getSelectedPublishedBlogPost() {
		return selectedPublishedBlogPost;
	}
	
	/**
	 * Returns the next unique id.
	 * 
	 * @return
	 */
	public int getNextAdvId() {
		// Post-increment returns the current value, then advances it, so the first call after
		// resetAdv returns 0.
		return advId++;
	}
	
	/**
	 * Sets advId to zero and recycles Bitmaps, so that memory allocated by 
	 * Bitmap decoder will be free.<br><br>
	 * 
	 * Sets advSelectedPics Map to null and <code>System.gc()</code> is called
	 * at the end.
	 */
	public void resetAdv() { 
		this.advId = 0;
		// Every cached bitmap is recycled before the map is dropped; afterwards
		// getAdvScaledBitmaps creates a fresh empty map.
		if (advScaledBitmaps != null) {
			for (Bitmap bm : advScaledBitmaps.values())
				bm.recycle();
			advScaledBitmaps.clear();
			advScaledBitmaps = null;
		}
		if (advSelectedPics != null) {
			advSelectedPics.clear();
			advSelectedPics = null;
		}
		// Only a request to the runtime; memory is not guaranteed to be freed.
		System.gc();
	}
	
	/**
	 * Returns boolean, that indicates whether user requested to 
	 * share media with blogger-droid.
	 * 
	 * @return
	 */
	public boolean isInShareMode() {
		return inShareMode;
	}
	
	/**
	 * Sets the share mode flag.
	 * 
	 * @param inShareMode
	 */
	public void setInShareMode(boolean inShareMode) {
		this.inShareMode = inShareMode;
	}
}
