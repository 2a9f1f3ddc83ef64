package com.ixmenex.common.scanner;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.ixmenex.common.app.AbstApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Scanner feedback sounds played as tones (no sound files). A volume of 0 (VIBE) vibrates instead.
 */
public class SoundHelper {
    public enum Type {
        SUCCESS(ToneGenerator.TONE_PROP_ACK, 150),
        FAIL(ToneGenerator.TONE_PROP_NACK, 400),
        BEEP_BARCODE(ToneGenerator.TONE_PROP_BEEP, 100),
        BEEP_RFID(ToneGenerator.TONE_PROP_BEEP2, 60),
        TAG_FOUND(ToneGenerator.TONE_CDMA_PIP, 120);

        final int tone;
        final int durationMs;

        Type(int tone, int durationMs) {
            this.tone = tone;
            this.durationMs = durationMs;
        }
    }

    // One generator per volume step (0~100); a ToneGenerator keeps its volume for life.
    private static final Map<Integer, ToneGenerator> mTones = new HashMap<>();

    public static void Init(Context context) {
        getTone(100);
    }

    private static synchronized ToneGenerator getTone(int volume) {
        ToneGenerator tg = mTones.get(volume);
        if (tg == null) {
            try {
                tg = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
                mTones.put(volume, tg);
            } catch (RuntimeException e) {
                // 오디오 장치를 사용할 수 없는 경우 소리 없이 진행
                e.printStackTrace();
            }
        }
        return tg;
    }

    /**
     * @param volume 0.0 ~ 1.0
     */
    public static void Play(Type type, float volume) {
        if (volume <= 0f) {
            AbstApp.vibrate(type.durationMs);
            return;
        }
        ToneGenerator tg = getTone(Math.round(Math.min(volume, 1f) * 100));
        if (tg != null) tg.startTone(type.tone, type.durationMs);
    }
}
