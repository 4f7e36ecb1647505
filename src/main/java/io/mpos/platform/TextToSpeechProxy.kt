package io.mpos.platform

public interface TextToSpeechProxy {

    /**
     * Checks if a TTS engine is present.
     */
    public fun isTssEnginePresent(): Boolean

    public fun speak(words: String)

    public fun interrupt()
}
