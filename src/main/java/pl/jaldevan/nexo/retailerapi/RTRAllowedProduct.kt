package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Podzbiór produktów ograniczający zakres obsługiwanych produktów.
 *
 * @property productLabel czytelna dla użytkownika nazwa produktu
 * @property additionalProductInfo bliższy opis produktu z nazwą producenta
 * @property productCode kod produktu w klasyfikacji detalicznej
 * @property eanUpc kod produktu w klasyfikacji logistyczno-magazynowej
 */
@Root(name = "AllowedProduct")
data class RTRAllowedProduct(

        @field:Element(name = "ProductLabel", required = false)
        @Element(name = "ProductLabel", required = false)
        @SerializedName("ProductLabel")
        val productLabel: String? = null,

        @field:Element(name = "AdditionalProductInfo", required = false)
        @Element(name = "AdditionalProductInfo", required = false)
        @SerializedName("AdditionalProductInfo")
        val additionalProductInfo: String? = null,

        @field:Attribute(name = "ProductCode", required = false)
        @Attribute(name = "ProductCode", required = false)
        @SerializedName("ProductCode")
        val productCode: String? = null,

        @field:Attribute(name = "EanUpc", required = false)
        @Attribute(name = "EanUpc", required = false)
        @SerializedName("EanUpc")
        val eanUpc: String? = null
)
