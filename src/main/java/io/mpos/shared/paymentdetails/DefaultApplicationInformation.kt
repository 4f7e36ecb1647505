/*
 * Holds an EMV application's optional index, name and identifier, derives its payment scheme from
 * the identifier once at construction, and exposes these through ApplicationInformation.
 */
package io.mpos.shared.paymentdetails

import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.provider.CardHelper

/**
 * The application information used when getting a EMV payment details.
 */
data class DefaultApplicationInformation(
    val index: Int?,
    val appName: String?,
    val appId: String?
): ApplicationInformation {

    constructor(
        applicationName: String,
        applicationIdentifier: String
    ): this(index = null,
            appName = applicationName,
            appId = applicationIdentifier
    ) {

    }

    /**
     * Computed at construction from appId: a null id, or an id that maps to zero or to several
     * schemes, gives UNKNOWN; a scheme is used only when exactly one matches.
     */
    private var appScheme: PaymentDetailsScheme = when (appId) {
        null -> PaymentDetailsScheme.UNKNOWN
        else -> CardHelper.schemesForAid(appId).let {
            when (it.size) {
                1 -> it[0]
                else -> PaymentDetailsScheme.UNKNOWN
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun getApplicationIdentifier(): String? {
        return appId
    }

    /**
     * {@inheritDoc}
     */
    override fun getApplicationName(): String? {
        return appName
    }

    /**
     * {@inheritDoc}
     */
    override fun getApplicationScheme(): PaymentDetailsScheme {
        return appScheme
    }
}
