package pl.jaldevan.nexo.retailerapi

/**
 * Unit of measure of a sale item quantity.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRUnitOfMeasure(val value: String) {
    /**
     * Spellings vary between entries ("Meter", "Centimetre"). Each one is the wire string, so none
     * may be normalised.
     */
    CASE("Case"),
    FOOT("Foot"),
    UKGALLON("UKGallon"),
    USGALLON("USGallon"),
    GRAM("Gram"),
    INCH("Inch"),
    KILOGRAM("Kilogram"),
    POUND("Pound"),
    METER("Meter"),
    CENTIMETRE("Centimetre"),
    LITRE("Litre"),
    CENTILITRE("Centilitre"),
    OUNCE("Ounce"),
    QUART("Quart"),
    PINT("Pint"),
    MILE("Mile"),
    KILOMETRE("Kilometre"),
    YARD("Yard"),
    OTHER("Other");
}
