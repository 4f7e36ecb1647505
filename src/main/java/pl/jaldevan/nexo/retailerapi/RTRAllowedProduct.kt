package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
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

        @ElementList(entry = "ProductLabel", inline = true, required = false)
        @SerializedName("ProductLabel")
        val productLabel: String? = null,

        @ElementList(entry = "AdditionalProductInfo", inline = true, required = false)
        @SerializedName("AdditionalProductInfo")
        val additionalProductInfo: String? = null,

        @Attribute(name = "ProductCode", required = false)
        @SerializedName("ProductCode")
        val productCode: String? = null,

        @Attribute(name = "EanUpc", required = false)
        @SerializedName("EanUpc")
        val eanUpc: String? = null
)
