/*
 * Defines three update rates, each carrying a Long: High 50, Medium 100, Low 200.
 */
package com.belmevan.audio_waveforms

enum class UpdateFrequency(val value: Long) {
    High(50),
    Medium(100),
    Low(200),
}
