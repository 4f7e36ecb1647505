/*
 * Holds a merchant secret whose string form shows only its length.
 */
package io.mpos.cache

data class CacheableMerchantSecret(val value:String){
    override fun toString(): String = "merchantSecret ${value.length} characters"
}
