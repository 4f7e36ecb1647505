/*
 * Maps ReceiptLineItemKey constants to and from their key strings, and decodes any string that
 * matches no key, including null, as UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization

import io.mpos.transactions.receipts.ReceiptLineItemKey

object ReceiptLineItemKeySerializer : EnumStringSerializer<ReceiptLineItemKey>(ReceiptLineItemKey::class.java) {
            /**
             * Built once on first use; if two constants shared a key, associateBy would keep the
             * last one.
             */
            private val valuesMap: Map<String, ReceiptLineItemKey> by lazy { ReceiptLineItemKey.values().associateBy({ it.key }, { it }) }

            override fun deserialize(enumString: String?): ReceiptLineItemKey {
                return valuesMap.get(enumString) ?: getFallbackValue()
            }

            override fun getFallbackValue(): ReceiptLineItemKey {
                return ReceiptLineItemKey.UNKNOWN
            }

            override fun serialize(enumValue: ReceiptLineItemKey?): String? {
                return enumValue?.key
            }

        }
