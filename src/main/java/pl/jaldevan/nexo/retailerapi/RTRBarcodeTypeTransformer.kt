package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 * Transformation between string type and RTRBarcodeType enum class values
 */
class RTRBarcodeTypeTransformer: Transform<RTRBarcodeType>  {

    /**
     * Null writes as an empty string; a value without a wire text falls back to the enum constant
     * name.
     */
    override fun write(value: RTRBarcodeType?): String {
        return value?.value ?: value?.name ?: ""
    }

    /**
     * Returns null when no constant's value matches, including null input.
     */
    override fun read(value: String?): RTRBarcodeType? {
        return RTRBarcodeType.values().firstOrNull { it.value == value }
    }
}
