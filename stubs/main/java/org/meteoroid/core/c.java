// Stand-in for the emulator host's device holder (org.meteoroid.core.c), which no registry
// serves. The launcher puts the device here.
package org.meteoroid.core;

import org.meteoroid.plugin.device.MIDPDevice;

public final class c {
	public static MIDPDevice Cx;
}
