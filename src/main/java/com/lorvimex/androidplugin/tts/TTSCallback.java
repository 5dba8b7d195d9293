package com.lorvimex.androidplugin.tts;

/**
 * The speech engine's events, told to the game, which hands in a proxy of it.
 */
public interface TTSCallback {
    void onInit(int status);

    void onStart(String utteranceId);

    void onDone(String utteranceId);

    void onError(String utteranceId);

    void onQueueProcessingCompleted();
}
