/*
 * Loads every sound as a Clip from the classpath resource /Sounds/NAME.wav through open, which
 * both public paths use. Each effect gets a fresh Clip that closes itself when it stops. The music
 * keeps one Clip, opened the first time it is switched on and then looped or stopped in place.
 * Once a load fails, the silent flag makes every later open return null at once.
 */
package valvomex;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays the game's effects and its looping music from Sounds/NAME.wav. Where Java Sound has no
 * device it says so once and the game goes on silent.
 */
public class SoundController {
    /**
     * Effects play only while this is true, and it starts false, so nothing plays until
     * setSound(true).
     */
    private boolean sound;
    private boolean silent;
    private Clip musicClip;

    /**
     * Switching off before the music was ever opened does nothing. A failed open leaves musicClip
     * null, so a later call tries again unless silent has been set.
     */
    public void setMusic(boolean on) {
        if (on && musicClip == null) {
            musicClip = open("music");
        }
        if (musicClip != null) {
            if (on) {
                musicClip.loop(Clip.LOOP_CONTINUOUSLY);
            } else {
                musicClip.stop();
            }
        }
    }

    public void setSound(boolean on) {
        sound = on;
    }

    public void play(String name) {
        if (sound) {
            Clip clip = open(name);
            if (clip != null) {
                // The clip's line is given back once the effect has played.
                clip.addLineListener(event -> {
                    if (event.getType() == javax.sound.sampled.LineEvent.Type.STOP) {
                        clip.close();
                    }
                });
                clip.start();
            }
        }
    }

    private Clip open(String name) {
        if (silent) {
            return null;
        }
        // try-with-resources closes the stream after clip.open has read the sound into the clip.
        try (InputStream in = SoundController.class.getResourceAsStream("/Sounds/" + name + ".wav")) {
            if (in == null) {
                System.err.println("No sound " + name);
                return null;
            }
            Clip clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
            return clip;
        } catch (LineUnavailableException | IllegalArgumentException | IOException | UnsupportedAudioFileException e) {
            // Set here, the flag stops all later loading, so a missing device is reported only
            // once; a missing file is reported on every try.
            silent = true;
            System.err.println("No sound device, the game goes on silent: " + e.getMessage());
            return null;
        }
    }
}
