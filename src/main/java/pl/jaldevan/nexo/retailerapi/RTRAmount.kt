package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import java.math.BigDecimal

/**
 * Kwota podawana jako [amountValue] w podstawowym systemowym [currency] z niezbędną dokładnością.
 * Dokładność kwoty ([amountValue]) to ilość cyfr po przecinku. Domyślnie dwie
 * jeśli inna ilość, [amountValue] powinna zawierać dokładną wartość taką jak: 102.3 dla dokładności 1 lub 1.123 dla dokładności 3
 *
 * @property currency Kod waluty zdefiniowany przez ISO_4217
 * @property amountValue Kwota transakcji
 */
data class RTRAmount(
        @field:Attribute(name = "Currency")
        @Attribute(name = "Currency")
        @SerializedName("Currency")
        val currency: String,

        @field:Attribute(name = "AmountValue")
        @Attribute(name = "AmountValue")
        @SerializedName("AmountValue")
        val amountValue: BigDecimal
)
