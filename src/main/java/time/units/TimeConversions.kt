package time.units

/**
 * Converts value in `sourceUnit` to `targetUnit`, dividing when the target unit is coarser than the source unit.
 */
internal fun convertDouble(d: Double, sourceUnit: TimeUnitAdapter, targetUnit: TimeUnitAdapter): Double {
    // A zero factor means one source unit truncates to nothing in the target, so divide by the
    // reverse factor instead: 1500.0 ms to seconds is 1500 / 1000 = 1.5.
    val r = targetUnit.timeUnit.convert(1, sourceUnit.timeUnit)
    return if (r > 0) d * r else d / sourceUnit.timeUnit.convert(1, targetUnit.timeUnit)
}

/**
 * Converts value in `sourceUnit` to `targetUnit`.
 */
internal fun convertLong(l: Long, sourceUnit: TimeUnitAdapter, targetUnit: TimeUnitAdapter): Long =
    targetUnit.timeUnit.convert(l, sourceUnit.timeUnit)

/**
 * Converts value in `sourceUnit` to `targetUnit`.
 */
internal fun convertLongDirect(l: Long, sourceUnit: TimeUnitAdapter, targetUnit: TimeUnitAdapter): Long =
    targetUnit.timeUnit.convert(l, sourceUnit.timeUnit)
