package semaphore

/** A segment of a semaphore's waiter queue: its id and the segment before it. */
class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, @Suppress("UNUSED_PARAMETER") pointers: Int)
