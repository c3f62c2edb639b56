/*
 * Writes numbers for the SDK's Gson adapters. Gson reads every JSON number of a loose map back as a
 * Double, so whole values are written without a fraction and keep their integer form on the wire.
 */
package core

import com.google.gson.stream.JsonWriter

internal object JsonNumbers {
    private const val MAX_EXACT_WHOLE = 9_007_199_254_740_992.0

    fun writeNumber(out: JsonWriter, value: Number) {
        val number = value.toDouble()
        if (number == Math.rint(number) && Math.abs(number) <= MAX_EXACT_WHOLE) {
            out.value(number.toLong())
        } else {
            out.value(value)
        }
    }
}
