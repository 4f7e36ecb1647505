package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

/**
 * Output text on the Customer- or Cashier Display.
 *
 * @property text The text to be displayed.
 * @property characterSet Character set to use, if different from default character set
 * @property font Font to use, if other than default font.
 * @property startRow Row in display where text is inserted.
 * @property startColumn Column where text is inserted.
 * @property color Color of text.
 * @property characterWidth Width of characters to be displayed.
 * @property characterHeight Height of characters to be displayed.
 * @property characterStyle Style of characters to be displayed.
 * @property alignment Text alignment in the defined area of the display.
 * @property endOfLineFlag End of line flag.
 */
@Root(name = "OutputText")
data class RTROutputText(
    @SerializedName("Text")
    @field:Text(required = false)
    @param:Text(required = false)
    val text: String? = null,
    @SerializedName("CharacterSet")
    @field:Attribute(name = "CharacterSet", required = false)
    @param:Attribute(name = "CharacterSet", required = false)
    val characterSet: Int? = null,
    @SerializedName("Font")
    @field:Attribute(name = "Font", required = false)
    @param:Attribute(name = "Font", required = false)
    val font: String? = null,
    @SerializedName("StartRow")
    @field:Attribute(name = "StartRow", required = false)
    @param:Attribute(name = "StartRow", required = false)
    val startRow: Int? = null,
    @SerializedName("StartColumn")
    @field:Attribute(name = "StartColumn", required = false)
    @param:Attribute(name = "StartColumn", required = false)
    val startColumn: Int? = null,
    @SerializedName("Color")
    @field:Attribute(name = "Color", required = false)
    @param:Attribute(name = "Color", required = false)
    val color: RTRColor? = null,
    @SerializedName("CharacterWidth")
    @field:Attribute(name = "CharacterWidth", required = false)
    @param:Attribute(name = "CharacterWidth", required = false)
    val characterWidth: RTRCharacterWidth? = null,
    @SerializedName("CharacterHeight")
    @field:Attribute(name = "CharacterHeight", required = false)
    @param:Attribute(name = "CharacterHeight", required = false)
    val characterHeight: RTRCharacterHeight? = null,
    @SerializedName("CharacterStyle")
    @field:Attribute(name = "CharacterStyle", required = false)
    @param:Attribute(name = "CharacterStyle", required = false)
    val characterStyle: RTRCharacterStyle? = null,
    @SerializedName("Alignment")
    @field:Attribute(name = "Alignment", required = false)
    @param:Attribute(name = "Alignment", required = false)
    val alignment: RTRAlignment? = null,
    @SerializedName("EndOfLineFlag")
    @field:Attribute(name = "EndOfLineFlag", required = false)
    @param:Attribute(name = "EndOfLineFlag", required = false)
    val endOfLineFlag: Boolean? = null
)
