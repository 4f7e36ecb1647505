/*
 * Names the currencies the SDK can mark as accepted or rejected by their three-letter ISO 4217
 * codes, used for the amounts of transactions, refunds, incremental authorizations, gift cards and
 * converted DCC amounts.
 */
package io.mpos.transactions;

/**
 * ISO 4217 currency codes which are accepted or rejected by the SDK.
 */
public enum Currency {

    /**
     * Carries no ISO code; as first constant it has ordinal 0, and inserting a constant shifts the
     * ordinals of every one declared after it.
     */
    UNKNOWN,

    AED,

    AFN, ALL,

    AMD,

    ARS,

    AUD,

    AZN,

    BBD, BDT,

    BGN,

    BHD,

    BMD,

    BND,

    BOB,

    BRL,

    BSD,

    BWP,

    BZD,

    CAD,

    CHF,

    CLP,

    CNY,

    COP,

    CRC,

    CZK,

    DKK,

    DOP,

    DZD,

    EGP,

    EUR,

    GBP,

    GHS,

    GTQ,

    HKD,

    HNL,

    HRK,

    HUF,

    IDR,

    ILS,

    INR,

    JPY,

    JMD,

    JOD,

    KES,

    KRW, KWD,

    KYD,

    KZT,

    LBP,

    LKR,

    LRD,

    MAD,

    MOP,

    MUR,

    MXN,

    MYR,

    NGN,

    NOK,

    NZD,

    OMR,

    PAB,

    PEN,

    PHP,

    PKR,

    PLN,

    QAR,

    RON,

    RSD,

    RUB,

    SAR,

    SCR,

    SEK,

    SGD,

    THB,

    TND,

    TRY,

    TTD,

    TWD,

    UAH,

    USD,

    VND,

    XCD,

    YER,

    ZAR;

}
