/*
 * Names a file and holds its optional payload and optional MD5, null by default.
 */
package io.mpos.shared.accessories.modules

import io.mpos.shared.util.MultiBuffer

data class AccessoryFile @JvmOverloads constructor(
        var filename: String,
        var payload: MultiBuffer?,
        var mD5: String? = null)
