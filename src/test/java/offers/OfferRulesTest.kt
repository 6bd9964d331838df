/*
 * Plain unit tests, run without Robolectric, of the rules behind the offer screens. They cover
 * PricingPhaseHelper's trial length and price texts derived from pricing phases. They also cover
 * BillingManager's mapping of a store response code plus a list of booleans to a PurchaseState or
 * a PurchaseResult.
 */
package offers

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.server.auditor.ssh.client.billing.BillingManager
import com.server.auditor.ssh.client.billing.BillingManager.PurchaseState
import com.server.auditor.ssh.client.navigation.NsdSearchView
import org.junit.Assert.assertEquals
import org.junit.Test
import pricing.PricingPhaseHelper
import java.util.Currency

/** The rules the offer screens rest on: texts from the store's pricing phases, and the store's answers as states. */
class OfferRulesTest {

    @Test
    fun trialDaysAndPricesComeFromThePricingPhases() {
        // Amounts are in millionths of the currency unit, as in Play Billing, and periods are ISO
        // 8601 durations: P2W is two weeks, which gives 14 days.
        val freeWeeks = PricingPhase(0, "USD", "Free", "P2W")
        val annual = PricingPhase(39_990_000, "USD", "$39.99", "P1Y")
        val yen = PricingPhase(4_800_000_000, "JPY", "¥4800", "P1Y")

        assertEquals(14, PricingPhaseHelper.trialDays(freeWeeks))
        // A one-month free phase counts as 30 days.
        assertEquals(30, PricingPhaseHelper.trialDays(PricingPhase(0, "USD", "Free", "P1M")))
        assertEquals("$39.99", NsdSearchView.formatPrice("$", PricingPhaseHelper.formatPhase(annual)))
        val perMonth = PricingPhaseHelper.toUnits(PricingPhaseHelper.amountOf(annual))
        // The expected texts equal the yearly price spread over twelve months: 39.99 / 12 gives
        // 3.33, and 4800 yen / 12 gives 400 with no decimals, since the yen has no minor unit.
        assertEquals("3.33", PricingPhaseHelper.formatAmount(Currency.getInstance("USD"), perMonth))
        assertEquals("400", PricingPhaseHelper.formatAmount(Currency.getInstance("JPY"), PricingPhaseHelper.toUnits(PricingPhaseHelper.amountOf(yen))))
    }

    @Test
    fun theStoresAnswersMapToPurchaseStatesAndResults() {
        // With OK, an empty list gives NotFound, a list of only false gives Pending, and a true
        // beside a false gives Purchased.
        assertEquals(PurchaseState.NotFound, BillingManager.stateOf(BillingResponseCode.OK, emptyList()))
        assertEquals(PurchaseState.Pending, BillingManager.stateOf(BillingResponseCode.OK, listOf(false)))
        assertEquals(PurchaseState.Purchased, BillingManager.stateOf(BillingResponseCode.OK, listOf(false, true)))
        // With the other codes and an empty list, cancel, disconnect, network error, unavailable
        // and generic error each map to their own state.
        assertEquals(PurchaseState.Cancelled, BillingManager.stateOf(BillingResponseCode.USER_CANCELED, emptyList()))
        assertEquals(PurchaseState.Retry, BillingManager.stateOf(BillingResponseCode.SERVICE_DISCONNECTED, emptyList()))
        assertEquals(PurchaseState.NoNetwork, BillingManager.stateOf(BillingResponseCode.NETWORK_ERROR, emptyList()))
        assertEquals(PurchaseState.Unavailable, BillingManager.stateOf(BillingResponseCode.BILLING_UNAVAILABLE, emptyList()))
        assertEquals(PurchaseState.Failed, BillingManager.stateOf(BillingResponseCode.ERROR, emptyList()))

        // resultOf turns a user cancel into Cancelled and wraps BILLING_UNAVAILABLE inside Error
        // together with its code.
        assertEquals(BillingManager.PurchaseResult.Cancelled, BillingManager.resultOf(BillingResponseCode.USER_CANCELED, emptyList()))
        assertEquals(
            BillingManager.PurchaseResult.Error(BillingResponseCode.BILLING_UNAVAILABLE),
            BillingManager.resultOf(BillingResponseCode.BILLING_UNAVAILABLE, emptyList())
        )
    }
}
