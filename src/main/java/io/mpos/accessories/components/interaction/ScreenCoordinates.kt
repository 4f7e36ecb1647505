/*
 * Screen rectangle given by position and size, validated on construction.
 */
package io.mpos.accessories.components.interaction

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException

data class ScreenCoordinates(val x: Int, val y: Int, val width: Int, val height: Int)  {
    /**
     * Width and height must be at least 1, and x and y at least 0. For example, (0, 0, 1, 1)
     * passes, while (0, 0, 0, 10) throws PARAMETER_INVALID. Checks run in order, so a width error
     * is reported before the others.
     */
    init {
        if (width <= 0) throw MposRuntimeException(
            ErrorType.PARAMETER_INVALID,
            "Width($width) has to be greater than 0"
        )
        if (height <= 0) throw MposRuntimeException(
            ErrorType.PARAMETER_INVALID,
            "Height($height) has to be greater than 0"
        )
        if (x < 0) throw MposRuntimeException(
            ErrorType.PARAMETER_INVALID,
            "X($x) has to be equal or greater than 0"
        )
        if (y < 0) throw MposRuntimeException(
            ErrorType.PARAMETER_INVALID,
            "Y($y) has to be equal or greater than 0"
        )
    }
}
