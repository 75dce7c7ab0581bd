package org.ixbefen.providers;

import java.io.Serializable;

/**
 * The base class for all OpenSocial providers
 */
public class Provider implements Serializable {
	
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Determines whether or not the provider is enabled.
	 */
	private boolean enabled;
	
	/**
	 * Creates a new <code>Provider</code>.
	 */
	public Provider() {
		// A new provider is enabled until something switches it off.
		this.enabled = true;
	}
}
