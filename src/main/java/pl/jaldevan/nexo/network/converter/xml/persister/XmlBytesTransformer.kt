/*
 * Lets the Simple XML framework turn Bytes values into element text and back, encoding and
 * decoding the raw bytes as UTF-8.
 */
package pl.jaldevan.nexo.network.converter.xml.persister

import org.simpleframework.xml.transform.Transform
import pl.jaldevan.nexo.platformtypes.Bytes

internal class XmlBytesTransformer : Transform<Bytes> {

    override fun read(value: String): Bytes {
        return Bytes(value.toByteArray(Charsets.UTF_8))
    }

    override fun write(value: Bytes): String {
        return String(value.value, Charsets.UTF_8)
    }
}
