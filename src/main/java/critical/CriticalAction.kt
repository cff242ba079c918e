package critical

/**
 * What the critical receiver does with a push: raise its alert's notification,
 * resolve it by cancelling that notification, or ignore it and leave it to the
 * Flutter side.
 */
internal enum class CriticalAction { RAISE, RESOLVE, IGNORE }
