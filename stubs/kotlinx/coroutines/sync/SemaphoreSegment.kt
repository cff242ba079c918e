// Stand-in for kotlinx-coroutines' SemaphoreSegment, which the library keeps private to its file. It
// shadows the library's class on the class path; the project uses no kotlinx Mutex or Semaphore.
package kotlinx.coroutines.sync

class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, @Suppress("UNUSED_PARAMETER") pointers: Int)
