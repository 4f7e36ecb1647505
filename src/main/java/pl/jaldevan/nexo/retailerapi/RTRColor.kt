package pl.jaldevan.nexo.retailerapi

/**
 * Colour of a text line.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRColor(val value: String) {
    WHITE("White"),
    BLACK("Black"),
    RED("Red"),
    GREEN("Green"),
    BLUE("Blue"),
    YELLOW("Yellow"),
    MAGENTA("Magenta"),
    CYAN("Cyan");
}
