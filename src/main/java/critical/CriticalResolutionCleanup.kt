package critical

/**
 * The alert and its notifications to clean up natively once a critical alert
 * resolves.
 */
internal data class CriticalResolutionCleanup(
    val alertId: String,
    val notificationIds: CriticalNotificationIds,
)
