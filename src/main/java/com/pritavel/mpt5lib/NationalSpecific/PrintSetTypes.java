/*
 * Defines the print set ids and four predicates that classify each id by the kind of parameter it
 * takes: none, a time/date, a period, or an id. Checked one by one, the sixteen constants each
 * satisfy exactly one predicate, and null satisfies none, since every test is an equality
 * comparison.
 */
package com.pritavel.mpt5lib.NationalSpecific;

public class PrintSetTypes {

    public enum PrintSetIDs_t
    {
        LAST_RECEIPT_PRINTSET,
        RECEIPT_PRINTSET,
        TRANSPORT_REPORT_PRINTSET,
        DAILY_RECORD_PRINTSET,
        DRIVER_CONTROL_PRINTSET,
        WORKSHIFT_PRINTSET,
        WORKSHIFT_STATUS_PRINTSET,
        USER_INVENTORY_PRINTSET,
        INVENTORY_PRINTSET,
        TAXI_TOTALIZERS_PRINTSET,
        VEHICLE_OPERATION_RECORD_PRINTSET,
        TOTAL_FOR_PERIOD_PRINTSET,
        SERVICE_ACTIONS_PRINTSET,
        TAXIMETER_OPTION_PRINTSET,
        PRINTER_OPTION_PRINTSET,
        IDENTIFICATION_PRINTSET
    }

    /**
     * Returns true for the ten ids listed and false for the other six and for null.
     */
    protected boolean b_IsPrintSetWithoutParameter(PrintSetIDs_t SetID)
    {
        boolean b_parameterEnable = false;
        if (SetID == PrintSetIDs_t.LAST_RECEIPT_PRINTSET || SetID == PrintSetIDs_t.DAILY_RECORD_PRINTSET ||
                SetID == PrintSetIDs_t.DRIVER_CONTROL_PRINTSET || SetID == PrintSetIDs_t.WORKSHIFT_STATUS_PRINTSET ||
                SetID == PrintSetIDs_t.USER_INVENTORY_PRINTSET || SetID == PrintSetIDs_t.INVENTORY_PRINTSET || SetID == PrintSetIDs_t.TAXI_TOTALIZERS_PRINTSET ||
                SetID == PrintSetIDs_t.TAXIMETER_OPTION_PRINTSET || SetID == PrintSetIDs_t.PRINTER_OPTION_PRINTSET ||
                SetID == PrintSetIDs_t.IDENTIFICATION_PRINTSET)
            b_parameterEnable = true;
        return b_parameterEnable;
    }

    /**
     * Only VEHICLE_OPERATION_RECORD_PRINTSET takes a time/date parameter.
     */
    protected boolean b_IsPrintSetWithTimeDateParameter(PrintSetIDs_t SetID)
    {
        boolean b_parameterEnable = false;
        if (SetID == PrintSetIDs_t.VEHICLE_OPERATION_RECORD_PRINTSET)
            b_parameterEnable = true;
        return b_parameterEnable;
    }

    /**
     * True for the two period-based sets, TOTAL_FOR_PERIOD_PRINTSET and TRANSPORT_REPORT_PRINTSET.
     */
    protected boolean b_IsPrintSetWithPeriodParameter(PrintSetIDs_t SetID) {
        boolean b_parameterEnable = false;
        if (SetID == PrintSetIDs_t.TOTAL_FOR_PERIOD_PRINTSET
                || SetID == PrintSetIDs_t.TRANSPORT_REPORT_PRINTSET)
            b_parameterEnable = true;
        return b_parameterEnable;
    }

    /**
     * True for the receipt, service-action and work-shift sets, the three that are selected by an
     * id.
     */
    protected boolean b_IsPrintSetWithIDParameter(PrintSetIDs_t SetID) {
        boolean b_parameterEnable = false;
        if (SetID == PrintSetIDs_t.RECEIPT_PRINTSET
                || SetID == PrintSetIDs_t.SERVICE_ACTIONS_PRINTSET
                || SetID == PrintSetIDs_t.WORKSHIFT_PRINTSET)
            b_parameterEnable = true;
        return b_parameterEnable;
    }

}
