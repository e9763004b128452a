/*
 * Checks the record photo in four ways: a gallery image attached to a new record, an attachment
 * deleted before saving, the camera offered when only its permission is granted, and the
 * full-screen viewer of a server photo. saveWithFirstCar finishes a new record the same way each
 * time, and uploaded then reads what the server stored for it: the upload's file name, decoded
 * size and top-left pixel. Each test stops the app in a finally block.
 */
package com.welrefen.driving.daily.ui.main.create;

import static com.welrefen.driving.daily.ui.main.create.RecordRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.per.PermissionCheck;
import com.welrefen.driving.daily.helper.pick.photo.PictureViewActivity;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.State;

/** A photo from the gallery or the camera, uploaded with the record; the full-screen view. */
@RunWith(RobolectricTestRunner.class)
public class RecordPhotoTest {

    /**
     * Picks the first car, types 12150 as the after-distance and saves; the save must return to
     * MainActivity or the test fails here.
     */
    private static void saveWithFirstCar(AppRunner app) {
        app.click(R.id.parent_txt_vehicle_info);
        tap(app, R.id.ll_all_item, 0, R.id.ll_item);
        RecordRun.type(app, R.id.edt_distance_after, "12150");
        app.click(R.id.btn_save);
        assertTrue(app.current() instanceof MainActivity);
    }

    /** The last upload's file name and image size; the last record names that upload. */
    private static String uploaded(AppRunner app) {
        // The last record's picFileId is the key into the server's uploads map.
        State.DriveRecord r = RecordRun.lastRecord(app);
        synchronized (app.server.state) {
            State.Upload u = app.server.state.uploads.get(r.picFileId);
            // Decoding the stored bytes shows that a real image arrived; a missing upload or
            // undecodable bytes make the next lines throw.
            Bitmap b = BitmapFactory.decodeByteArray(u.bytes, 0, u.bytes.length);
            // The record's picUrl must be the server's URL for that upload id.
            assertEquals(app.server.imageUrl(u.id), r.picUrl);
            // Integer.toHexString prints the ARGB pixel, so opaque red reads ffff0000 and opaque
            // green ff00ff00.
            return u.fileName + " " + b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(0, 0));
        }
    }

    private static Bitmap shown(AppRunner app, int id) {
        // Assumes the view holds a BitmapDrawable; the bitmap's size is what the width checks
        // read.
        return ((BitmapDrawable) ((ImageView) app.find(id)).getDrawable()).getBitmap();
    }

    /** The size of the bitmap the viewer's page shows. */
    private static String page(AppRunner app) {
        ViewGroup pager = (ViewGroup) app.find(R.id.view_pager);
        // The pager can hold several page views; the first with a drawable is measured, and "none"
        // is returned if no page has one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable d = ((ImageView) pager.getChildAt(i)).getDrawable();
            if (d != null) return d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
        }
        return "none";
    }

    @Test
    public void galleryPhotoIsUploadedWithTheRecord() throws Exception {
        AppRunner app = RecordRun.newRecordWithGalleryPhoto();
        try {
            assertTrue(RecordRun.shown(app, R.id.iv_vehicleImage));
            assertEquals(40, shown(app, R.id.iv_vehicleImage).getWidth());
            saveWithFirstCar(app);
            // File a.png, 40 by 30, with an opaque red top-left pixel.
            assertEquals("a.png 40x30 ffff0000", uploaded(app));
        } finally {
            app.stop();
        }
    }

    @Test
    public void aDeletedPhotoIsNeitherUploadedNorAttached() throws Exception {
        AppRunner app = RecordRun.newRecordWithGalleryPhoto();
        try {
            // Counts the uploads before the photo is deleted, so saving can be shown to add none.
            int uploads = app.server.state.uploads.size();
            app.click(R.id.iv_delete);
            saveWithFirstCar(app);
            assertEquals(uploads, app.server.state.uploads.size());
            // The saved record names no photo.
            assertTrue(TextUtils.isEmpty(RecordRun.lastRecord(app).picFileId));
        } finally {
            app.stop();
        }
    }

    @Test
    public void withOnlyTheCameraAllowedThePhotoButtonOpensTheCamera() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            Application context = RuntimeEnvironment.getApplication();
            // With both permissions denied, tapping the photo button leaves the app on the
            // PermissionCheck activity, which asks for them.
            shadowOf(context).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            app.click(R.id.floating_action_menu_item2);
            app.click(R.id.img_addImage);
            PermissionCheck check = (PermissionCheck) app.current();
            ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
            shadowOf(context).grantPermissions(Manifest.permission.CAMERA); // the user allows the camera, not the storage
            // The results report granted for the first requested permission and denied for the
            // second.
            check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
            app.settle();
            // The last intent sent outside the app must be the camera capture action.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, app.outside.get(app.outside.size() - 1).getValue().intent.getAction());
        } finally {
            app.stop();
        }
    }

    @Test
    public void cameraPhotoIsUploadedWithTheRecord() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            app.click(R.id.floating_action_menu_item2);
            app.click(R.id.img_addImage);
            app.click(R.id.tv_picture);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the camera opens 300 ms after the choice
            app.settle();
            Uri out = app.outside.get(app.outside.size() - 1).getValue().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera is told to write its photo into the current activity's external cache
            // directory.
            assertEquals(app.current().getExternalCacheDir(), new File(out.getPath()).getParentFile());
            // The camera returns a 64 by 48 green PNG, which the form then shows at width 64.
            RecordRun.camera(app, RecordRun.png(RecordRun.dcim("c.png"), 64, 48, Color.GREEN));
            assertEquals(64, shown(app, R.id.iv_vehicleImage).getWidth());
            saveWithFirstCar(app);
            // The uploaded name is fourteen digits plus .png, not c.png, and the image keeps its
            // size and green pixel.
            assertTrue(uploaded(app), uploaded(app).matches("\\d{14}\\.png 64x48 ff00ff00"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void serverPhotoRotatesAndSavesToTheAlbum() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            app.click(R.id.ll_parent_row); // the newest record, whose photo is the server's odometer_1.png (4x3)
            app.click(R.id.iv_vehicleImage);
            assertTrue(app.current() instanceof PictureViewActivity);
            // The viewer shows the server's 4 by 3 image; rotating swaps the sides to 3 by 4.
            assertEquals("4x3", page(app));
            app.click(R.id.btn_rotate);
            assertEquals("3x4", page(app));

            File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
            assertTrue(dcim.createNewFile()); // a file where the album's folder goes: the save fails
            app.click(R.id.download_image);
            // A failed save shows no toast.
            assertNull(ShadowToast.getTextOfLatestToast());
            // Removing the file lets the next save create the album folder.
            assertTrue(dcim.delete());

            app.click(R.id.download_image);
            assertEquals("사진을 저장했습니다.", ShadowToast.getTextOfLatestToast());
            // The saved image is in the first folder under DCIM, which must hold exactly one file
            // named with digits and .png.
            File[] album = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles(File::isDirectory)[0].listFiles();
            assertEquals(1, album.length);
            assertTrue(album[0].getName(), album[0].getName().matches("\\d+\\.png"));
            // The saved file must decode to an image with a width above zero.
            assertTrue(BitmapFactory.decodeFile(album[0].getPath()).getWidth() > 0);
            app.click(R.id.btn_Close);
            // Closing the viewer returns to the record form.
            assertTrue(app.current() instanceof CreateOperationActivity);
        } finally {
            app.stop();
        }
    }
}
