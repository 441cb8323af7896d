package and.blogger.util;

/**
 * Small string helpers.
 */
public final class Utils
{
	private Utils()
	{
	}
	
	/**
	 * True for a string that holds at least one character other than white space.
	 */
	public static boolean isNotEmpty(String s)
	{
		return s != null && s.trim().length() > 0;
	}
}
