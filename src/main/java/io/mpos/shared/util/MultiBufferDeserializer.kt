/*
 * Lets Jackson decode a binary JSON value into a MultiBuffer. The parser writes the decoded bytes
 * into a private OutputStream that grows a list of fixed-size chunks. The number of chunks and the
 * write position give the logical size.
 */
package io.mpos.shared.util

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import java.io.OutputStream

class MultiBufferDeserializer(
    private val singleBufferSize: Int = DEFAULT_BUFFER_SIZE
) : JsonDeserializer<MultiBuffer>() {

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 8 * 4096
    }

    override fun deserialize(parser: JsonParser, ctxt: DeserializationContext): MultiBuffer {
        MultiBufferOutputStream(singleBufferSize).let {
            parser.readBinaryValue(it)
            return it.toMultiBuffer()
        }
    }

    private class MultiBufferOutputStream(
        private val singleBufferSize: Int
    ) : OutputStream() {
        private var currentBufferOffset = 0
        private val buffers = mutableListOf(ByteArray(singleBufferSize))

        fun toMultiBuffer(): MultiBuffer {
            // Example with chunk size 4 and 9 bytes written: three chunks and offset 1, so the
            // size is 2*4+1 = 9.
            return MultiBuffer(buffers, (buffers.size - 1) * singleBufferSize + currentBufferOffset)
        }

        override fun write(b: Int) {
            // A new chunk is added only when the current one is full, so all chunks have the equal
            // length that MultiBuffer requires.
            val currentBuffer = if (currentBufferOffset < singleBufferSize) {
                buffers.last()
            } else {
                currentBufferOffset = 0
                ByteArray(singleBufferSize).also(buffers::add)
            }
            currentBuffer[currentBufferOffset] = b.toByte()
            currentBufferOffset += 1
        }
    }
}
