/*
 * Magstripe service code variant that treats goods and services as allowed whenever the
 * transaction clears through the institute matched in isInstituteBarclaycardHiso, and otherwise
 * defers to DefaultMagstripeServiceCode.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.MagstripeInformation

class MaestroAndMasterCardMagstripeServiceCode(serviceCode: String, private val magstripeInformation: MagstripeInformation)
    : DefaultMagstripeServiceCode(serviceCode) {

    /**
     * A getter, so it is recomputed from magstripeInformation on every read rather than fixed at
     * construction.
     */
    private val isClearingInstituteBarclaycardHiso: Boolean
        get() = isInstituteBarclaycardHiso(magstripeInformation)

    /**
     * A null anywhere along transaction, clearingDetails or institute yields null, which fails the
     * equality check, so the override falls back to the inherited rule.
     */
    private fun isInstituteBarclaycardHiso(magstripeInformation: MagstripeInformation): Boolean {
        val institute = magstripeInformation.transaction?.clearingDetails?.institute

        return "BARCLAYCARD_HISO" == institute
    }

    override fun serviceCodeIndicatesGoodsAndServicesAllowed(): Boolean {
        return isClearingInstituteBarclaycardHiso || super.serviceCodeIndicatesGoodsAndServicesAllowed()
    }

    override fun toString(): String {
        return "MaestroAndMasterCardMagstripeServiceCode{" +
                "isClearingInstituteBarclaycardHiso=" + isClearingInstituteBarclaycardHiso +
                ", super=" + super.toString() +
                '}'.toString()
    }
}
