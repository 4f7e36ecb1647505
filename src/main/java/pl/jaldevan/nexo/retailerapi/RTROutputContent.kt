package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import pl.jaldevan.nexo.platformtypes.Bytes

/**
 * Container of information about messages to be displayed.
 *
 * @property predefinedContent Output a predefined content, on the Cashier- and/or Customer Display.
 * @property outputText Output the specified text string at the specified location on the specified display.
 * @property outputXhtml Output text on the Customer- or Cashier Display.
 * @property menuEntry Specify the item to be offered in a menu, together with the associated codes.
 * @property outputBarcode Output the specified barcode at the specified location on the specified display.
 * @property outputFormat Identifies the format of the information in OutputContent.
 */
@Root(name = "OutputContent")
data class RTROutputContent(
    @SerializedName("PredefinedContent")
    @field:ElementList(entry = "PredefinedContent", inline = true, required = false)
    @param:ElementList(entry = "PredefinedContent", inline = true, required = false)
    val predefinedContent: List<RTRPredefinedContent>? = null,
    @SerializedName("OutputText")
    @field:ElementList(entry = "OutputText", inline = true, required = false)
    @param:ElementList(entry = "OutputText", inline = true, required = false)
    val outputText: List<RTROutputText>? = null,
    @SerializedName("OutputXHTML")
    @field:ElementList(entry = "OutputXHTML", inline = true, required = false)
    @param:ElementList(entry = "OutputXHTML", inline = true, required = false)
    val outputXhtml: List<Bytes>? = null,
    @SerializedName("MenuEntry")
    @field:ElementList(entry = "MenuEntry", inline = true, required = false)
    @param:ElementList(entry = "MenuEntry", inline = true, required = false)
    val menuEntry: List<RTRMenuEntry>? = null,
    @SerializedName("OutputBarcode")
    @field:ElementList(entry = "OutputBarcode", inline = true, required = false)
    @param:ElementList(entry = "OutputBarcode", inline = true, required = false)
    val outputBarcode: List<RTROutputBarcode>? = null,
    @SerializedName("OutputFormat")
    @field:Attribute(name = "OutputFormat", required = false)
    @param:Attribute(name = "OutputFormat", required = false)
    val outputFormat: RTROutputFormat? = null
)
