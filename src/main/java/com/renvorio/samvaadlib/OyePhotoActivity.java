/*
 * Shows a bitmap handed over through AppData at full screen with pinch zoom from
 * PhotoViewAttacher, keeping the toolbar hidden until the photo is tapped. onCreate takes the
 * bitmap from AppData and finishes at once if none is waiting. onDestroy clears that shared slot
 * and releases the attacher, so every launch needs the bitmap set just before. The menu toggles
 * zoom, switches to FIT_XY scaling, or saves the bitmap under AppData's photo id.
 */
package com.renvorio.samvaadlib;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.WindowCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.renvorio.samvaad.data.AppData;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * OyePhotoActivity - Full screen photo view with zooming.
 */
public class OyePhotoActivity extends OyeActionBarActivity {

    static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
    static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";

    private PhotoViewAttacher mAttacher;
    private Bitmap mBitmap;
    private View mToolbarView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The overlay feature must be requested before setContentView, so the photo draws beneath
        // the toolbar.
        supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_oye_photo);
        setHomeAsUpEnabled(savedInstanceState);
        mToolbarView = findViewById(R.id.apptoolbar);
        setToolbar();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        ImageView imageView = (ImageView) findViewById(R.id.iv_photo);
        // Kept as a field because the save menu item needs the same bitmap.
        mBitmap = AppData.getBitmapForOyePhoto();   // NULLed in onDestroy() unless rotating
        if ( mBitmap == null ) {
            finish();
        } else {

            imageView.setImageBitmap(mBitmap);

            // Attach the zoom handler to the image view
            mAttacher = new PhotoViewAttacher(imageView);

            // Lets attach some listeners, not required though!
            mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
            mAttacher.setOnPhotoTapListener(new PhotoTapListener(this));
            // The toolbar starts hidden, matching PhotoTapListener's initial flag of true.
            mToolbarView.setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_view, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_zoom_toggle);
        // mAttacher stays null when onCreate finished for a missing bitmap, so the title is only
        // set once zoom exists. It reads "disable" while zoom is on.
        if (null != item && null != mAttacher) {
            item.setTitle(
                    mAttacher.canZoom()
                            ? R.string.menu_zoom_disable
                            : R.string.menu_zoom_enable);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled = true;
        int menuItemId = item.getItemId();
        if ( menuItemId == android.R.id.home ) {
            finish();

        } else if (menuItemId == R.id.menu_zoom_toggle) {
            mAttacher.setZoomable(!mAttacher.canZoom());
        } else if (menuItemId == R.id.menu_scale_fit_xy) {
            mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

        } else if (menuItemId == R.id.menu_save_photo  ||
                menuItemId == R.id.menu_save_phototext) {

            OyeUtils.savePhotoToAlbum(this, mBitmap, AppData.getIdForOyePhoto() );

        } else {
            bHandled = super.onOptionsItemSelected(item);
        }
        return bHandled;
    }

    @Override
    public void finish() {
        super.finish();

        mSlideOutOnFinish = false;  // Keep the fade-out animation set in onCreate() instead of the slide-out.
    }


    @Override
    public void onDestroy() {
        // Clearing the shared slot releases the static hand-off, so a later open without a new
        // bitmap finishes immediately; a rotation's new instance still finds it.
        if (!isChangingConfigurations()) AppData.setBitmapForOyePhoto(null);
        if (null != mAttacher) {
            mAttacher.cleanup();
        }
        super.onDestroy();
    }


    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
        }
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        /**
         * true means the toolbar is hidden. Each tap flips the flag and the visibility together.
         */
        boolean toolbarHidden = true;


        public PhotoTapListener(AppCompatActivity appCompatActivity) {

        }

        @Override
        public void onPhotoTap(View view, float x, float y) {

            if (!toolbarHidden) {
                toolbarHidden = true;
                mToolbarView.setVisibility(View.GONE);
            } else {
                toolbarHidden = false;
                mToolbarView.setVisibility(View.VISIBLE);
            }

        }
    }

}
