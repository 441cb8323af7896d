/*
 * Maps an Atom author element's name and uri children onto public fields.
 */
package and.blogger.google.model;

import com.google.api.client.util.Key;

public class Author {

	@Key public String name;

	@Key public String uri;

}
