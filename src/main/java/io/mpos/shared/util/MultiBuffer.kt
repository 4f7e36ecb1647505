/*
 * Holds a byte payload split across equally sized chunks, where size is the logical length and the
 * last chunk may be only partly filled. The constructor checks the chunk sizes, copyOfRange joins
 * a range across chunk boundaries, digest hashes only the filled bytes, and Jackson builds
 * instances through MultiBufferDeserializer.
 */
package io.mpos.shared.util

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.security.MessageDigest

@JsonDeserialize(using = MultiBufferDeserializer::class)
class MultiBuffer(private val buffers: List<ByteArray>, val size: Int) {
    companion object {
        @JvmStatic
        fun wrap(bytes: ByteArray): MultiBuffer {
            return MultiBuffer(listOf(bytes), bytes.size)
        }
    }

    /**
     * The first chunk fixes the chunk size; with no chunks only a size of zero is accepted.
     */
    private val bufferSize = if (buffers.isNotEmpty()) buffers[0].size else {
        require(size == 0) { "buffers are empty, the size must be zero" }
        0
    }

    init {
        require(buffers.all { it.size == bufferSize }) { "All of the buffers should have the same size" }
    }

    fun copyOfRange(
        offset: Int = 0,
        to: Int = size
    ): ByteArray {
        require(to <= size)
        return if (size == 0) {
            byteArrayOf()
        } else {
            val bufferLen = to - offset
            val bufferRet = ByteArray(bufferLen)
            var offsetIn: Int
            var offsetOut = 0
            var length: Int
            // Example with chunk size 4, offset 5 and to 10: start in chunk 1 at index 1, copy 3
            // bytes, then copy 2 bytes from chunk 2.
            var bufIndex = offset / bufferSize
            offsetIn = offset % bufferSize
            do {
                val buf = buffers[bufIndex]
                length = (bufferLen - offsetOut).coerceAtMost(bufferSize - offsetIn)
                buf.copyInto(
                    bufferRet,
                    offsetOut,
                    offsetIn,
                    offsetIn + length
                )
                offsetOut += length
                // Every chunk after the first is read from its start.
                offsetIn = 0
                bufIndex++
            } while (offsetOut < bufferLen)
            bufferRet
        }
    }

    fun digest(digest: MessageDigest): ByteArray {
        buffers.forEachIndexed { index, buffer ->
            // The last buffer may be only partially filled
            val segmentSize = if (index < buffers.size - 1) buffer.size
            else size - (buffers.size - 1) * bufferSize
            digest.update(buffer, 0, segmentSize)
        }
        return digest.digest()
    }

    fun toByteArray(): ByteArray = copyOfRange()

}
