package org.ixbefen.models.error;

import java.util.ArrayList;
import java.util.List;

/**
 * The error message wrapper
 */
public class ErrorMessage {
	/**
	 * Starts as an empty list, so callers can iterate without a null check.
	 */
	private List<Error> errors = new ArrayList<>();
}
