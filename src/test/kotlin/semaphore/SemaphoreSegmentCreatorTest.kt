/*
 * Checks that both creators, called with an id and the previous segment, return a segment holding
 * that id and linked back to the one passed. It also checks that a Mutex whose two holders yield
 * while locked still lets both finish.
 */
package semaphore

import kotlinx.coroutines.*
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SemaphoreSegmentCreatorTest {
    @Test
    fun bothCreatorsBuildLinkedSegments() {
        for (create in listOf(SemaphoreSegmentCreator.CREATE_SEGMENT, SemaphoreSegmentCreatorAlt.CREATE_SEGMENT)) {
            val first = create(0, null)
            val second = create(1, first)
            assertEquals(1L, second.id)
            assertSame(first, second.prev)
        }
        // The library's own segments still queue a Mutex's waiters.
        runBlocking { Mutex().let { m -> List(2) { launch { m.withLock { yield() } } }.joinAll() } }
    }
}
