/*
 * Holds the Int a critical notification is posted and cancelled under, taken from the alert_id's
 * String.hashCode.
 */
package critical

/**
 * The id a critical alert's notification is posted under. It is derived from
 * the alert_id alone, so a later resolution push, whichever receiver instance
 * gets it, cancels the same notification.
 */
internal data class CriticalNotificationIds(val notificationId: Int) {
    constructor(alertId: String) : this(alertId.hashCode())
}
