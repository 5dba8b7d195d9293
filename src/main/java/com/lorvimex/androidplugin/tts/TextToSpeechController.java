/*
 * Wraps one TextToSpeech engine created with the fragment, forwarding its init, utterance progress
 * and queue-completed events to whichever TTSCallback the game set, and dropping each event while
 * none is set. The speech setters, speak and Shutdown need onCreate to have run first, since only
 * it sets the engine field. Being a fragment lets the voice-data check return its result to this
 * class's onActivityResult.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Owns the speech engine and tells its events to the game. A fragment, to start the data check for a result.
 */
public class TextToSpeechController extends Fragment implements TextToSpeech.OnInitListener {
    private static final int CHECK_TTS_DATA = 1;

    // setLocale's table, listed in the README.
    private static final Locale[] LOCALES = { Locale.US, Locale.UK, Locale.CANADA, Locale.FRANCE,
            Locale.GERMANY, Locale.ITALY, Locale.JAPAN, Locale.KOREA, Locale.CHINA, Locale.TAIWAN };

    private TextToSpeech textToSpeech;
    private TTSCallback ttsCallback;

    /**
     * Held in a final field so unregistering removes the very instance that was registered.
     */
    private final BroadcastReceiver queueCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ttsCallback != null) ttsCallback.onQueueProcessingCompleted();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textToSpeech = new TextToSpeech(getActivity(), this);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (ttsCallback != null) ttsCallback.onStart(utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                if (ttsCallback != null) ttsCallback.onDone(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                if (ttsCallback != null) ttsCallback.onError(utteranceId);
            }
        });
    }

    @Override
    public void onInit(int status) {
        if (ttsCallback != null) ttsCallback.onInit(status);
    }

    public void setTextToSpeechCallbackListener(TTSCallback ttsCallback) {
        this.ttsCallback = ttsCallback;
    }

    public void checkTTSData() {
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // with this request code.
        startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), CHECK_TTS_DATA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than a pass opens the installer; results for other request codes
        // are ignored.
        if (requestCode == CHECK_TTS_DATA && resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
        }
    }

    // The engine's app sends the broadcast.
    public void registerBroadcastEvent() {
        IntentFilter filter = new IntentFilter(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
        // From API 33 the exported flag lets broadcasts from other apps, such as the engine's,
        // reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(queueCompletedReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(queueCompletedReceiver, filter);
        }
    }

    public void unregisterBroadcastEvent() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must follow registerBroadcastEvent.
        getActivity().unregisterReceiver(queueCompletedReceiver);
    }

    public void setLocale(int index) {
        // Out-of-range indexes are ignored and keep the current language: with ten locales, 10 is
        // ignored while 3 picks FRANCE.
        if (index >= 0 && index < LOCALES.length) {
            textToSpeech.setLanguage(LOCALES[index]);
        }
    }

    public void setPitch(float pitch) {
        textToSpeech.setPitch(pitch);
    }

    public void setSpeechRate(float speechRate) {
        textToSpeech.setSpeechRate(speechRate);
    }

    public void speak(String text, String utteranceId) {
        // QUEUE_ADD appends after anything still speaking; the utterance id is what the progress
        // events hand back.
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
    }

    public void Shutdown() {
        // Stopping first drops queued utterances before the engine is released.
        textToSpeech.stop();
        textToSpeech.shutdown();
    }
}
