package semaphore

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
    }
}
