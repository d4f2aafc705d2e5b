/*
 * Drives the actions that copy the current sound to a public media folder, insert it into the
 * media store and set it as ringtone, alarm, notification sound or a contact's custom ringtone.
 * Each test gets a fresh activity from the field initializers, grants or withholds permissions and
 * write-settings access through Robolectric shadows, triggers a menu item, and then checks the
 * copied file, the recorded content-resolver inserts, the system default and the latest toast. The
 * sound permissions are expected under request code 22 and the contacts permissions under 44. The
 * nested Contacts provider answers both contacts and media-store calls, so the contact flow can be
 * traced end to end.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Setting a sound as ringtone, alarm, notification sound or a contact's ringtone. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test instance launches its own activity; the controller is kept so tests can pause and
     * resume it.
     */
    private final ActivityController<MainActivity> controller = Launch.mainActivity();
    private final MainActivity activity = controller.get();

    /**
     * Where a copy is expected to land: the given public directory with the title plus ".mp3", for
     * example Alarms/Rain.mp3.
     */
    private static File saved(String directory, String title) {
        return new File(Environment.getExternalStoragePublicDirectory(directory), title + ".mp3");
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package; MODE_ERRORED withholds and
     * MODE_ALLOWED grants the system-settings write access.
     */
    private void allowWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Clicks the positive button of the newest alert dialog, then drains the main looper so work
     * posted by the click has run before the next assertion.
     */
    private void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAlarmItemCopiesInsertsAndSetsTheSound() {
        // Only READ_MEDIA_AUDIO is granted here, and the alarm is still expected to be copied,
        // inserted and set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.alarmItem));
        assertTrue(saved(Environment.DIRECTORY_ALARMS, "Rain").length() > 0);
        // The first recorded insert is the media-store row for the copy: titled Rain, flagged as
        // alarm and not as ringtone, sent to a content URI.
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Rain", values.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        assertFalse(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertEquals(shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri().getScheme(), "content");
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null);
        assertEquals("\"Rain\" has been set as alarm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionsTheRequestLeadsToTheSettingsAndAppliesOnce() {
        // Write-settings is denied and no permission is granted, so choosing ringtone must request
        // permissions with code 22.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ringtoneItem));
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // 0 is PERMISSION_GRANTED; delivering it with the activity's own permission list resumes
        // the flow, which then asks about write settings in a dialog.
        activity.onRequestPermissionsResult(22, RingtoneActivity.getRingtonePermissions(), new int[] { 0 });
        clickYes();
        // Confirming opens the manage-write-settings screen, and nothing is copied yet.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(saved(Environment.DIRECTORY_RINGTONES, "Rain").exists());

        // Once access is allowed, the next resume completes the pending ringtone; a second resume
        // adds no toast, so the pending request is used only once.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        assertTrue(saved(Environment.DIRECTORY_RINGTONES, "Rain").exists());
        assertEquals("\"Rain\" has been set as ringtone", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theRationaleDialogAsksAgainWithTheSameCode() {
        // With a rationale to show, the item requests nothing at first; the rationale dialog's yes
        // button then requests with the same code 22.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ringtoneItem));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        clickYes();
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aDeniedPermissionSetsNothing() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.alarmItem));
        // -1 is PERMISSION_DENIED; the toast names the request and no file is copied.
        activity.onRequestPermissionsResult(22, RingtoneActivity.getRingtonePermissions(), new int[] { -1 });
        assertEquals("Permission denied RC_WRITE_RINGTONES", ShadowToast.getTextOfLatestToast());
        assertFalse(saved(Environment.DIRECTORY_ALARMS, "Rain").exists());
    }

    @Test
    public void unmountedStorageCopiesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // MEDIA_REMOVED makes external storage unavailable, so the copy is skipped with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.alarmItem));
        assertEquals("The storage is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(saved(Environment.DIRECTORY_ALARMS, "Rain").exists());
    }

    @Test
    public void theWallpaperMenuSetsTheNotificationSound() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Advancing to the next sound makes Ocean Waves the current title.
        activity.nextSound(null);
        Launch.tap(activity.findViewById(R.id.wallpaperLayout));
        android.widget.ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The wallpaper tap opens a four-entry list, and position 1 is the notification-sound
        // entry.
        assertEquals(4, menu.getCount());
        shadowOf(menu).performItemClick(1);
        assertTrue(saved(Environment.DIRECTORY_NOTIFICATIONS, "Ocean Waves").exists());
        assertEquals("\"Ocean Waves\" has been set as notification sound", ShadowToast.getTextOfLatestToast());
    }

    /** The contacts provider, with one contact, Ann, whose updates are kept; and a media store. */
    public static class Contacts extends ContentProvider {
        /**
         * Values from the latest update, static so the tests can read what the activity wrote;
         * pickContact resets it to null.
         */
        static ContentValues updated;

        @Override public boolean onCreate() { return true; }
        /**
         * Any query returns the single row 7, Ann, 1 under the caller's projection, which must
         * have exactly three columns because MatrixCursor.addRow rejects a row of another length.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "7", "Ann", 1 });
            return cursor;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only contact 7 may be updated; any other URI fails the test inside the provider.
            assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), uri);
            updated = values;
            return 1;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Inserts report id 1 appended to the target URI, so the media-store insert yields
         * EXTERNAL_CONTENT_URI/1, the value later expected as the custom ringtone.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    /**
     * Grants all three permissions, clears the last update, registers this provider for both the
     * contacts and media-store authorities, switches to Ocean Waves and picks the contact item,
     * returning the pick intent the activity started for a result.
     */
    private Intent pickContact() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        Contacts.updated = null;
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, Robolectric.setupContentProvider(Contacts.class));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Contacts.class));
        activity.nextSound(null);
        activity.onContextItemSelected(new RoboMenuItem(R.id.contextContact));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }

    @Test
    public void aPickedContactGetsTheSoundAsRingtone() {
        Intent pick = pickContact();
        // The result points at contact 7, the id the provider's row and update check use.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertTrue(saved(Environment.DIRECTORY_RINGTONES, "Ocean Waves").exists());
        // The update must write the custom ringtone column and nothing else.
        assertEquals(java.util.Set.of(ContactsContract.Contacts.CUSTOM_RINGTONE), Contacts.updated.keySet());
        String ringtone = Contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1", ringtone);
        assertEquals("Ann: ringtone set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsPermissionsAreAskedFirstAndACancelledPickChangesNothing() {
        // Without contacts permissions the contact item requests them with code 44.
        activity.onContextItemSelected(new RoboMenuItem(R.id.contextContact));
        assertEquals(44, shadowOf(activity).getLastRequestedPermission().requestCode);

        Intent pick = pickContact();
        // A cancelled pick with no data updates no contact and copies no file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(Contacts.updated);
        assertFalse(saved(Environment.DIRECTORY_RINGTONES, "Ocean Waves").exists());
    }
}
