/*
 * Carries display text lines, a footer and an HTML type; the Builder takes an array and defaults
 * the footer to empty.
 */
package io.mpos.shared.accessories.modules

data class DisplayHtmlData(private val textInternal: List<String>?, val footerText: String, val htmlType: DisplayHtmlDataType) {

    /**
     * Derived from the list rather than declared in the constructor, so equals and hashCode ignore
     * this array.
     */
    val text: Array<String>? = textInternal?.toTypedArray()

    class Builder(private val text: Array<String>?, private val typeHtml: DisplayHtmlDataType) {
        private var footerText = ""

        fun setFooterText(footerText: String) = apply {
            this.footerText = footerText
        }

        fun build() : DisplayHtmlData {
            return DisplayHtmlData(text?.toList(), footerText, typeHtml)
        }

    }
}
