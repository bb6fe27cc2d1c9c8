/*
 * Stand-in for the Baidu TTS SDK, which no package registry serves. Written for this app from
 * the members TtsSettingActivity calls; it synthesizes no speech.
 */
package com.baidu.tts.client;

public class SpeechError {

    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
