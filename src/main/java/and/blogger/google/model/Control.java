/*
 * Holds the text of an Atom entry's app:draft control element.
 */
package and.blogger.google.model;

import com.google.api.client.util.Key;

public class Control {

	@Key("app:draft") public String draft;

}
