/*
 * Runs an action and returns its result, or returns null after passing any Throwable to Copycat.v.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import pl.jaldevan.nexo.platformtypes.Copycat

inline fun <T> suppressException(action: () -> T): T? = try { action() } catch (t: Throwable) {
    Copycat.v(t, "Exception suppressed")
    null
}
