/*
 * Stand-in for the Baidu TTS SDK, which no package registry serves. Written for this app from
 * the members TtsSettingActivity calls; it synthesizes no speech.
 */
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the settings it is given. auth is the licence check: without the vendor's licence service
 * it never succeeds, so initTts only reports that error to the listener.
 */
public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "speaker";

    public static final int ERROR_NOT_AUTHORIZED = -1;

    private static SpeechSynthesizer instance;

    private Context context;
    private SpeechSynthesizerListener listener;
    private String apiKey;
    private String secretKey;
    private String appId;
    private final Map<String, String> params = new HashMap<>();
    private boolean authorized;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * The licence check. No licence can be had here, so it always answers not successful.
     */
    public AuthInfo auth(TtsMode mode) {
        authorized = false;
        return new AuthInfo(authorized);
    }

    public void initTts(TtsMode mode) {
        if (!authorized && listener != null) {
            listener.onError("", new SpeechError(ERROR_NOT_AUTHORIZED, "not authorized"));
        }
    }

    public void stop() {
    }

    public void release() {
        listener = null;
        context = null;
        params.clear();
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
    }
}
