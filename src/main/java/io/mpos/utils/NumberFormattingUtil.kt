package io.mpos.utils

import java.math.BigDecimal

/**
 * For example, 1.500 becomes 1.5, and 100 comes back as 100 rather than 1E+2.
 */
fun BigDecimal.trimTailingZeros(): BigDecimal =
   BigDecimal(this.stripTrailingZeros().toPlainString()) //Rebuilds from the plain string so the result never has a negative scale
