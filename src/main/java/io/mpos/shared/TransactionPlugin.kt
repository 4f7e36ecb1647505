/*
 * Holds weak references to process trackers and accessory modules in synchronized lists, so
 * listing them does not keep them alive. Readers must skip references whose get() returns null,
 * and iterating the lists still needs synchronizing on them.
 */
package io.mpos.shared

import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.AccessoryModule

import java.lang.ref.WeakReference
import java.util.Collections

class TransactionPlugin {

    @JvmField
    val transactionTrackers: MutableList<WeakReference<ProcessTracker>> = Collections.synchronizedList(mutableListOf<WeakReference<ProcessTracker>>())
    @JvmField
    val transactionAccessoryModules: MutableList<WeakReference<AccessoryModule>> = Collections.synchronizedList(mutableListOf<WeakReference<AccessoryModule>>())

}
