/*
 * Loads MIDI tracks and sound effects as media players and plays them only while soundOn is set.
 * loadAll builds one player per file into sfxPlayers and musicPlayers, which playSfx, playMusic
 * and restartMusic index into, so it must run before them. Starting goes through
 * startPlayerWithLoops and stopping through stopMusic, which act only on prefetched and on started
 * players respectively. Replaying a track or an effect closes its old player and builds a new one.
 * currentMusic holds the playing track index, with -1 meaning none.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
    public static Player[] sfxPlayers;
    public static Player[] musicPlayers;
    public static boolean soundOn;
    public static final byte TONE_THREE = 3;
    public static final byte TONE_FOUR = 4;
    public static final byte TONE_FIVE = 5;
    public static final byte TONE_SIX = 6;
    public static final byte TONE_ZERO = 0;
    public static final byte TONE_ONE = 1;
    public static final String[] MUSIC_FILES;
    public static final String[] SFX_FILES;
    private static int currentMusic;
    private static int previousMusic;
    public static int queuedMusic;

    static {
        MUSIC_FILES = new String[] { "0.mid", "1.mid", "2.mid", "3.mid", "4.mid", "5.mid", "6.mid" };
        SFX_FILES = new String[] { "e1.mp3", "e2.wav" };
        currentMusic = -1;
        previousMusic = -1;
        queuedMusic = -1;
    }

    /**
     * 300 is Player.PREFETCHED, so a player that is already started or not yet prefetched is left
     * alone. A loop count of -1 repeats without end.
     */
    private static void startPlayerWithLoops(Player player, int loops) {
        if (soundOn && player != null) {
            try {
                if (player.getState() == 300) {
                    player.setLoopCount(loops);
                    player.start();
                }
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The content type comes from the file extension; a name with no matching extension gets an
     * empty type. On any exception the trace is printed and the stream closed, and the result is
     * null if the player itself could not be created.
     */
    private static final Player createPlayer(String fileName) {
        Player player = null;
        InputStream inputStream = MIDPHelper.j("/" + fileName);
        try {
            player = Manager.createPlayer(inputStream, fileName.endsWith("amr") ? "audio/amr" : (fileName.endsWith("mid") ? "audio/midi" : (fileName.endsWith("wav") ? "audio/x-wav" : (fileName.endsWith("aac") ? "audio/3gp" : ""))));
            player.aW();
            player.aX();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeEx) {
                    closeEx.printStackTrace();
                }
            }
        }
        return player;
    }

    /**
     * 400 is Player.STARTED, so only a playing track is stopped; an index of -1 means there is no
     * track.
     */
    private static void stopMusic(int index) {
        if (index != -1) {
            Player player = musicPlayers[index];
            if (player != null) {
                try {
                    if (player.getState() == 400) {
                        player.stop();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call closes the last effect player, builds a fresh one for the first effect file and
     * plays it once.
     */
    public static void playSfx(int index) {
        if (sfxPlayers[0] != null) {
            sfxPlayers[0].close();
        }
        sfxPlayers[0] = createPlayer(SFX_FILES[0]);
        startPlayerWithLoops(sfxPlayers[0], 1);
    }

    /**
     * Asking for the current track does nothing. Otherwise the old track is stopped and a new
     * player replaces the track's last player, which is closed. currentMusic is updated even while
     * sound is off, so restartMusic can start the track later.
     */
    public static void playMusic(int index, boolean loop) {
        if (currentMusic != index) {
            previousMusic = currentMusic;
            stopMusic(previousMusic);
            currentMusic = index;
            if (musicPlayers[index] != null) {
                musicPlayers[index].close();
            }
            // -1 repeats the track until it is stopped; 1 plays it once.
            if (loop) {
                musicPlayers[index] = createPlayer(MUSIC_FILES[index]);
                setMusicLoops(index, -1);
            } else {
                musicPlayers[index] = createPlayer(MUSIC_FILES[index]);
                setMusicLoops(index, 1);
            }
        }
    }

    /**
     * Creates the player arrays that every play and restart call indexes into. A file that fails
     * to load leaves a null slot, which startPlayerWithLoops skips.
     */
    public static void loadAll() {
        sfxPlayers = new Player[SFX_FILES.length];
        for (int i = 0; i < SFX_FILES.length; ++i) {
            sfxPlayers[i] = createPlayer(SFX_FILES[i]);
        }
        musicPlayers = new Player[MUSIC_FILES.length];
        for (int i = 0; i < MUSIC_FILES.length; ++i) {
            musicPlayers[i] = createPlayer(MUSIC_FILES[i]);
        }
    }

    /**
     * Stops the track without clearing currentMusic, so restartMusic can bring it back.
     */
    public static void stopCurrent() {
        stopMusic(currentMusic);
    }

    /**
     * With sound on, the current track is rebuilt and set to loop without end, even if playMusic
     * asked for a single play; with sound off it is stopped. currentMusic has to be a real index
     * here.
     */
    public static void restartMusic() {
        if (soundOn) {
            if (musicPlayers[currentMusic] != null) {
                musicPlayers[currentMusic].close();
            }
            musicPlayers[currentMusic] = createPlayer(MUSIC_FILES[currentMusic]);
            setMusicLoops(currentMusic, -1);
        } else {
            stopMusic(currentMusic);
        }
    }

    /**
     * An index of -1 means no track, so nothing starts.
     */
    private static void setMusicLoops(int index, int loops) {
        if (index != -1) {
            startPlayerWithLoops(musicPlayers[index], loops);
        }
    }
    
}
