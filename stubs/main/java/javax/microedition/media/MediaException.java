// Stand-in for the emulator host's javax.microedition.media.MediaException, which no registry
// serves.
package javax.microedition.media;

public class MediaException extends Exception {
}
