/*
 * Exposes a lambda building a SemaphoreSegment from an id and predecessor, passing 0.
 */
package semaphore

object SemaphoreSegmentCreator {
    val CREATE_SEGMENT: (Long, SemaphoreSegment?) -> SemaphoreSegment =
        { id, prev -> SemaphoreSegment(id, prev, 0) }
}
