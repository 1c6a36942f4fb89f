/*
 * Lets the user choose the panel wallpaper from four kinds and a blur setting, with a live
 * preview. The saved choice is read from preferences, along with any stored custom image. Clicks
 * and the image picker change only fields and the preview. On back press, if isChanged finds a
 * difference from what was stored, a SaveWallpaperDialog is shown instead of closing. save writes
 * the type and blur flag. Only for a newly picked custom image does it also store that image and a
 * blurred copy as Base64 JPEG through DatabaseManager. In every case it then sends
 * UPDATE_WALLPAPER to ControlCenterService.
 */
package com.privedex.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.Constants;
import com.privedex.database.DatabaseManager;
import com.privedex.database.FileUtils;
import com.privedex.dialog.SaveWallpaperDialog;
import com.privedex.service.ControlCenterService;
import com.privedex.view.CCImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.wasabeef.blurry.Blurry;

// Panel wallpaper: default, current (blurred), custom image (optionally blurred) or transparent
public class BackgroundActivity extends Activity {

    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int BLUR_RADIUS = 20;
    private static final int BLUR_SAMPLING = 7;

    private CCImageView ivPreview;
    /**
     * Indexed by the WALLPAPER constants, so those four constants must be 0 to 3 or the lookups
     * below throw.
     */
    private RadioButton[] rbWallpaper = new RadioButton[4];
    private CheckBox cbBlur;

    /**
     * Choice on screen, not yet saved; isChanged compares it with the stored preference.
     */
    private int wallpaperType;
    private boolean isBlur;
    private Bitmap bmCustom;
    /**
     * True from a successful pick until save has stored the image, so one picked image is written
     * only once.
     */
    private boolean isNewImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);

        wallpaperType = AppPreferencesUtils.getInstance(this).getInt(Constants.DATA_KEY.WALLPAPER, Constants.WALLPAPER.DEFAULT);
        isBlur = AppPreferencesUtils.getInstance(this).getBoolean(Constants.DATA_KEY.IS_BLUR, false);
        String image = FileUtils.readFromFile(this, false);
        // With no stored image bmCustom stays null, and choosing custom then has no effect until
        // an image is picked.
        if (!image.isEmpty())
            bmCustom = decodeToBase64(image);

        ivPreview = (CCImageView) findViewById(R.id.activity_background_iv_preview);
        rbWallpaper[Constants.WALLPAPER.DEFAULT] = (RadioButton) findViewById(R.id.activity_background_rb_default);
        rbWallpaper[Constants.WALLPAPER.CURRENT] = (RadioButton) findViewById(R.id.activity_background_rb_current);
        rbWallpaper[Constants.WALLPAPER.CUSTOM] = (RadioButton) findViewById(R.id.activity_background_rb_custom);
        rbWallpaper[Constants.WALLPAPER.TRANSPARENT] = (RadioButton) findViewById(R.id.activity_background_rb_transparent);
        cbBlur = (CheckBox) findViewById(R.id.activity_background_cb_blur);

        for (RadioButton radioButton : rbWallpaper)
            radioButton.setOnClickListener(onClickListener);
        cbBlur.setOnClickListener(onClickListener);
        findViewById(R.id.activity_background_bt_up).setOnClickListener(onClickListener);

        // Restores the saved state to the widgets before the first preview, so the screen opens on
        // the stored choice.
        rbWallpaper[wallpaperType].setChecked(true);
        cbBlur.setChecked(isBlur);
        updatePreview();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_background_bt_up:
                    onBackPressed();
                    break;
                case R.id.activity_background_rb_default:
                    wallpaperType = Constants.WALLPAPER.DEFAULT;
                    updatePreview();
                    break;
                case R.id.activity_background_rb_current:
                    wallpaperType = Constants.WALLPAPER.CURRENT;
                    updatePreview();
                    break;
                case R.id.activity_background_rb_custom:
                    // Custom does not change the type here; onActivityResult switches to it only
                    // once an image is available.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    break;
                case R.id.activity_background_rb_transparent:
                    wallpaperType = Constants.WALLPAPER.TRANSPARENT;
                    updatePreview();
                    break;
                case R.id.activity_background_cb_blur:
                    // The click listener runs after the box has toggled, so isChecked already
                    // gives the new state.
                    isBlur = cbBlur.isChecked();
                    updatePreview();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE)
            return;
        // A cancelled picker or a result without a URI leaves the previous custom image in place.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // decodeStream returns null for data that is not an image, and then nothing
                // changes.
                if (bitmap != null) {
                    bmCustom = scaleToScreen(bitmap);
                    isNewImage = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // custom needs an image: without one the previous choice stays
        if (bmCustom != null)
            wallpaperType = Constants.WALLPAPER.CUSTOM;
        // Re-checks the button of the effective type, e.g. after cancelling with no image the
        // check goes back to the earlier choice.
        rbWallpaper[wallpaperType].setChecked(true);
        updatePreview();
    }

    private void updatePreview() {
        // Only the custom image honours isBlur; the current system wallpaper is always shown
        // blurred, and any type other than the first three shows the transparent resource.
        if (wallpaperType == Constants.WALLPAPER.CUSTOM) {
            if (isBlur)
                Blurry.with(this).radius(BLUR_RADIUS).sampling(BLUR_SAMPLING).from(bmCustom).into(ivPreview);
            else
                ivPreview.setImageBitmap(bmCustom);
        } else if (wallpaperType == Constants.WALLPAPER.CURRENT) {
            // Assumes the system wallpaper drawable is a BitmapDrawable; the cast throws for any
            // other drawable type.
            Bitmap bitmap = ((BitmapDrawable) WallpaperManager.getInstance(this).getDrawable()).getBitmap();
            Blurry.with(this).radius(BLUR_RADIUS).sampling(BLUR_SAMPLING).from(bitmap).into(ivPreview);
        } else if (wallpaperType == Constants.WALLPAPER.DEFAULT) {
            ivPreview.setImageResource(R.drawable.wallpaper);
        } else {
            ivPreview.setImageResource(R.drawable.transparent_wallpaper);
        }
    }

    private boolean isChanged() {
        // A freshly picked image counts as a change even when the type and blur flag equal the
        // stored values.
        return isNewImage
                || wallpaperType != AppPreferencesUtils.getInstance(this).getInt(Constants.DATA_KEY.WALLPAPER, Constants.WALLPAPER.DEFAULT)
                || isBlur != AppPreferencesUtils.getInstance(this).getBoolean(Constants.DATA_KEY.IS_BLUR, false);
    }

    @Override
    public void onBackPressed() {
        if (isChanged())
            new SaveWallpaperDialog(this);
        else
            super.onBackPressed();
    }

    /**
     * Type and blur are always stored; image rows are written only when custom is chosen and a new
     * image has not been stored yet.
     */
    public void save() {
        AppPreferencesUtils.getInstance(this).setInt(Constants.DATA_KEY.WALLPAPER, wallpaperType);
        AppPreferencesUtils.getInstance(this).setBoolean(Constants.DATA_KEY.IS_BLUR, isBlur);
        if (wallpaperType == Constants.WALLPAPER.CUSTOM && isNewImage) {
            ImageView blurView = new ImageView(this);
            Blurry.with(this).radius(BLUR_RADIUS).sampling(BLUR_SAMPLING).from(bmCustom).into(blurView);
            // Reads the drawable right after into(), so this depends on Blurry having set it
            // synchronously on the off-screen view.
            Bitmap bmBlur = ((BitmapDrawable) blurView.getDrawable()).getBitmap();

            DatabaseManager databaseManager = DatabaseManager.getInstance(this);
            // the wallpaper row is made once, before the first image is stored
            if (FileUtils.readFromFile(this, false).isEmpty())
                databaseManager.initWallpaper();
            // The full image and its blurred copy are both stored, so the service can show either
            // one without blurring again.
            databaseManager.updateWallpaper(encodeToBase64(bmCustom));
            databaseManager.updateWallpaperBlur(encodeToBase64(bmBlur));
            isNewImage = false;
        }
        // Sent even when no image was written, so the service picks up a changed type or blur
        // flag.
        Intent intent = new Intent(this, ControlCenterService.class);
        intent.setAction(Constants.INTENT_ACTION.UPDATE_WALLPAPER);
        startService(intent);
    }

    // Keeps the image within the screen size so the stored strings stay small enough for the database row
    private Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Compares long side with long side so orientation does not matter: screen 1080x1920 and
        // image 4000x3000 give 1920/4000 = 0.48, which yields 1920x1440.
        float scale = (float) Math.max(metrics.widthPixels, metrics.heightPixels) / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images whose long side already fits (scale 1 or more) are never enlarged.
        if (scale >= 1)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }

    private static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // JPEG at quality 90 drops any transparency in the picked image and keeps the string
        // shorter than PNG would.
        image.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeToBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        // Returns null when the decoded bytes are not an image; a malformed Base64 string makes
        // Base64.decode throw IllegalArgumentException.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
