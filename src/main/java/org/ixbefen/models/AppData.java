package org.ixbefen.models;

import java.util.HashMap;

/**
 * An application's data about a user
 */
public class AppData extends Model {
	/**
	 * Key-value pairs for this user; the map starts empty rather than null.
	 */
	private HashMap<String, String> values = new HashMap<>();
}
