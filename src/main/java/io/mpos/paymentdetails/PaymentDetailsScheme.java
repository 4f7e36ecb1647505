/*
 * Lists card and wallet payment schemes and groups them with switch-based checks: four family
 * checks (Mastercard, Visa, UnionPay and Discover) and one debit check. Each check returns false
 * for any constant it does not list, including UNKNOWN. The groups can overlap, so a single scheme
 * may belong to a family and also count as debit.
 */
package io.mpos.paymentdetails;

public enum PaymentDetailsScheme {
	UNKNOWN,
	AMERICAN_EXPRESS,
	DINERS,
	DISCOVER,
	JCB,
	MAESTRO,
	MASTERCARD,
	UNION_PAY,
	UNION_PAY_COMMON_DEBIT,
	VISA,
	VISA_ELECTRON,
	VISA_INTERLINK,
	DISCOVER_COMMON_DEBIT,
	MASTERCARD_COMMON_DEBIT,
	VISA_COMMON_DEBIT,
	GH_LINK,
	ALIPAY,
	CYBERSOURCE_TOKEN,
	VALUE_LINK,
    CARTES_BANCAIRES,
    WECHAT_PAY,
    INTERAC;

	public boolean isMastercardFamily() {
		switch (this) {
			case MASTERCARD:
			case MASTERCARD_COMMON_DEBIT:
			case MAESTRO:
				return true;
			default:
				return false;
		}
	}

	public boolean isVisaFamily() {
		switch (this) {
			case VISA:
			case VISA_ELECTRON:
			case VISA_COMMON_DEBIT:
			case VISA_INTERLINK:
				return true;
			default:
				return false;
		}
	}

	public boolean isUnionPayFamily() {
		switch (this) {
			case UNION_PAY_COMMON_DEBIT:
			case UNION_PAY:
				return true;
			default:
				return false;
		}
	}

	/**
	 * DINERS belongs to the Discover family here.
	 */
	public boolean isDiscoverFamily() {
		switch (this) {
			case DISCOVER_COMMON_DEBIT:
			case DISCOVER:
			case DINERS:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Debit cuts across families: it covers the four common-debit variants plus INTERAC,
	 * VISA_ELECTRON, VISA_INTERLINK and MAESTRO, so MAESTRO is both Mastercard-family and debit.
	 */
	public boolean isDebit() {
		switch(this) {
			case MASTERCARD_COMMON_DEBIT:
			case VISA_COMMON_DEBIT:
			case DISCOVER_COMMON_DEBIT:
			case UNION_PAY_COMMON_DEBIT:
            case INTERAC:
			case VISA_ELECTRON:
			case VISA_INTERLINK:
			case MAESTRO:
				return true;
		}

		return false;
	}
}
