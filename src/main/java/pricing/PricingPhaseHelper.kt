package pricing

import com.android.billingclient.api.ProductDetails
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.time.Period
import java.util.Currency
import java.util.Locale

/** Reads the store's pricing phases: the days of a free phase and the amounts of a paid one. */
object PricingPhaseHelper {

    private const val MICROS = 1_000_000L

    /** The days the phase's billing period (ISO 8601, e.g. P14D, P2W, P1M) lasts; a month counts 30 days. */
    @JvmStatic
    fun trialDays(phase: ProductDetails.PricingPhase): Int {
        val period = Period.parse(phase.billingPeriod)
        return period.years * 365 + period.months * 30 + period.days
    }

    /** The phase's price for one month, in micros. */
    @JvmStatic
    fun amountOf(phase: ProductDetails.PricingPhase): Long {
        val period = Period.parse(phase.billingPeriod)
        val months = period.toTotalMonths().coerceAtLeast(1)
        return phase.priceAmountMicros / months
    }

    /** The phase's price as a number with two decimals, without a currency symbol. */
    @JvmStatic
    fun formatPhase(phase: ProductDetails.PricingPhase): String =
        toUnits(phase.priceAmountMicros).setScale(2, RoundingMode.HALF_UP).toPlainString()

    @JvmStatic
    fun toUnits(micros: Long): BigDecimal = BigDecimal.valueOf(micros).divide(BigDecimal.valueOf(MICROS))

    /** The amount with the currency's own number of decimals. */
    @JvmStatic
    fun formatAmount(currency: Currency, units: BigDecimal): String {
        val format = NumberFormat.getNumberInstance(Locale.US)
        format.isGroupingUsed = false
        format.minimumFractionDigits = currency.defaultFractionDigits
        format.maximumFractionDigits = currency.defaultFractionDigits
        return format.format(units)
    }
}
