/*
 * Lists subscription period kinds, each serialized under the lowercase name set by its SerialName.
 */
package com.revenuecat.purchases

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PeriodType {
    @SerialName("normal")
    NORMAL,

    @SerialName("intro")
    INTRO,

    @SerialName("trial")
    TRIAL
}
