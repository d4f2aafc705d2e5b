package com.garvevik.audiosoundsprojects;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * The player screen's frame: its layout, the sleep timer dialog, the paywall and the wallpaper's
 * context menu, which sets the current sound as a ringtone, notification sound, alarm or a
 * contact's ringtone.
 */
public abstract class PlayerActivity extends ContentActivity
{
    /**
     * The sound the wallpaper's context menu acts on; it starts at the first sound.
     */
    protected int soundIndex = 0;

    @Override
    public void setupContent()
    {
        showMainLayout();
    }

    public void showMainLayout()
    {
        setContentView(common.Layouts.mainLayout);
    }

    /**
     * Runs once the screen is set up: reads the premium status, then shows the items that fit it.
     */
    protected void setupLayout()
    {
        setupPremiumStatus();
        updateMenuItemVisibility();
    }

    @Override
    protected void initViews()
    {
        updateMenuItemVisibility();
    }

    protected void updateMenuItemVisibility()
    {
        // The navigation menu is configured first, so the options menu rebuilt next sees the same
        // state.
        configureNavigationMenu();
        invalidateOptionsMenu();
    }

    /**
     * The playback notification needs the notification permission from API 33 on; it is asked
     * for here when missing.
     */
    protected boolean checkPermissions()
    {
        // Below API 33 there is no notification permission to ask for, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
            return true;
        // The answer arrives later under request code 33, so false tells the caller to wait for it
        // rather than go on.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 33);
        return false;
    }

    protected void showTimerDialog()
    {
        showDialog(0);
    }

    protected void saveSoundAs(int position, int type, String directory)
    {
        applyRingtoneSetting(position, type, directory);
    }

    @Override
    public void openPurchaseScreen()
    {
        new PaywallDialog(this).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(common.Menus.wallpaper, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Each item pairs a RingtoneManager type with the public directory of the same kind.
        if (id == common.Ids.contextRingtone)
            saveSoundAs(soundIndex, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES);
        else if (id == common.Ids.contextNotification)
            saveSoundAs(soundIndex, RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS);
        else if (id == common.Ids.contextAlarm)
            saveSoundAs(soundIndex, RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS);
        else if (id == common.Ids.contextContact)
        {
            // The position is stored before the permission check, because the pick may only
            // continue after a permission prompt.
            currentPosition = soundIndex;
            if (checkContactsPermissions())
                pickContact();
        }
        else
            return super.onContextItemSelected(item);
        // A handled item consumes the event; only unknown items reach the superclass.
        return true;
    }
}
