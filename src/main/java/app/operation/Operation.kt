/*
 * Holds two optional suspend callbacks; execute runs before, then after, on the default
 * dispatcher.
 */
package app.operation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Operation(
    val before: (suspend () -> Unit?)? = null,
    val after: (suspend () -> Unit)? = null,
) {
    suspend fun execute() = withContext(Dispatchers.Default) {
        before?.invoke()

        // Runs only once before has returned; if before throws, after is skipped.
        after?.invoke()
    }
}
