/*
 * Connects LocalDateTimeConverter to the Simple XML framework so LocalDateTime fields are read
 * from and written to text; all parsing and formatting rules live in that converter.
 */
package pl.jaldevan.nexo.network.converter.xml.persister

import org.simpleframework.xml.transform.Transform
import org.threeten.bp.LocalDateTime
import pl.jaldevan.nexo.platformtypes.LocalDateTimeConverter

internal class XmlCustomDateFormatTransformer : Transform<LocalDateTime> {

    override fun read(value: String): LocalDateTime {
        return LocalDateTimeConverter.read(value)
    }

    override fun write(value: LocalDateTime): String {
        return LocalDateTimeConverter.write(value)
    }
}
