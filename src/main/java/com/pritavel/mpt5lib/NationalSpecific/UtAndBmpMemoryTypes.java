package com.pritavel.mpt5lib.NationalSpecific;

/**
 * The user-task and bitmap memories of the taximeter.
 */
public class UtAndBmpMemoryTypes {

    /**
     * The declaration order fixes ordinal(), so reordering changes any value derived from it.
     */
    public enum BmpUtMemoryIDs {
        UT_AND_BMP_1,
        UT_AND_BMP_2,
        UT_AND_BMP_COMMERCIAL_AREA_SERVICE,
        USER_EXTERNAL_PRINTOUT,
        UT_AND_BMP_COMMERCIAL_AREA_API
    }
}
