/*
 * Keeps one GameState for the MIDlet: q creates it if none exists and makes it the current
 * display, and w releases GameState and clears the reference, so a later q builds a new one.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
	public static GameState core;
	public static CMIDlet instance ;
	
	
	public CMIDlet() {
		super();
		instance = this;
	}
	
	
	//Start the application
	@Override
	public final void q() {
		if(core == null){
			core = new GameState();
		}
		com.app.ui.Display.getInstance(instance).setCurrent(core);
	}
	
	//Stop the application
	@Override
	public final void w() {
		GameState.release();
		core = null;
	}
}
