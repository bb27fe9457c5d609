/*
 * Loads every sound from the snd.pak resource up front and plays one sound at a time. The pack is
 * a count byte followed, for each sound, by an int length and that many bytes. The first five
 * become MIDI players and the rest WAV, each realized and prefetched so that play can start at
 * once. play stops all players first, loops sound 0 forever and plays the others once;
 * GameScreen.mode 1 mutes everything and mode 2 allows only sound 0.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
  static final int[] VOLUMES = {100,100,100,100,100,100,100,100,100,100,100};
  public Player[] players;
  public SoundPlayer() {
    DataInputStream _dis = null;
    try {
      _dis = new DataInputStream(getClass().getResourceAsStream("/snd.pak"));
      final byte _pc = _dis.readByte();
      players = new Player[_pc];
      // A sound that fails to load leaves a null slot, which play skips.
      for(int i = 0;i < _pc;i++) {
        try {
          final byte[] _data = new byte[_dis.readInt()];
          for(int j = 0;j < _data.length;j++) _data[j] = _dis.readByte();
          final ByteArrayInputStream _bais = new ByteArrayInputStream(_data, 0, _data.length);
          players[i] = Manager.createPlayer(_bais, i < 5 ? "audio/midi":"audio/x-wav");
          players[i].realize();
          players[i].prefetch();
          _bais.close();
          System.gc();
        } catch(Exception e) { System.out.println("e create " + e); }
      }
    } catch(Exception e) { System.out.println("e create " + e); }
    try { _dis.close(); } catch(Exception e) { }
  }
  public final void play(byte _id) {
    try {
      if(GameScreen.mode == 1) return;
      if(_id != 0) if(GameScreen.mode == 2) return;
      stopAll();
      if(players[_id] != null) {
        players[_id].setLoopCount(_id == 0 ? -1:1);
        try {
          // VOLUMES is indexed by sound id; -1 keeps the player's own level.
          if(VOLUMES[_id] != -1) {
            VolumeControl _vc = (VolumeControl)players[_id].getControl("VolumeControl");
            _vc.setLevel(VOLUMES[_id]);
          }
        } catch(Exception e) {
        }
        players[_id].start();
      }
    } catch(Exception e) { System.out.println("e play  " + e); }
  }
  public final void stopAll() {
    for(int i = 0;i < players.length;i++) {
      try {
        if(players[i] != null) players[i].stop();
      } catch(Exception e) { }
    }
    System.gc();
  }
  public final void release() {
    stopAll();
    for(int i = 0;i < players.length;i++) {
      try {
        players[i].close();
        players[i] = null;
      } catch(Exception e) { }
    }
  }
}
