package app.operation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class OperationQueue (private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)) {
    /**
     * Unbuffered, so each send waits until the collector takes it, which happens only after the
     * previous operation finishes.
     */
    private val channel = Channel<Operation>()

    private fun isStopped(): Boolean =  false

    init {
        // Operations are executed one after another, in the order they were sent
        scope.launch {
            channel.receiveAsFlow().collect { operation ->
                if (!isStopped()) {
                    // A throw skips only this operation; the collector goes on with the next one.
                    try {
                        operation.execute()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    private suspend fun sendOperation(operation: Operation) {
        channel.send(operation)
    }

    fun enqueue(operation: Operation) {
        runBlocking {
            // Launched in scope rather than runBlocking, so enqueue returns without waiting for
            // delivery; started undispatched in the caller's thread, so the sends reach the
            // channel in the order enqueue was called.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                sendOperation(operation)
            }
        }
    }
}
