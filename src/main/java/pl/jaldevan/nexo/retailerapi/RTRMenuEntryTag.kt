package pl.jaldevan.nexo.retailerapi

/**
 * Kind of an entry of a menu shown on a POI.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRMenuEntryTag(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    SELECTABLE("Selectable"),
    NONSELECTABLE("NonSelectable"),
    SUBMENU("SubMenu"),
    NONSELECTABLESUBMENU("NonSelectableSubMenu");
}
