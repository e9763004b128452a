/*
 * Robolectric tests that drive the record screen through AppRunner against the app's in-process
 * server. They check that a negative distance or a closed month blocks the save with a popup, and
 * that the vehicle history keeps three entries which can be deleted. They also check that a failed
 * photo upload shows a message and saves nothing, and that camera photos are turned by their EXIF
 * orientation tag. Each test logs in through RecordRun, clicks views by id and stops the app in
 * finally, so the next test starts fresh. Results are read from on-screen texts, the current
 * activity and the recorded CARMN_1002 calls, which are the record-save API.
 */
package com.welrefen.driving.daily.ui.main.create;

import static com.welrefen.driving.daily.ui.main.create.RecordRun.tap;
import static com.welrefen.driving.daily.ui.main.create.RecordRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.utils.CameraImageHelper;
import com.welrefen.driving.daily.run.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The rules that new and edited records rest on: distance, closed month, car history, upload replies, EXIF rotation. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    /**
     * Opens the vehicle picker and taps row index of its car list; each pick also enters the
     * vehicle history that the history test reads back.
     */
    private static void pickCar(AppRunner app, int index) {
        app.click(R.id.parent_txt_vehicle_info);
        tap(app, R.id.ll_all_item, index, R.id.ll_item);
    }

    /**
     * The before field is filled from the car's last distance, so typing only the after value can
     * give a negative distance that must block the save.
     */
    @Test
    public void distanceIsAfterLessBeforeAndANegativeOneIsRefused() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            app.click(R.id.floating_action_menu_item2);
            pickCar(app, 0); // 12가3456: last driven to 12,100 km
            RecordRun.type(app, R.id.edt_distance_after, "12000");
            // 12000 − 12100 gives −100, shown without a thousands separator.
            assertEquals("-100", text(app, R.id.txt_distance));
            app.click(R.id.btn_save);
            assertTrue(app.texts().contains(app.current().getString(R.string.POP_024)));
            app.click(R.id.btn_dlg_ok);
            RecordRun.type(app, R.id.edt_distance_before, "11900");
            // Typed plain digits come back with a comma, so the before field formats its own
            // input.
            assertEquals("11,900", text(app, R.id.edt_distance_before));
            assertEquals("100", text(app, R.id.txt_distance));
            // No save is attempted after the fix, so an empty call list shows that the refused
            // attempt never reached the server.
            assertTrue(app.calls("CARMN_1002").isEmpty());
        } finally {
            app.stop();
        }
    }

    /**
     * Picking a date in a closed month shows POP_023 at once, and the same popup appears again on
     * save, because the date stays as picked.
     */
    @Test
    public void closedMonthRefusesTheSave() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            app.click(R.id.floating_action_menu_item2);
            app.click(R.id.txt_using_date);
            LocalDate closed = app.server.state.today.minusMonths(4); // closed in the seed
            ((DatePicker) app.find(R.id.datepicker)).updateDate(closed.getYear(), closed.getMonthValue() - 1, closed.getDayOfMonth());
            app.click(R.id.btnSet);
            String pop023 = app.current().getString(R.string.POP_023);
            assertTrue(app.texts().contains(pop023));
            app.click(R.id.btn_dlg_ok);

            pickCar(app, 2);
            RecordRun.type(app, R.id.edt_distance_after, "31000");
            app.click(R.id.btn_save);
            assertTrue(app.texts().contains(pop023));
            assertTrue(app.calls("CARMN_1002").isEmpty());
        } finally {
            app.stop();
        }
    }

    /**
     * Booking info shows its own day and can move it, so it must check the closed month of that
     * day rather than the date picked on the record screen.
     */
    @Test
    public void bookingInfoChecksTheMonthOfTheDayItShows() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            app.click(R.id.floating_action_menu_item2);
            app.click(R.id.txt_using_date);
            LocalDate open = app.server.state.today.minusMonths(3).withDayOfMonth(1); // the month after a closed one
            ((DatePicker) app.find(R.id.datepicker)).updateDate(open.getYear(), open.getMonthValue() - 1, 1);
            app.click(R.id.btnSet);
            app.click(R.id.ll_car_info);
            RecordRun.menu(app, R.id.item_3);
            app.click(R.id.parent_txt_vehicle_info);

            app.click(R.id.iv_pre_date); // the last day of the closed month
            app.click(R.id.btn_okay);
            assertTrue(app.texts().contains(app.current().getString(R.string.POP_023)));
            // The refusal keeps the user on the booking screen instead of returning a date.
            assertTrue(app.current() instanceof BookingInfoActivity);
        } finally {
            app.stop();
        }
    }

    /**
     * Reads the tv_name text of every history row in display order, newest first as the assertions
     * show.
     */
    private static List<String> history(AppRunner app) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = (ViewGroup) app.find(R.id.ll_history_item);
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return out;
    }

    @Test
    public void carHistoryKeepsTheLastThreeAndEntriesCanBeDeleted() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            app.click(R.id.floating_action_menu_item2);
            // Four picks, one more than the history holds, so the first car (12가3456) must drop
            // out.
            for (int i = 0; i < 4; i++) pickCar(app, i);
            app.click(R.id.parent_txt_vehicle_info);
            assertEquals("[78라1234, 56다7890, 34나5678(지정차량)]", history(app).toString());

            // Index 2 is the bottom, oldest row; after it is removed, index 1 is the last one left
            // below the newest.
            tap(app, R.id.ll_history_item, 2, R.id.del_history); // the oldest first, then the middle one
            assertEquals("[78라1234, 56다7890]", history(app).toString());
            tap(app, R.id.ll_history_item, 1, R.id.del_history);
            assertEquals("[78라1234]", history(app).toString());
            // Picking from the history sets the vehicle, and reopening shows one entry, so picking
            // the same car again adds no duplicate.
            tap(app, R.id.ll_history_item, 0, R.id.tv_name);
            assertEquals("78라1234", text(app, R.id.txt_vehicle_info));
            app.click(R.id.parent_txt_vehicle_info);
            assertEquals("[78라1234]", history(app).toString());
        } finally {
            app.stop();
        }
    }

    @Test
    public void uploadErrorsShowTheirMessageAndSaveNothing() throws Exception {
        // Opens a new record that already has a gallery photo attached, so the save first uploads
        // the photo.
        AppRunner app = RecordRun.newRecordWithGalleryPhoto();
        try {
            pickCar(app, 0);
            RecordRun.type(app, R.id.edt_distance_after, "12150");
            // Changing the gate key makes the server refuse the key the app read at launch; the
            // app shows the server's message.
            app.server.gate.put("c_cloude_key", "ROTATED-KEY"); // the key the app read at start is refused
            app.click(R.id.btn_save);
            assertTrue(app.texts().toString(), app.texts().contains("인증키가 올바르지 않습니다."));
            app.click(R.id.btn_dlg_ok);

            // With the server stopped, the second save gets no reply and the app shows its own
            // transfer-error text and stays on the form.
            app.server.stop(); // no reply at all
            app.click(R.id.btn_save);
            assertTrue(app.texts().contains("사진전송중에 오류가 발생했습니다. 다시 시도해주세요."));
            assertTrue(app.current() instanceof CreateOperationActivity);
            assertTrue(app.calls("CARMN_1002").isEmpty());
        } finally {
            app.stop();
        }
    }

    /**
     * Writes a 40x30 red JPEG into the camera folder, then stamps its EXIF orientation and
     * rewrites the file through saveAttributes. Directories are made first because
     * FileOutputStream does not create them.
     */
    private static File jpeg(String name, int orientation) throws Exception {
        File f = RecordRun.dcim(name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return f;
    }

    /** PNG or JFIF, from the file's first bytes. */
    private static String magic(File f) throws Exception {
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        // A PNG's second byte is 'P' (0x89 'P' 'N' 'G'), and a JPEG starts with FF D8; anything
        // else gives "?".
        return b[1] == 'P' ? "PNG" : b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? "JFIF" : "?";
    }

    /**
     * A 90° tag swaps width and height (40x30 to 30x40), while 180° and normal keep 40x30.
     */
    @Test
    public void cameraPhotoIsTurnedAsItsExifSays() throws Exception {
        File upright = jpeg("upright.jpg", ExifInterface.ORIENTATION_NORMAL);
        File turned = jpeg("turned.jpg", ExifInterface.ORIENTATION_ROTATE_90);
        File down = jpeg("down.jpg", ExifInterface.ORIENTATION_ROTATE_180);

        Bitmap b = CameraImageHelper.loadResizedBitmap(Uri.fromFile(upright));
        assertEquals("40x30", b.getWidth() + "x" + b.getHeight());
        b = CameraImageHelper.loadResizedBitmap(Uri.fromFile(turned));
        assertEquals("30x40", b.getWidth() + "x" + b.getHeight());
        b = CameraImageHelper.loadResizedBitmap(Uri.fromFile(down));
        assertEquals("40x30", b.getWidth() + "x" + b.getHeight());

        BitmapFactory.Options bounds = new BitmapFactory.Options(); // a turned file is written back upright, as PNG
        // inJustDecodeBounds reads only the size, proving that the file on disk was rewritten, not
        // only the returned bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(turned.getPath(), bounds);
        assertEquals("30x40 PNG", bounds.outWidth + "x" + bounds.outHeight + " " + magic(turned));
        assertEquals("JFIF", magic(upright));
    }
}
