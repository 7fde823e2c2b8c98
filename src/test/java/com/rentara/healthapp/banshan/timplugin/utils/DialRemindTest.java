/*
 * Robolectric tests of DialRemind. The first checks that start vibrates in a repeating pattern and
 * loops the default ringtone on the ring stream until stop, and still vibrates when the ringtone
 * fails to load. The second checks the one-step ring volume changes, and that speaker on and off
 * set the audio mode and the voice-call volume. A real Activity supplies the system services, and
 * ShadowMediaPlayer's create listener captures each player DialRemind makes.
 */
package com.rentara.healthapp.banshan.timplugin.utils;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialRemindTest {
    /**
     * JUnit creates a new test instance per test method, so each test gets a fresh Activity and
     * service state.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Filled in creation order: index 0 is the first start's player, index 1 the second's.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void ringsAndVibratesUntilStopped() {
        DataSource ring = DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // ShadowMediaPlayer cannot prepare a source without registered media info; this gives a
        // 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(ring, new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        DialRemind.start(activity);
        assertArrayEquals(new long[]{1000, 1000, 2000, 1000}, vibrator().getPattern());
        // Repeat index 0 loops the whole pattern, so vibration continues until it is cancelled.
        assertEquals(0, vibrator().getRepeat());
        assertTrue(vibrator().isVibrating());
        MediaPlayer p = players.get(0);
        assertTrue(p.isPlaying());
        assertTrue(p.isLooping());
        assertEquals(STREAM_RING, shadowOf(p).getTheAudioStreamType());
        DialRemind.stop();
        assertFalse(vibrator().isVibrating());
        // END is the state after release, so stop frees the player as well as stopping it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());

        // setDataSource on this source now throws, so the second player is created but never
        // plays, while vibration still starts.
        ShadowMediaPlayer.addException(ring, new IOException("no ringtone"));
        DialRemind.start(activity);
        assertTrue(vibrator().isVibrating());
        assertFalse(players.get(1).isPlaying());
        DialRemind.stop();
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void volumeAndSpeaker() {
        // Starting at 5 leaves room to step both down and up within range.
        audio.setStreamVolume(STREAM_RING, 5, 0);
        DialRemind.volumeDown(activity);
        assertEquals(4, audio.getStreamVolume(STREAM_RING));
        DialRemind.volumeUp(activity);
        DialRemind.volumeUp(activity);
        // 5 down to 4, then two steps up to 6.
        assertEquals(6, audio.getStreamVolume(STREAM_RING));

        DialRemind.setSpeakerOpen(activity);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(MODE_IN_CALL, audio.getMode());
        int max = audio.getStreamMaxVolume(STREAM_VOICE_CALL);
        // Opening the speaker also raises the voice-call stream to its maximum.
        assertEquals(max, audio.getStreamVolume(STREAM_VOICE_CALL));
        audio.setStreamVolume(STREAM_VOICE_CALL, 2, 0);
        DialRemind.setSpeakerClose(activity);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(MODE_IN_COMMUNICATION, audio.getMode());
        // The volume of 2 set before closing remains, so closing does not restore the voice-call
        // volume.
        assertEquals(2, audio.getStreamVolume(STREAM_VOICE_CALL));
    }
}
