package com.welrefen.driving.daily.ui.main.create;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.State;

/** Shared steps of the record tests: log in through the intro, tap, type, and the hosts' parts. */
final class RecordRun {
    private RecordRun() {
    }

    /** Starts the app with saved credentials (as "remember me" leaves them) and lands on the list. */
    static AppRunner login(String user, String password) throws IOException {
        AppRunner app = new AppRunner();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.saveLogin(user, password);
        app.launch();
        return app;
    }

    static void type(AppRunner app, int id, String text) {
        ((TextView) app.find(id)).setText(text);
        app.settle();
    }

    /** Taps an entry of the popup menu on show. */
    static void menu(AppRunner app, int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        app.settle();
    }

    /** Taps the view targetId inside row index of a list (a LinearLayout of rows or a ListView). */
    static void tap(AppRunner app, int listId, int index, int targetId) {
        ((ViewGroup) app.find(listId)).getChildAt(index).findViewById(targetId).performClick();
        app.settle();
    }

    static String text(AppRunner app, int id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    static boolean shown(AppRunner app, int id) {
        View v = app.find(id);
        return v != null && v.isShown();
    }

    /** The record the server stored last. */
    static State.DriveRecord lastRecord(AppRunner app) {
        synchronized (app.server.state) {
            return app.server.state.records.get(app.server.state.records.size() - 1);
        }
    }

    /** yyyyMMdd of the server's today plus days. */
    static String day(AppRunner app, int days) {
        return app.server.state.today.plusDays(days).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    static String sent(State.ApiCall call, String key) {
        return call.reqData.get(key).isJsonNull() ? null : call.reqData.get(key).getAsString();
    }

    /** A file in the camera folder of this test's external storage. */
    static File dcim(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
    }

    /** Opens a new record and picks the second of two gallery images (a.png, 40x30 red). */
    static AppRunner newRecordWithGalleryPhoto() throws Exception {
        mediaStore(png(dcim("a.png"), 40, 30, Color.RED),
                png(dcim("b.png"), 30, 40, Color.BLUE));
        AppRunner app = login("driver01", "drive1234!");
        app.click(R.id.floating_action_menu_item2);
        app.click(R.id.img_addImage);
        app.click(R.id.tv_gallery);
        GridView grid = (GridView) app.find(R.id.gridGallery);
        grid.performItemClick(grid.getChildAt(1), 1, 1); // newest first: a.png is second
        app.settle();
        app.click(R.id.tv_title3_right);
        return app;
    }

    /** A w x h PNG of one colour. */
    static File png(File file, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The camera's part: writes the photo where the capture intent asks, and answers RESULT_OK. */
    static void camera(AppRunner app, File photo) throws IOException {
        java.util.Map.Entry<Activity, org.robolectric.shadows.ShadowActivity.IntentForResult> asked =
                app.outside.remove(app.outside.size() - 1);
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getValue().intent.getAction())) throw new AssertionError(asked.getValue().intent);
        Uri out = asked.getValue().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(photo.toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(asked.getKey()).receiveResult(asked.getValue().intent, Activity.RESULT_OK, null);
        app.settle();
    }

    /** Registers the media store stand-in holding these image files (ids 1..n). */
    static void mediaStore(File... images) {
        Media.files = images;
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
    }

    /** The media store's images table: _data and _id, filtered by "_data = ?"; the files open by id. */
    public static final class Media extends ContentProvider {
        static File[] files = new File[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            for (int i = 0; i < files.length; i++) {
                if (selection == null || files[i].getPath().equals(args[0])) c.addRow(new Object[]{files[i].getPath(), i + 1});
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files[(int) ContentUris.parseId(uri) - 1], ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
