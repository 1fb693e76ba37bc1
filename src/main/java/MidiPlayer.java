import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	private byte volume = 50;
	/**
	 * -1 means no track is queued.
	 */
	private byte queuedTrack = -1;
	
	private byte currentTrack = -1;
	/**
	 * Shared by all instances, while currentTrack is kept per instance.
	 */
	private static Player player;
	private boolean ready;

	public final void setQueuedTrack(byte bSong) {
		this.queuedTrack = bSong;
	}

	public final void playQueued(boolean bRepeat) {
		
		// if there is a song queued up, play it
		if(this.queuedTrack != -1) {
			
			// if the song we want is not already playing, load and play it
			if(this.queuedTrack != this.currentTrack || MidiPlayer.player == null || MidiPlayer.player.getState() != Player.STARTED) {
				this.loadTrack(this.queuedTrack);
				try {
					if(!bRepeat) MidiPlayer.player.setLoopCount(1);
					// A finite count of 99 plays, not endless looping.
					if(bRepeat) MidiPlayer.player.setLoopCount(99);
					MidiPlayer.player.start();
				}
				catch(Exception e) {}
			}
			
			// clear the queued song
			this.queuedTrack = -1;
		}		
	}

	protected static boolean isPlaying() {
		boolean bResult = false;
		if(MidiPlayer.player != null && MidiPlayer.player.getState() ==Player.STARTED) bResult = true;
		
		return bResult;
	}
	
	public static void stopPlayback() {
		try {
			if(player != null && player.getState() == Player.STARTED) {
				player.stop();
				
				// wait for the player to stop
				for(int i = 0; i < 10; i++) {
					// Waits about 10 ms at most for the stop to take effect.
					if(player.getState() == Player.STARTED) Thread.sleep(1);
					else break;
				}
			}
		}
		catch(Exception e) {}
	}
	
	private boolean loadTrack(byte bTrack) {
		
		try {
			
			// make sure what ever is playing is stopped
			stopPlayback();
			
			//be nice and wait for the player to exit completely
			Thread.sleep(1);
			// For the same track the realized player is kept and only the volume is reapplied.
			if(bTrack != this.currentTrack) {
				this.ready = false;
				
				// get rid of the old sound
				if(MidiPlayer.player != null) {
					MidiPlayer.player.close();
					MidiPlayer.player = null;
				}
				
				// create a new player
				MidiPlayer.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + bTrack + ".mid"), "audio/midi" );
				MidiPlayer.player.realize();
				
				// wait at least 10 ms and until the player is realized
				for(int i = 0; i < 10 || MidiPlayer.player.getState() != Player.REALIZED; i++)
					Thread.sleep(1);
			}
			
			// set the volume
			VolumeControl volumeControl = (VolumeControl)MidiPlayer.player.getControl("VolumeControl");
			volumeControl.setLevel(this.volume);
			
			// set the current song
			this.currentTrack = bTrack;
			
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
}
