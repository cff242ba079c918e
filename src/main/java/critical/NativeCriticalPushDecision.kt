package critical

/**
 * Decision taken natively for a received critical push.
 *
 * @property action the [CriticalAction] the caller should dispatch.
 * @property cleanup what to clean up natively, or `null` when nothing is to be
 * cleared.
 */
internal data class NativeCriticalPushDecision(
    val action: CriticalAction,
    val cleanup: CriticalResolutionCleanup?,
)
