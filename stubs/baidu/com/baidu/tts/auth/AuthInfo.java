/*
 * Stand-in for the Baidu TTS SDK, which no package registry serves. Written for this app from
 * the members TtsSettingActivity calls; it synthesizes no speech.
 */
package com.baidu.tts.auth;

/**
 * The answer of SpeechSynthesizer.auth.
 */
public class AuthInfo {

    private final boolean success;

    public AuthInfo(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
