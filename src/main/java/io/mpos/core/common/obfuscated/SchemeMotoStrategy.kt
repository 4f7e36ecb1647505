/*
 * Maps a PAN to CVV and AVS input rules for MOTO entry by looking up its card scheme through
 * CardHelper. Both public methods share strategyForScheme, and each reads one half of the
 * resulting pair. For schemes that are not listed the pair is null, and the decision passes to
 * DefaultMotoStrategy. The AVS lookup passes no MotoType, so only the CVV rule can depend on it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.provider.CardHelper

// Chooses CVV and AVS input behaviour per card scheme, falling back to the default strategy.
internal class SchemeMotoStrategy : MotoStrategy {

    override fun getAvsInputBehaviour(pan: String): MotoInputBehaviour =
        strategyForScheme(null, pan)?.avsBehaviour ?: DefaultMotoStrategy.getAvsInputBehaviour(pan)

    override fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour =
        strategyForScheme(motoType, pan)?.cvvBehaviour ?: DefaultMotoStrategy.getCvvInputBehaviour(motoType, pan)

    private fun strategyForScheme(motoType: MotoType?, pan: String): MotoBehaviourPair? {
        val scheme = CardHelper.schemeForAccountNumber(pan, true)
        return when (scheme) {
            // For Visa, the CVV rule depends on the order type: MAIL_ORDER disables it, and
            // anything else, including null, makes it MANDATORY. AVS is OPTIONAL, and because
            // getAvsInputBehaviour passes null, only that half is read there.
            PaymentDetailsScheme.VISA -> MotoBehaviourPair(
                if (motoType == MotoType.MAIL_ORDER) MotoInputBehaviour.DISABLED else MotoInputBehaviour.MANDATORY,
                MotoInputBehaviour.OPTIONAL)
            PaymentDetailsScheme.DISCOVER, PaymentDetailsScheme.DINERS -> MotoBehaviourPair(
                MotoInputBehaviour.MANDATORY,
                MotoInputBehaviour.DISABLED)
            PaymentDetailsScheme.MASTERCARD -> MotoBehaviourPair(
                MotoInputBehaviour.MANDATORY,
                MotoInputBehaviour.OPTIONAL)
            // Maestro splits on isMaestroUkCard. Both kinds disable AVS, but only UK cards require
            // CVV, while other Maestro cards leave it OPTIONAL.
            PaymentDetailsScheme.MAESTRO -> {
                if (CardHelper.isMaestroUkCard(pan)) {
                    MotoBehaviourPair(MotoInputBehaviour.MANDATORY, MotoInputBehaviour.DISABLED)
                } else {
                    MotoBehaviourPair(MotoInputBehaviour.OPTIONAL, MotoInputBehaviour.DISABLED)
                }
            }
            PaymentDetailsScheme.UNION_PAY -> MotoBehaviourPair(
                MotoInputBehaviour.MANDATORY,
                MotoInputBehaviour.DISABLED)
            // JCB disables both inputs, so neither CVV nor AVS is requested.
            PaymentDetailsScheme.JCB -> MotoBehaviourPair(
                MotoInputBehaviour.DISABLED,
                MotoInputBehaviour.DISABLED)
            else -> null
        }
    }

    /**
     * Holds one scheme's CVV and AVS behaviour. equals, hashCode and toString are written out to
     * compare and print both fields.
     */
    private class MotoBehaviourPair(val cvvBehaviour: MotoInputBehaviour, val avsBehaviour: MotoInputBehaviour) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MotoBehaviourPair) return false

            if (cvvBehaviour != other.cvvBehaviour) return false
            if (avsBehaviour != other.avsBehaviour) return false

            return true
        }

        override fun hashCode(): Int {
            var result = cvvBehaviour.hashCode()
            result = 31 * result + avsBehaviour.hashCode()
            return result
        }

        override fun toString(): String {
            return "Strategy(cvvBehaviour=$cvvBehaviour, avsBehaviour=$avsBehaviour)"
        }
    }
}
