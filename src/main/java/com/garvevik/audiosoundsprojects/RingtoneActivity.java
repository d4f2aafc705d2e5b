/*
 * Copies a bundled raw sound to public external storage, registers it in MediaStore and sets it as
 * the default ringtone, notification or alarm, or as a picked contact's custom ringtone.
 * applyRingtoneSetting stores the request, then requires the storage or media permission (request
 * code 22) and the WRITE_SETTINGS grant; whichever is missing is asked for, and the stored request
 * is replayed from onRequestPermissionsResult or from onResume after the settings screen. The
 * contact path runs checkContactsPermissions (code 44), pickContact (code 18729) and
 * onActivityResult, which uses currentPosition and always writes to the Ringtones directory. A
 * position p maps to soundTitles[p] and the raw resource "s" + (p + 1).
 */
package com.garvevik.audiosoundsprojects;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RingtoneActivity extends MainBaseActivity
{
    public static String extensionSeparator = ".";
    public static String audioExtension = "mp3";
    /**
     * Built once at class load from the extension above, giving "audio/mp3"; copied files are
     * named title + "." + "mp3".
     */
    public static String audioMimeType = "audio/" + RingtoneActivity.audioExtension;

    /**
     * getRingtonePermissions picks one of these two arrays by API level, and only element 0 is
     * ever checked.
     */
    public static String[] legacyRingtonePermissions = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static String[] mediaPermissions = { Manifest.permission.READ_MEDIA_AUDIO };

    /**
     * The last applyRingtoneSetting request, replayed once the permission and settings flows
     * finish.
     */
    protected int savedPosition;
    protected int savedType;
    protected String savedDirectory;

    /**
     * Set just before the settings screen opens and consumed by the next onResume, so each visit
     * to that screen replays at most once.
     */
    protected boolean waitingForWriteSettings = false;

    /**
     * Sound position used by the contact-ringtone result; with the default 0 it selects
     * soundTitles[0] and raw "s1".
     */
    protected int currentPosition = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only codes 22 and 44 are handled; any other request code is ignored.
        switch (requestCode)
        {
            // RC_WRITE_RINGTONES
            case 22:
            {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    Log.d(logTag, "onRequestPermissionsResult PERMISSION GRANTED WRITE_RINGTONES");
                    // Once storage access is granted, the next step is the write-settings check.
                    // If settings can already be written the saved sound is applied now; otherwise
                    // onResume applies it after the settings screen.
                    if (checkWriteSettings())
                    {
                        applyAs(savedPosition, savedType, savedDirectory);
                    }
                }
                else
                {
                    Toast.makeText(this, getString(R.string.message_permission_denied) + " RC_WRITE_RINGTONES",
                                Toast.LENGTH_SHORT).show();
                    Log.d(logTag, "onRequestPermissionsResult PERMISSION DENIED WRITE_RINGTONES");
                }
                return;
            }
            // RC_MULTIPLE_PERMISSIONS
            case 44:
            {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && Arrays.stream(grantResults).allMatch(result -> result == PackageManager.PERMISSION_GRANTED))
                {
                    Log.d(logTag, "onRequestPermissionsResult PERMISSION GRANTED RC_MULTIPLE_PERMISSIONS");
                    pickContact();
                }
                else
                {
                    Toast.makeText(this, getString(R.string.message_permission_denied) + " multiple",
                                Toast.LENGTH_SHORT).show();
                    Log.d(logTag, "onRequestPermissionsResult PERMISSION DENIED RC_MULTIPLE_PERMISSIONS");
                }
            }
        }
    }

    /**
     * The permission request always uses code 22, so its result is handled by the ringtone branch
     * of onRequestPermissionsResult.
     */
    private static void requestPermissionsFromDialog(Context context, String[] permissions, DialogInterface dialog, int which)
    {
        ActivityCompat.requestPermissions((Activity) context,
                    permissions, 22);
    }

    /**
     * The positive button opens the system write-settings screen; cancelling leaves
     * waitingForWriteSettings false, so the stored request is not replayed.
     */
    public void showWriteSettingsDialog(Context context, String permission)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_grant_permission));
        builder.setPositiveButton(android.R.string.yes,
                    (dialog,which) -> openWriteSettings(dialog,which));
        builder.create().show();
    }

    /**
     * Shown when the platform asks for a rationale; only the positive button continues to the
     * actual permission request.
     */
    public void showPermissionDialog(Context context, String[] permissions)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(android.R.string.yes,
                    (dialog,which) -> requestPermissionsFromDialog(context,permissions,dialog,which));
        builder.create().show();
    }

    /**
     * The arguments are stored first so the asynchronous permission callbacks can replay them;
     * because && short-circuits, the write-settings dialog is not shown while the storage request
     * is still pending, and case 22 checks it afterwards.
     */
    public void applyRingtoneSetting(int position, int type, String directory)
    {
        savedPosition = position;
        savedType = type;
        savedDirectory = directory;

        if(checkRingtonePermission() && checkWriteSettings())
        {
            // both permissions are granted, so the sound can be applied now
            applyAs(position, type, directory);
        }
    }

    /**
     * Gathers whichever of the three permissions are missing and requests them in one call under
     * code 44; false means the answer arrives in onRequestPermissionsResult, which then opens the
     * picker, while true lets the caller continue at once.
     */
    protected boolean checkContactsPermissions()
    {
        int hasRingtonePermission = ActivityCompat.checkSelfPermission(this,
                        getRingtonePermissions()[0]);
        int hasReadContactsPermission = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS);
        int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_CONTACTS);

        List<String> permissions = new ArrayList<String>();
        if (hasRingtonePermission != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(getRingtonePermissions()[0]);
        }
        if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.WRITE_CONTACTS);
        }

        if (!permissions.isEmpty())
        {
            ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[permissions.size()]),
                                    44);
            return false;
        }
        else
        {
            Log.d(logTag, "has_WRITE_CONTACTS Permission is granted");
        }
        return true;
    }

    protected void pickContact()
    {
        // The chosen contact's uri comes back to onActivityResult under request code 18729.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // request code of the contact pick
        startActivityForResult(intent, 18729);
    }

    /**
     * Returns the MediaStore uri of the new row, or null when the insert fails; the branch for
     * Android Q and later writes the file bytes through the resolver, and the older branch
     * registers the file path instead.
     */
    private Uri insertIntoMediaDatabase(File soundFile, ContentValues values)
    {
        Uri audioCollection = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // On Q and later the row is created first and the audio bytes are then streamed into
            // the uri it returns.
            audioCollection = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outputStream = getContentResolver().openOutputStream(audioCollection))
            {
                /** VERY IMPORTANT. SIZE SHOULD BE AS MENTIONED IN values.put(MediaStore.MediaColumns.SIZE, size); */
                int fileSize = (int) soundFile.length();
                byte[] buffer = new byte[fileSize];

                try
                {
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(soundFile));
                    in.read(buffer, 0, buffer.length);
                    in.close();

                    outputStream.write(buffer);
                    outputStream.close();
                    outputStream.flush();
                }
                catch (IOException e)
                {
                    Log.d(logTag, e.getMessage());
                }
            }
            catch (Exception e)
            {
                Log.d(logTag, e.getMessage());
            }
        }
        else
        {
            values.put(MediaStore.Audio.AudioColumns.DATA, soundFile.getAbsolutePath());
            // getContentUriForPath picks the audio collection that matches the file's location.
            audioCollection = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
            // Delete any existing entry with path.
            getContentResolver().delete(audioCollection, MediaStore.Audio.AudioColumns.DATA + "=?", new String[] { soundFile.getAbsolutePath() });
            audioCollection = getContentResolver().insert(audioCollection, values);
        }
        Log.d(logTag, "insertIntoMediaDatabase: audioCollection result = " + audioCollection);
        return audioCollection;
    }

    private File copyRawToStorage(String fileName, int resId, String directory)
    {
        File folder = Environment.getExternalStoragePublicDirectory(directory);
        File output = new File(folder, fileName);

        Uri rawUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + getPackageName() + "/" + resId);
        ContentResolver resolver = getContentResolver();
        AssetFileDescriptor soundFileDescriptor = null;
        try
        {
            soundFileDescriptor = resolver.openAssetFileDescriptor(rawUri, "r");
        }
        catch (FileNotFoundException e)
        {
        }

        try
        {
            // The result of mkdirs is ignored, so an already existing folder is fine.
            folder.mkdirs(); // create folder if does not exist
            byte[] buffer = new byte[1024];
            int read;

            try (FileInputStream instream = soundFileDescriptor.createInputStream();
                 FileOutputStream copy = new FileOutputStream(output))
            {
                read = instream.read(buffer);
                // read returns -1 at end of stream and only the bytes actually read are written,
                // so a 3000-byte sound is copied as 1024, 1024 and 952 bytes.
                while (read != -1)
                {
                    copy.write(buffer, 0, read);
                    read = instream.read(buffer);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // An I/O failure is reported to the user, and the method still returns the output
            // file.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return output;
    }

    /**
     * Exactly one of the three flags is true for each call from applyAs; the row is inserted, the
     * uri becomes the default for type, and the toast picks its message by checking alarm first,
     * then ringtone, otherwise notification.
     */
    private void applyToSystemSound(String fileName, File file,
                boolean isRingtone, boolean isAlarm, boolean isNotification, int type)
    {
        ContentValues values = new ContentValues();
        Log.d("ZDNPLX_MAIN", "setAlarmOrRingtone fileName=" + fileName + " type=" + type);

        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, RingtoneActivity.audioMimeType);
        // The same file.length() sizes the buffer in insertIntoMediaDatabase, so the declared size
        // matches the bytes written.
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, isRingtone);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, isAlarm);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, isNotification);

        Uri uri = insertIntoMediaDatabase(file, values);
        // Changing a default sound needs the WRITE_SETTINGS grant, which is why
        // applyRingtoneSetting checks canWrite before getting here.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

        if (isAlarm)
        {
            Toast.makeText(getApplicationContext(), "\"" + fileName + "\"" + getResources().getString(R.string.has_been_set_alarm), Toast.LENGTH_LONG).show();
        }
        else if (isRingtone)
        {
            Toast.makeText(getApplicationContext(), "\"" + fileName + "\"" + getResources().getString(R.string.has_been_set_ring), Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "\"" + fileName + "\"" + getResources().getString(R.string.has_been_set_notification), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * position is zero-based. Raw resources are named from 1, so position 0 maps to raw "s1" and
     * soundTitles[0]. The directory argument names the target directory.
     */
    private void applyAs(int position, int type, String directory)
    {
        Log.d("ZDNPLX_MAIN", "setAs position=" + position + " type=" + type);

        // position must be a valid index into soundTitles, otherwise an
        // ArrayIndexOutOfBoundsException is thrown.
        String currentSoundTitle = getResources().getStringArray(R.array.soundTitles)[position];

        // Raw resources are numbered from 1, so position 4 looks up "s5"; getIdentifier returns 0
        // when no such resource exists.
        int currentResId = getResources().getIdentifier("s" + (position + 1), "raw", getPackageName());

        String state = Environment.getExternalStorageState();

        File file;

        // With external storage unmounted nothing is copied and no setting changes.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            file = copyRawToStorage(currentSoundTitle + extensionSeparator + audioExtension, currentResId, directory);
        }
        else
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_sdcard_not_available), Toast.LENGTH_LONG).show();
            return;
        }

        // A type other than these three still copies the file but registers and applies nothing.
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                applyToSystemSound(currentSoundTitle, file, true, false, false, type);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                applyToSystemSound(currentSoundTitle, file, false, false, true, type);
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                applyToSystemSound(currentSoundTitle, file, false, true, false, type);
                break;
            }
        }
    }

    /**
     * Returns true only if the permission is already held; otherwise it starts a request, with the
     * rationale dialog when the platform asks for one, and returns false so the caller waits for
     * case 22.
     */
    private boolean checkRingtonePermission()
    {
        int permission = ActivityCompat.checkSelfPermission(this,
                getRingtonePermissions()[0]);

        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            Log.d(logTag, "Permission is not granted has_WRITE_RINGTONES_PERMISSIONS");
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        getRingtonePermissions()[0]))
            {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                Log.d(logTag, "Permission is not granted. Show an explanation here.");
                showPermissionDialog(this, getRingtonePermissions());
            }
            else
            {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                            getRingtonePermissions(), 22);
                Log.d(logTag, "Permission is not granted. Show requestPermissions dialog here.");
            }
            return false;
        }
        else
        {
            Log.d(logTag, "has_WRITE_RINGTONES_PERMISSIONS Permission is granted");
            // Permission has already been granted
        }
        return true;
    }

    /**
     * From Android 13 (TIRAMISU) audio access uses READ_MEDIA_AUDIO; earlier versions use
     * WRITE_EXTERNAL_STORAGE.
     */
    public static String[] getRingtonePermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return mediaPermissions;
        }
        return legacyRingtonePermissions;
    }

    /**
     * Returns false and shows the dialog leading to the settings screen when the app may not
     * change system settings; the stored request is then replayed from onResume.
     */
    private boolean checkWriteSettings()
    {
        boolean permission = Settings.System.canWrite(this);
        if (!permission)
        {
            Log.d(logTag, "request canWrite");
            showWriteSettingsDialog(this, android.Manifest.permission.WRITE_SETTINGS);
            return false;
        }
        Log.d(logTag, "user canWrite System Settings!");
        // user has granted WRITE_SETTINGS permission
        return true;
    }

    private void openWriteSettings(DialogInterface dialog, int which)
    {
        // Open android settings activity
        waitingForWriteSettings = true;
        Log.d(logTag, "showDialog_WRITE_SETTINGS isWaitForCanWrite =" + waitingForWriteSettings);
        startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .setData(Uri.parse("package:" + getPackageName())));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Replays the stored request only if both grants are now present; the flag is cleared
        // either way, so a refusal needs a fresh applyRingtoneSetting call.
        if(waitingForWriteSettings)
        {
            boolean hasRingtonePermission = ActivityCompat.checkSelfPermission(this,
                        getRingtonePermissions()[0]) == PackageManager.PERMISSION_GRANTED;
            boolean hasCanWriteSetting = Settings.System.canWrite(this);

            // App regains focus, and has WRITE_SETTINGS permission
            if (hasRingtonePermission && hasCanWriteSetting)
            {
                applyAs(savedPosition, savedType, savedDirectory);
            }
            waitingForWriteSettings = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the contact pick
        if (requestCode == 18729)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    String currentSoundTitle = getResources().getStringArray(R.array.soundTitles)[currentPosition];
                    int currentResId = getResources().getIdentifier("s" + (currentPosition + 1), "raw", getPackageName());
                    Log.d(logTag, "onActivityResult position=" + currentPosition + " currentSoundTitle='" + currentSoundTitle + "'");

                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state))
                    {
                        // The contact path always copies into the Ringtones directory, ignoring
                        // savedDirectory.
                        File soundFile = copyRawToStorage(currentSoundTitle + extensionSeparator + audioExtension, currentResId, Environment.DIRECTORY_RINGTONES);
                        Log.d(logTag, "onActivityResult State: " + state + " currentSoundTitle: " + currentSoundTitle + " currentResId: " + currentResId);

                        if (soundFile.exists())
                        {
                            Log.d(logTag, "onActivityResult file: " + soundFile);

                            // This delete runs on every API level, so on Q and later it is the
                            // only removal of an earlier row for this path.
                            Uri audioCollection = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
                            // Delete any existing entry with path.
                            getContentResolver().delete(audioCollection, MediaStore.Audio.AudioColumns.DATA + "=?", new String[] { soundFile.getAbsolutePath() });

                            Uri contactUri = data.getData();

                            // Only the id, name and phone flag columns of the picked contact are needed
                            String [] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};

                            // Query the picked contact
                            @SuppressLint("MissingPermission") Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);

                            // The picked contact is the first row
                            cursor.moveToFirst();

                            // The contact id is appended to Contacts.CONTENT_URI to address the
                            // row whose ringtone is updated.
                            int idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                            String contactID = cursor.getString(idColumn);

                            int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                            String contactDisplayName = cursor.getString(columnIndex);

                            Log.d(logTag, "onActivityResult contactDisplayName : " + contactDisplayName);

                            Uri contactsContentUri = ContactsContract.Contacts.CONTENT_URI;
                            Uri currentContactUri = Uri.withAppendedPath(contactsContentUri, contactID);

                            ContentValues modifiedValues = new ContentValues();

                            modifiedValues.put(MediaStore.MediaColumns.TITLE, currentSoundTitle);
                            modifiedValues.put(MediaStore.MediaColumns.DISPLAY_NAME, currentSoundTitle);
                            modifiedValues.put(MediaStore.MediaColumns.MIME_TYPE, audioMimeType);
                            modifiedValues.put(MediaStore.MediaColumns.SIZE, soundFile.length());

                            modifiedValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                            modifiedValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                            modifiedValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);

                            // The sound is registered as a ringtone only; no system default is
                            // changed on this path.
                            Uri soundUri = insertIntoMediaDatabase(soundFile, modifiedValues);

                            // A null uri means the media insert failed, so the contact is left
                            // unchanged and no success toast appears.
                            if (soundUri != null)
                            {
                                String uriString = soundUri.toString();
                                // The contact update gets its own values with only the
                                // CUSTOM_RINGTONE column; the contacts provider rejects media columns.
                                ContentValues contactValues = new ContentValues();
                                contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uriString);

                                Log.d(logTag, contactsContentUri + " - " + uriString);

                                // Writing the contact row relies on WRITE_CONTACTS, requested
                                // earlier through checkContactsPermissions.
                                getContentResolver().update(currentContactUri, contactValues, null, null);

                                Toast.makeText(this, contactDisplayName + ": " + getString(R.string.set_contact_ringtone), Toast.LENGTH_LONG).show();
                            }
                            cursor.close();
                        }
                        else
                        {
                            Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, getString(R.string.sd_card_state_not_write), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    // Any exception ends the flow with its message shown; steps already done, such
                    // as the file copy or the media insert, are not undone.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
