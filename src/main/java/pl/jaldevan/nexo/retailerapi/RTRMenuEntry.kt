/*
 * One menu line shown to the user, held as a required TextLine attribute with an optional
 * MenuEntryTag attribute that defaults to null, so an entry without the tag still parses in XML
 * and JSON.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "MenuEntry")
data class RTRMenuEntry(
    @field:SerializedName("TextLine")
    @field:Attribute(name = "TextLine", required = true)
    @param:Attribute(name = "TextLine", required = true)
    val textLine: String,

    @field:SerializedName("MenuEntryTag")
    @field:Attribute(name = "MenuEntryTag", required = false)
    @param:Attribute(name = "MenuEntryTag", required = false)
    val menuEntryTag: RTRMenuEntryTag? = null
)
