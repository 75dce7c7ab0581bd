/*
 * Subclasses of Displayable each return the Android View they show.
 */
package com.app.ui;

import android.view.View;

public abstract class Widget extends Displayable {
	public abstract View getView();
}
