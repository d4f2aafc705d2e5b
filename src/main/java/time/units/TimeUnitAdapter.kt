package time.units

import java.util.concurrent.TimeUnit

/** A unit of time as TimeConversions takes it. */
class TimeUnitAdapter(val timeUnit: TimeUnit)
