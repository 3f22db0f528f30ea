/*
 * Plays MIDI resources, chosen by sound index, through one MMAPI Player at a time, and loops them
 * by restarting on end of media. play first closes a player flagged as playing, then creates and
 * starts a new one. loopsLeft counts the remaining repeats, with -1 meaning endless. Disabling
 * stops and closes any player.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// implements Player Listener
final public class MidiPlayer implements PlayerListener {
	private Player player = null;
	private int loopsLeft = 0;
	private boolean enabled = true;
	private boolean playing = false;

	public final void setEnabled(final boolean value) {
		this.enabled = value;
		if (!enabled) {
			this.stop();
		}
	}

	public final void play(final int sound, final int loops) {
		// Sound -1 means no sound, and nothing plays while disabled.
		if (this.enabled && sound != -1) {
			this.pause();
			this.playing = true;
			this.createPlayer(sound, loops);
		}
	}

	public final void resume() {
		// Closes a player not flagged as playing. stop calls pause first, so the two together
		// close the player in either state.
		if (this.player != null && !this.playing) {
			this.closePlayer();
		}
	}

	public final void pause() {
		if (this.player != null && this.playing) {
			this.closePlayer();
		}
		
		this.playing = false;
	}

	public final void stop() {
		this.pause();
		this.resume();
	}

	public final void playerUpdate(final Player player, final String s, final Object o) {
		// Only end-of-media events from the current player are handled; events from a closed,
		// older player are ignored.
		if (s == "endOfMedia" && player == this.player) {
			if (this.loopsLeft == 0) {
				this.closePlayer();
			} else {
				if (this.loopsLeft != -1) {
					--this.loopsLeft;
				}
				
				try {
					this.player.start();
				} catch (Exception ex) { 
				}
			}
		}
	}

	private void createPlayer(final int sound, final int loops) {
		try {
			this.player = Manager.createPlayer(new ByteArrayInputStream(ResourceManager.readBytes(sound)), "audio/midi");
			this.player.addPlayerListener(this);
			this.player.start();
			// loops counts plays including the one just started. For example, loops 2 gives
			// loopsLeft 1: one restart, then close. -1 is never decremented, so it repeats
			// forever.
			this.loopsLeft = loops;
			if (this.loopsLeft != -1) {
				--this.loopsLeft;
			}		
		} catch (Exception ex) { 
		}
	}

	private void closePlayer() {
		try {
			this.player.close();
			this.player = null;
		} catch (Exception ex) {
		}
	}
}
