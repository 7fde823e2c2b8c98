/*
 * Plays the default ringtone on the ring stream and vibrates in a repeating pattern for an
 * incoming call, and also steps the ring volume and switches the speakerphone for a call. The
 * vibrator and media player sit in static fields shared by start and stop. A start should be
 * paired with a stop, which cancels, releases and nulls both fields so that the next start builds
 * fresh ones.
 */
package com.rentara.healthapp.banshan.timplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class DialRemind {

    private static MediaPlayer mMediaPlayer;
    private static Vibrator vibrator;

    /**
     * 开始来电震动和铃声
     *
     * @param activity
     */
    public static void start(Activity activity) {
        if (vibrator == null)
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // With a repeat index of 0, the first value is the delay before vibrating and the rest
        // alternate on and off: wait 1 s, vibrate 1 s, pause 2 s, vibrate 1 s, then loop from the
        // start until cancel.
        long[] pattern = {1000, 1000, 2000, 1000};
        vibrator.vibrate(pattern, 0);

        try {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // A new player is built only after stop has cleared the old one, since a released
            // player cannot be reused.
            if (mMediaPlayer == null)
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(activity, ringtoneUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setLooping(true);
            // prepare is synchronous and must come before start; if any step fails, the error is
            // printed and the vibration keeps running on its own.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止震动
     */
    public static void stop() {
        if (vibrator != null) {
            vibrator.cancel();
            // Nulling the field makes the next start fetch the vibrator service again.
            vibrator = null;
        }
        if (mMediaPlayer != null) {
            // stop is called only while playing, but release runs either way so the player's
            // resources are always freed.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 音量减小
     *
     * @param activity
     */
    public static void volumeDown(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Moves the ring stream down one step, and FLAG_SHOW_UI shows the system volume panel;
        // volumeUp does the same upward.
        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 音量增大
     *
     * @param activity
     */
    public static void volumeUp(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 打开扬声器
     */
    public static void setSpeakerOpen(Activity activity) {
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // The mode is reset to normal first; if the speaker is already on, only that reset
            // happens and the volume is left alone.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                // Turning the speaker on also sets the voice-call stream to its maximum, with flag
                // 0 so no volume panel appears.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *  关闭扬声器
     */
    public static void setSpeakerClose(Activity activity) {
        AudioManager audioManager = null;//音频管理类、可以设置音频的模式、音量等参数
        int curVolume;
        try {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // The current voice-call volume is read before the switch and applied again after the
            // mode change, so the level is carried over.
            curVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);//获取当前音量
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);// 关闭扬声器
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            curVolume, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
