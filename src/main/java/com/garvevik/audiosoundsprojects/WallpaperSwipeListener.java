package com.garvevik.audiosoundsprojects;

/**
 * Maps swipes on the wallpaper to track changes: a left swipe plays the next sound, a right swipe
 * the previous one.
 */
class WallpaperSwipeListener extends MainBaseActivity.SwipeListener
{
    final MainActivity mainActivity;

    WallpaperSwipeListener(MainActivity mainActivity)
    {
        // SwipeListener is an inner class of MainBaseActivity, so it needs an enclosing activity
        // instance.
        mainActivity.super();
        this.mainActivity = mainActivity;
    }
    @Override
    public void onSwipeLeft()
    {
        mainActivity.nextSound(null);
    }
    @Override
    public void onSwipeRight()
    {
        mainActivity.previousSound(null);
    }
}
