/*
 * Stand-in for the Baidu TTS SDK, which no package registry serves. Written for this app from
 * the members TtsSettingActivity calls; it synthesizes no speech.
 */
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
