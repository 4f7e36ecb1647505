/*
 * Puts Android TextToSpeech behind TextToSpeechProxy. The engine's asynchronous init callback
 * records whether it is ready. An app-killed callback that holds only a weak reference stops
 * speech without keeping the proxy alive.
 */
package io.mpos.android.core.obfuscated

import android.content.Context
import android.speech.tts.TextToSpeech
import io.mpos.platform.MposCleanUp
import io.mpos.platform.TextToSpeechProxy
import java.lang.ref.WeakReference

class AndroidTextToSpeechProxy(context: Context) : TextToSpeechProxy {

    private val tts = TextToSpeech(context) { onInitStatus(it) }
    /**
     * Stays false until the engine's init callback reports SUCCESS; any other status keeps it
     * false.
     */
    var ready = false

    init {
        MposCleanUp.addAndroidAppKilledCallback(WeakAppKilledCallback(this))
    }

    private class WeakAppKilledCallback(instance: AndroidTextToSpeechProxy) : MposCleanUp.AppKilledCallback {
        private val ref = WeakReference(instance)

        override fun onAppKilled() {
            ref.get()?.tts?.stop()

        }
    }

    private fun onInitStatus(status: Int) {
        ready = status == TextToSpeech.SUCCESS
    }

    override fun interrupt() {
        tts.stop()
    }

    override fun isTssEnginePresent(): Boolean {
        return ready
    }

    override fun speak(words: String) {
        // Log text is built but not emitted
        "Speak(\"$words\")"
        // QUEUE_ADD adds this text after speech already queued instead of flushing it.
        tts.speak(words, TextToSpeech.QUEUE_ADD, null, null)
    }
}
