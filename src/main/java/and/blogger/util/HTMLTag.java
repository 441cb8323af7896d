/*
 * Holds an HTML tag's opening and closing text plus a name-to-value attribute map. The strings are
 * fixed and the map can change.
 */
package and.blogger.util;

import java.util.HashMap;
import java.util.Map;

public class HTMLTag
{
	private final String startTag;
	private final String endTag;
	private final Map<String, String> attributes;
	
	public HTMLTag(String startTag, String endTag, Map<String, String> attributes)
	{
		this.startTag = startTag;
		this.endTag = endTag;
		// The map is stored and returned by reference. Changes made by the caller or through
		// getAttributes show up in this tag.
		this.attributes = attributes;
	}
	
	public HTMLTag(String startTag, String endTag)
	{
		// Each tag built this way gets its own empty, mutable HashMap.
		this(startTag, endTag, new HashMap<String, String>());
	}

	/**
	 * @return the startTag
	 */
	public String getStartTag()
	{
		return startTag;
	}

	/**
	 * @return the endTag
	 */
	public String getEndTag()
	{
		return endTag;
	}

	/**
	 * @return the attributes
	 */
	public Map<String, String> getAttributes()
	{
		return attributes;
	}
}
