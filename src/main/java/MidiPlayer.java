/*
 * Wraps a looping MIDI Player loaded from a resource; construction realizes and prefetches it.
 * start and stop do nothing if creation failed, and errors are printed rather than propagated.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
   private Player player;

   public MidiPlayer(String midiResource) {
      try {
         this.player = Manager.createPlayer("".getClass().getResourceAsStream(midiResource), "audio/midi");
         // A loop count of -1 repeats playback indefinitely.
         player.setLoopCount(-1);
         player.realize();
         this.player.prefetch();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void start() {
      if(player == null) {
         return;
      }
      try {
         this.player.start();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void stop() {
      if(player == null) {
         return;
      }
      try {
         this.player.deallocate();
         this.player.stop();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
