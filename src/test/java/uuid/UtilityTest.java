/*
 * Checks four small utilities under Robolectric, so Parcel and Intent behave as on a device. The
 * tests share no state and can run in any order. ActivityResult is written to a Parcel and read
 * back through the roundTrip helper, and its code names and toString are checked. TimeUnitAdapter
 * conversions are checked in both directions, UuidUtil's hyphen check and hex writer are
 * exercised, and each PeriodType is encoded to JSON and decoded back.
 */
package uuid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import activityresult.ActivityResult;

import com.revenuecat.purchases.PeriodType;

import kotlinx.serialization.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import time.units.TimeConversionsKt;
import time.units.TimeUnitAdapter;

/** The utility classes: ActivityResult, TimeConversions, UuidUtil and PeriodType. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private static ActivityResult roundTrip(ActivityResult result) {
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Rewinding is needed because writing leaves the position at the end, so createFromParcel
        // would otherwise read nothing that was written.
        parcel.setDataPosition(0);
        return ActivityResult.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void anActivityResultSurvivesAParcelAndNamesItsCode() {
        ActivityResult result = roundTrip(new ActivityResult(Activity.RESULT_OK, new Intent("pick").putExtra("id", 7)));
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("pick", result.getData().getAction());
        assertEquals(7, result.getData().getIntExtra("id", 0));
        // A null Intent must come back as null rather than as an empty Intent.
        assertNull(roundTrip(new ActivityResult(5, null)).getData());

        assertEquals("RESULT_OK", ActivityResult.resultCodeName(Activity.RESULT_OK));
        assertEquals("RESULT_CANCELED", ActivityResult.resultCodeName(Activity.RESULT_CANCELED));
        assertEquals("ActivityResult{resultCode=5, data=null}", new ActivityResult(5, null).toString());
    }

    @Test
    public void timeConversionsDivideTowardsCoarserUnits() {
        TimeUnitAdapter millis = new TimeUnitAdapter(TimeUnit.MILLISECONDS);
        TimeUnitAdapter seconds = new TimeUnitAdapter(TimeUnit.SECONDS);
        assertEquals(1.5, TimeConversionsKt.convertDouble(1500.0, millis, seconds), 0);
        assertEquals(2500.0, TimeConversionsKt.convertDouble(2.5, seconds, millis), 0);
        // 1999 ms gives 1 s, not 2, so convertLong truncates where convertDouble keeps the
        // fraction.
        assertEquals(1, TimeConversionsKt.convertLong(1999, millis, seconds));
        assertEquals(3000, TimeConversionsKt.convertLongDirect(3, seconds, millis));
    }

    @Test
    public void uuidHelpersCheckHyphensAndWriteHex() {
        UuidUtil.requireHyphen("ab-c", 2);
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> UuidUtil.requireHyphen("abc", 1));
        // The message quotes the character actually found, which is 'b' at index 1 of "abc".
        assertEquals("Expected '-' (hyphen) at index 1, but was 'b'", error.getMessage());

        byte[] dst = "..........".getBytes(StandardCharsets.US_ASCII);
        // Three bytes become six lowercase hex characters at indexes 1 to 6, taken from the low
        // end (AB CD EF), so the 0x12 byte is dropped.
        UuidUtil.encodeLongInto(0x12ABCDEFL, dst, 1, 3);
        assertArrayEquals(".abcdef...".getBytes(StandardCharsets.US_ASCII), dst);
    }

    @Test
    public void periodTypesSerializeUnderTheirLowerCaseNames() {
        String[] names = { "normal", "intro", "trial" };
        for (PeriodType type : PeriodType.values()) {
            String json = Json.Default.encodeToString(PeriodType.Companion.serializer(), type);
            // The names array is indexed by ordinal, so its order must follow the enum's
            // declaration order.
            assertEquals("\"" + names[type.ordinal()] + "\"", json);
            assertEquals(type, Json.Default.decodeFromString(PeriodType.Companion.serializer(), json));
        }
    }
}
