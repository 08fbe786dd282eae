/*
 * When a preview player reports that it is prepared, it becomes the fragment's player and starts
 * playing.
 */
package app.schedule;

import android.media.MediaPlayer;

public class RingtonePreparedListener implements MediaPlayer.OnPreparedListener {
    public final ProfileFragment fragment;

    public RingtonePreparedListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        fragment.player = mp;
        mp.start();
    }
}
