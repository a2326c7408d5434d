/*
 * Checks that the queue runs operations in enqueue order and survives one that throws. It also
 * checks that execute awaits before, then runs after, and skips after when before throws.
 */
package app.operation

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric, as the app runs it: outside the sandbox, coroutines load the provided
// android-all classes, which fail without Robolectric.
@RunWith(RobolectricTestRunner::class)
class OperationQueueTest {
    @Test
    fun operationsRunInTheOrderTheyWereEnqueued() {
        // One round of 1000 ran out of order in 6 of 20 runs when each send was dispatched.
        repeat(20) { round ->
            val queue = OperationQueue()
            // Written by the operations and read by the test, hence synchronized.
            val seen = Collections.synchronizedList(mutableListOf<Int>())
            // One count per operation, so the await returns only once all 1000 have run.
            val done = CountDownLatch(1000)
            for (i in 0 until 1000) {
                queue.enqueue(Operation(before = { seen.add(i); done.countDown() }))
            }
            assertTrue(done.await(10, TimeUnit.SECONDS))
            // Compares the whole sequence, so a single swap fails the round.
            assertTrue("round $round ran out of order", (0 until 1000).toList() == seen)
        }
    }

    @Test
    fun afterRunsOnceBeforeReturnsAndAThrowSkipsOnlyItsOperation() = runBlocking {
        val steps = Collections.synchronizedList(mutableListOf<String>())
        // before suspends for 50 ms, yet after still comes second, so execute waits for before to
        // finish.
        Operation(before = { delay(50); steps.add("before"); Unit }, after = { steps.add("after") }).execute()
        assertEquals(listOf("before", "after"), steps)

        steps.clear()
        val failing = Operation(before = { throw IllegalStateException("before failed") }, after = { steps.add("after") })
        // Nested runBlocking, as assertThrows takes a plain lambda that can't call the suspending
        // execute.
        assertThrows(IllegalStateException::class.java) { runBlocking { failing.execute() } }
        // Empty, because the throw also skipped after.
        assertEquals(emptyList<String>(), steps)

        // The queue goes on with the next operation after one that throws.
        val queue = OperationQueue()
        val done = CountDownLatch(1)
        queue.enqueue(failing)
        queue.enqueue(Operation(before = { done.countDown() }))
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }
}
