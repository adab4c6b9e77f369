/*
 * Holds one immutable snapshot of a wristband's version, money and point totals, and its
 * transaction and reversal counters. Derived values are computed lazily from those fields on first
 * access and then cached. Nullable totals count as 0 in every derivation. Equality, hashing and
 * printing cover every constructor field, including the private counters that no shown derivation
 * reads. The uid is compared, hashed and printed by byte content rather than by array identity.
 */
package wristband

import java.util.Arrays

class AppWristbandState(
    val uid: ByteArray,
    val majorVersion: Byte,
    val minorVersion: Byte,
    val offlineCreditTotal: Int?,
    private val creditTxCount: Int,
    val debitTotal: Int,
    private val debitTxCount: Int,
    val reversalTotal: Int,
    private val reversalApprovedCount: Int,
    private val reversalDeniedCount: Int,
    private val reversalDecisionCount: Int,
    private val reversalRequestCount: Int,
    val closeoutCount: Int,
    val aeonCount: Int,
    val deactivatedCount: Int,
    private val didReadReversals: Boolean,
    val onlineCreditTotal: Int?,
    val scratchState: ScratchState,
    val topupConfigurationSupport: TopupConfigurationSupport,
    val rewardPointCreditTotal: Int,
    private val rewardPointCreditTxCount: Int,
    val rewardPointDebitTotal: Int,
    private val rewardPointDebitTxCount: Int,
    val preloadedCreditTotal: Int,
    val preloadedPointsTotal: Int?
) {
    /**
     * Nulls count as 0, and the result can be negative. For example, offline 500, online null,
     * preloaded 200, reversal 50 and debit 300 give 500 + 0 + 200 + 50 - 300 = 450.
     */
    val creditSum by lazy {
        (offlineCreditTotal ?: 0) + (onlineCreditTotal ?: 0) + preloadedCreditTotal + reversalTotal - debitTotal
    }

    // remaining offline credit, taking preloaded credit into account
    private val netDebit by lazy {
        // With no preload, the result is offline + reversal - debit; offline 100, reversal 20 and
        // debit 30 give 90. With a preload, reversals are ignored. Offline 100, debit 150 and
        // preload 80 give 30. If the debit is 300 instead, the sum is -120, so the result stays 0.
        // If the debit is at most the preload, the result is the offline total. A zero offline
        // total always leaves 0.
        var amount = 0
        if (preloadedCreditTotal == 0) {
            amount = (offlineCreditTotal ?: 0) + reversalTotal - debitTotal
        } else if (debitTotal != 0 || (offlineCreditTotal ?: 0) != 0) {
            if ((offlineCreditTotal ?: 0) != 0 && debitTotal > preloadedCreditTotal) {
                if ((offlineCreditTotal ?: 0) - debitTotal + preloadedCreditTotal >= 0) {
                    amount = (offlineCreditTotal ?: 0) - debitTotal + preloadedCreditTotal
                }
            } else if ((offlineCreditTotal ?: 0) != 0 && debitTotal <= preloadedCreditTotal) {
                amount = offlineCreditTotal ?: 0
            }
        }
        return@lazy amount
    }

    val reversalBalance by lazy {
        // Built only from reward-point fields: credit 40, debit 15 and preloaded points 10 give
        // 35, and null preloaded points count as 0.
        rewardPointCreditTotal - rewardPointDebitTotal + (preloadedPointsTotal ?: 0)
    }

    val closeoutPending by lazy {
        // True only when closeoutCount is strictly greater, so equal counts give false.
        closeoutCount > aeonCount
    }

    private val hasDeactivated by lazy {
        // Any positive count gives true; zero or negative counts give false.
        deactivatedCount > 0
    }

    val topupNeeded by lazy {
        // The when has no else, so a new subclass of either sealed type makes this fail to compile
        // until it is handled. Supported and Unsupported decide alone. Unknown defers to the
        // scratch state, where only Voided gives true.
        when (topupConfigurationSupport) {
            TopupConfigurationSupport.Unknown ->
                when (scratchState) {
                    ScratchState.Unscratched -> false
                    ScratchState.Pending -> false
                    ScratchState.Voided -> true
                    ScratchState.Scratched -> false
                }
            TopupConfigurationSupport.Supported -> false
            TopupConfigurationSupport.Unsupported -> true
        }
    }

    override fun equals(other: Any?): Boolean {
        // The javaClass check makes a subclass instance unequal even when all fields match.
        // Nullable totals are compared by value, so null and 0 differ.
        return this === other || javaClass == other?.javaClass && Arrays.equals(
            uid,
            (other as AppWristbandState).uid
        ) && majorVersion == other.majorVersion && minorVersion == other.minorVersion && offlineCreditTotal == other.offlineCreditTotal && creditTxCount == other.creditTxCount && debitTotal == other.debitTotal && debitTxCount == other.debitTxCount && reversalTotal == other.reversalTotal && reversalApprovedCount == other.reversalApprovedCount && reversalDeniedCount == other.reversalDeniedCount && reversalDecisionCount == other.reversalDecisionCount && reversalRequestCount == other.reversalRequestCount && closeoutCount == other.closeoutCount && aeonCount == other.aeonCount && deactivatedCount == other.deactivatedCount && didReadReversals == other.didReadReversals && onlineCreditTotal == other.onlineCreditTotal && scratchState == other.scratchState && topupConfigurationSupport == other.topupConfigurationSupport && rewardPointCreditTotal == other.rewardPointCreditTotal && rewardPointCreditTxCount == other.rewardPointCreditTxCount && rewardPointDebitTotal == other.rewardPointDebitTotal && rewardPointDebitTxCount == other.rewardPointDebitTxCount && preloadedCreditTotal == other.preloadedCreditTotal && preloadedPointsTotal == other.preloadedPointsTotal
    }

    override fun hashCode(): Int {
        // Folds every field in declaration order with multiplier 31, and Int overflow simply
        // wraps. A null total hashes like 0, which is allowed because it only makes hashes
        // collide.
        var hashCode = ((((Arrays.hashCode(uid) * 31 + majorVersion) * 31 + minorVersion) * 31 + (offlineCreditTotal
            ?: 0)) * 31 + creditTxCount) * 31 + debitTotal
        return ((((((((((((((((((hashCode * 31 + debitTxCount) * 31 + reversalTotal) * 31 + reversalApprovedCount) * 31
                + reversalDeniedCount) * 31 + reversalDecisionCount) * 31 + reversalRequestCount) * 31 + closeoutCount) * 31
                + aeonCount) * 31 + deactivatedCount) * 31 + didReadReversals.hashCode()) * 31 + (onlineCreditTotal ?: 0)) * 31
                + scratchState.hashCode()) * 31 + topupConfigurationSupport.hashCode()) * 31 + rewardPointCreditTotal) * 31
                + rewardPointCreditTxCount) * 31 + rewardPointDebitTotal) * 31 + rewardPointDebitTxCount) * 31
                + preloadedCreditTotal) * 31 + (preloadedPointsTotal
            ?: 0)
    }

    override fun toString(): String {
        // Arrays.toString prints uid bytes as signed decimals, such as [1, -2], and null totals
        // print as null.
        return "AppWristbandState(uid=" + Arrays.toString(uid) + ", " +
                "majorVersion=" + majorVersion + ", minorVersion=" + minorVersion + ", " +
                "offlineCreditTotal=" + offlineCreditTotal + ", " +
                "creditTxCount=" + creditTxCount + ", debitTotal=" + debitTotal + ", " +
                "debitTxCount=" + debitTxCount + ", reversalTotal=" + reversalTotal + ", " +
                "reversalApprovedCount=" + reversalApprovedCount + ", " +
                "reversalDeniedCount=" + reversalDeniedCount + ", reversalDecisionCount=" + reversalDecisionCount + ", " +
                "reversalRequestCount=" + reversalRequestCount + ", closeoutCount=" + closeoutCount + ", " +
                "aeonCount=" + aeonCount + ", deactivatedCount=" + deactivatedCount + ", " +
                "didReadReversals=" + didReadReversals + ", onlineCreditTotal=" + onlineCreditTotal + ", " +
                "scratchState=" + scratchState + ", topupConfigurationSupport=" + topupConfigurationSupport + ", " +
                "rewardPointCreditTotal=" + rewardPointCreditTotal + ", " +
                "rewardPointCreditTxCount=" + rewardPointCreditTxCount + ", " +
                "rewardPointDebitTotal=" + rewardPointDebitTotal + ", " +
                "rewardPointDebitTxCount=" + rewardPointDebitTxCount + ", " +
                "preloadedCreditTotal=" + preloadedCreditTotal + ", preloadedPointsTotal=" + preloadedPointsTotal + ")"
    }
}
