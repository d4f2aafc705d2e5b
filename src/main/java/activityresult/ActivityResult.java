package activityresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the result returned by an activity
 */
public final class ActivityResult implements Parcelable {

    /**
     * Creator that needed to support {@linkplain Parcelable} API.
     */
    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(Parcel in) {
            return new ActivityResult(in);
        }

        @Override
        public ActivityResult[] newArray(int size) {
            return new ActivityResult[size];
        }
    };
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        super();
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * The constructor gets used by
     * {@linkplain Parcelable}
     */
    ActivityResult(Parcel in) {
        this.resultCode = in.readInt();
        // A leading int of 0 marks a null Intent, matching the flag that writeToParcel writes.
        this.data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
    }

    /**
     * @param resultCode Integer result code returned by an activity
     * @return the symbolic name for the given result code.
     */
    public static String resultCodeName(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                return "RESULT_OK";
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            default:
                // Codes other than OK and CANCELED, such as RESULT_FIRST_USER, are shown as plain
                // numbers.
                return String.valueOf(resultCode);
        }
    }

    /**
     * @return data returned by the activity
     */
    public Intent getData() {
        return data;
    }

    /**
     * @return resultCode returned by the activity.
     */
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ActivityResult{" +
                "resultCode=" + resultCodeName(resultCode) +
                ", data=" + data +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        // The presence flag must come before the Intent, because the Parcel constructor reads
        // fields in this same order.
        dest.writeInt(this.data == null ? 0 : 1);
        if (this.data != null) this.data.writeToParcel(dest, flags);
    }
}
