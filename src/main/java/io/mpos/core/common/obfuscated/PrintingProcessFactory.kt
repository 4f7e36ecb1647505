/*
 * Abstracts creating a printing process bound to the given listener.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactionprovider.PrintingProcessListener

internal interface PrintingProcessFactory {

    fun createProcess(listener: PrintingProcessListener): PrintingProcessImpl
}
