/*
 * Builds and submits one daily driving record: the date, the vehicle or the booking, the odometer
 * readings before and after, a usage classification, a destination and an optional photo, all sent
 * through ApiRequester commands whose replies come back to onResponse under the same command
 * string. onCreate reads the user and business ids from MemoryPreferences and checks for a
 * DrivingItem extra. With one, the fields are filled and locked until the title-bar menu unlocks
 * them. Without one, a blank form opens in car or booking mode, restored from the stored
 * POPUP_INDEX. Config (CARMN_0002, sent twice in a chain), closed status (CARMN_1005, stored as
 * USE_YN) and the last odometer value (CARMN_1004) shape the form, while text watchers reformat
 * the odometer fields and recompute the distance that gates the save button. Saving first uploads
 * a newly picked photo with UploadTask when imageName is set, then sends CARMN_1002.
 */
package com.welrefen.driving.daily.ui.main.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.dialog.SystemDialogs;
import com.welrefen.driving.daily.helper.network.ApiRequester;
import com.welrefen.driving.daily.helper.network.LoadingDialog;
import com.welrefen.driving.daily.helper.per.PermissionHelper;
import com.welrefen.driving.daily.helper.picker.DateTimePickerDialog;
import com.welrefen.driving.daily.helper.picker.InfoPopupDialog;
import com.welrefen.driving.daily.helper.picker.ThreeItemPopupMenu;
import com.welrefen.driving.daily.helper.picker.TwoItemPopupMenu;
import com.welrefen.driving.daily.helper.upload.BitmapEncoder;
import com.welrefen.driving.daily.helper.upload.UploadTask;
import com.welrefen.driving.daily.helper.pick.gallery.PercentageCropImageView;
import com.welrefen.driving.daily.helper.pick.photo.PictureViewActivity;
import com.welrefen.driving.daily.helper.pick.photo.args.PhotoArgs;
import com.welrefen.driving.daily.helper.utils.CameraImageHelper;
import com.welrefen.driving.daily.helper.utils.DateFormatUtil;
import com.welrefen.driving.daily.helper.utils.ImagePicker;
import com.welrefen.driving.daily.request.ClosedResponse;
import com.welrefen.driving.daily.request.CodeConfigResponse;
import com.welrefen.driving.daily.request.ConfigResponse;
import com.welrefen.driving.daily.request.CodeListRequest;
import com.welrefen.driving.daily.request.DailyCheckRequest;
import com.welrefen.driving.daily.request.DrivePhotoRequest;
import com.welrefen.driving.daily.request.DriveSaveRequest;
import com.welrefen.driving.daily.request.FileUploadResponse;
import com.welrefen.driving.daily.request.MaxDistanceResponse;
import com.welrefen.driving.daily.request.MonthRequest;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.welrefen.driving.daily.ui.main.create.model.NameValuePair;
import com.welrefen.driving.daily.ui.main.item.CarNumberItem;
import com.welrefen.driving.daily.ui.main.item.DrivingItem;
import com.webcash.sws.image.BitmapLoader;
import com.webcash.sws.log.Logger;
import com.webcash.sws.pref.MemoryPreferences;
import com.webcash.sws.pref.PreferenceDelegator;
import com.webcash.sws.util.date.DateUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This screen creates a new driving record, or shows one passed under EXTRA_DRIVING_ITEM and can edit it.
 * After a successful save or photo request it closes with result code 1001.
 */
public class CreateOperationActivity extends SuperActivity implements View.OnClickListener, ApiRequester.ResultListener {
    /**
     * Holds this same Activity and is passed to the picker, the permission helper and the info
     * popup.
     */
    private Activity activity;
    /**
     * Destination memo taken from an edited record; while it is empty, unlocking the form shows a
     * hint in the destination field instead of text.
     */
    private String destinationValue;
    /**
     * Using date as a yyyyMMdd string. A null value makes updateUsingDate fall back to the current
     * time held in mCal.
     */
    private String usingDate;
    private ApiRequester apiRequester;
    /**
     * Bitmap from the camera or the gallery; it is encoded and uploaded on save. It is null after
     * the preview is deleted.
     */
    private Bitmap lastImageBitmap;
    /**
     * A non-null imageName marks a new local photo that must be uploaded before saving, and the
     * upload sends it as the file name; recentImagePath is the local source string that the
     * preview opens.
     */
    private String imageName, recentImagePath;
    /**
     * Stays hidden until the second CARMN_0002 response makes it visible.
     */
    private LinearLayout loadLayout;
    LoadingDialog loading;
    private String popupIndex = "";

    /**
     * Three classification pairs with keys "1" to "3"; a key minus one is the row index used by
     * curPosition.
     */
    private ArrayList<NameValuePair> classList;
    ArrayList<CarNumberItem> receipts;

    private Button btnSave;
    private EditText edt_distance_before, edtDestination;
    EditText edt_distance_after;
    private TextView txtClassification, txtDistance;

    /**
     * True when a DrivingItem extra was passed. It decides the locked start-up, sending seqNo on
     * save, the CARMN_1005 follow-up and which image the preview opens.
     */
    private boolean isEdit;
    /**
     * Zero-based index of the checked classification row, or -1 when none is checked; classId "2"
     * maps to row 1.
     */
    private int curPosition = -1;
    /**
     * Server-side image fields. They come from an edited record or from a successful upload, and
     * the delete button clears them to empty strings.
     */
    String imagePreviewUrl, imageFileId, imageFileName;

    private LinearLayout parentInfo, parent_txt_vehicle_info, parentClassification, parentDestination;
    LinearLayout addImageLayout;

    private PercentageCropImageView imgPreview;

    private TextView vehicleInfoText, txt_using_date, txtChooseCar;
    ImageView img_addImage, img_delete, imgSearch, img_narrow2, img_narrow3;
    FrameLayout fl_vehicleImage;
    /**
     * Record fields sent by the requests. The distance strings hold plain digits without commas,
     * and the booking fields matter only outside car mode.
     */
    private String seqNo = "", classId = "", className = "", formattedDate = "", carNo = "", distanceBefore = "", distanceAfter = "", distanceResult = "", destinationValueMax = "", bookingAllDayYn = "", bookingStart = "", bookingEnd = "";

    /**
     * True for entering a car number, false for picking a booking; it chooses the date type "1" or
     * "2" sent on save and which screen the vehicle row opens.
     */
    boolean isCarMode = true;
    /**
     * The four ids read in the constructor go into the photo upload parameters. USE_YN keeps the
     * closed flag from CARMN_1005, and bizNo and userId are filled in onCreate.
     */
    private String CHNL_ID, PTL_ID, USE_INTT_ID, USER_ID, USE_YN = "", bizNo, userId;
    /**
     * Code type for CARMN_0002. It starts at "4" and becomes "2" after the first response, which
     * makes the second request and its reply take the other branch.
     */
    private String operType = "4";
    /**
     * Booking index returned by BookingInfoActivity and passed back to it as the INDEX extra on
     * the next launch.
     */
    private int index = 0;

    /**
     * Reads the ids when the Activity object is constructed, before onCreate, so they reflect
     * MemoryPreferences as it was at that moment.
     */
    public CreateOperationActivity() {
        CHNL_ID = MemoryPreferences.getString("CHNL_ID");
        PTL_ID = MemoryPreferences.getString("PTL_ID");
        USE_INTT_ID = MemoryPreferences.getString("USE_INTT_ID");
        USER_ID = MemoryPreferences.getString("USER_ID");
    }

    /**
     * Switches between car mode (1) and booking mode (2). Each branch runs only when the mode
     * really changes, and it clears the car number, the vehicle text and the after reading, resets
     * the before reading to "0" and changes the hint. Any other index does nothing.
     */
    private void setCarInfoMode(int index) {
        switch (index) {
            case 1: // car info
                if (!isCarMode) {
                    carNo = "";
                    vehicleInfoText.setText("");
                    edt_distance_after.setText("");
                    edt_distance_before.setText("0");
                    isCarMode = true;
                    vehicleInfoText.setHint(getResources().getString(R.string.CREATE_18));
                }

                break;

            case 2: // booking info
                if (isCarMode) {
                    isCarMode = false;
                    carNo = "";
                    vehicleInfoText.setText("");
                    edt_distance_after.setText("");
                    edt_distance_before.setText("0");
                    vehicleInfoText.setHint(getResources().getString(R.string.CREATE_19));
                }
                break;
        }
    }

    /**
     * Opens PictureViewActivity with a page list that holds only the given path, for a full-screen
     * view of the preview image.
     */
    private void previewImage(String imgPath) {
        PhotoArgs args = new PhotoArgs(this);
        args.pages.resetCurrentItem();
        ArrayList<String> source = new ArrayList<>();
        source.add(imgPath);
        args.pages.setUuidList(source);
        Intent intent = new Intent(this, PictureViewActivity.class);
        intent.putExtras(args.getBundle());
        startActivity(intent);
    }


    /**
     * Locks or unlocks the editable fields and the vehicle, classification and date rows; the
     * image and save controls are shown or hidden elsewhere.
     */
    private void setInputMode(boolean isEnabled) {
        edt_distance_after.setEnabled(isEnabled);
        edtDestination.setEnabled(isEnabled);
        edt_distance_before.setEnabled(isEnabled);
        parent_txt_vehicle_info.setEnabled(isEnabled);
        parentClassification.setEnabled(isEnabled);
        txt_using_date.setEnabled(isEnabled);
    }

    /**
     * Created once with the Activity; its time serves as "today" when usingDate is still null.
     */
    private final Calendar mCal = Calendar.getInstance();
    /**
     * Parts of the using date: dd and yyyyMM feed CARMN_1004, while mm and yyyy feed CARMN_1005.
     * They are refreshed by updateUsingDate and by the date picker.
     */
    private String dd = "", yyyyMM = "", mm = "", yyyy = "";
    /**
     * Tracks whether a preview image is present; unlocking the form uses it to pick between the
     * preview frame and the add-image layout.
     */
    boolean hasImage;

    /**
     * Builds the request object for one command and hands it to apiRequester; the reply arrives in
     * onResponse or onError. Any exception thrown while building is printed and swallowed, so no
     * request is sent in that case.
     */
    final void sendRequest(String command) {
        try {
            switch (command) {
                case "CARMN_0002":
                    CodeListRequest codeListRequest = new CodeListRequest();
                    String bizNO = MemoryPreferences.getString("BIZ_NO");
                    String userID = MemoryPreferences.getString("USER_ID");
                    // The first stage shows the loading dialog, and its response dismisses it. The
                    // second stage also sends code list "6" and does not show the dialog again.
                    if (operType.equals("4")) {
                        codeListRequest.setBizNo(bizNO);
                        codeListRequest.setUserId(userID);
                        codeListRequest.setCodeType(operType);
                        loading.show();
                        apiRequester.requestApi(command, codeListRequest.getRequestData(), false);
                    } else {
                        codeListRequest.setBizNo(bizNO);
                        codeListRequest.setUserId(userID);
                        codeListRequest.setCodeList("6");
                        codeListRequest.setCodeType(operType);
                        apiRequester.requestApi(command, codeListRequest.getRequestData(), false);
                    }
                    break;
                case "CARMN_1002":
                    // Save request. It reads the fields as they are at call time, so after an
                    // upload the image id, name and URL set in onSuccess are included.
                    DriveSaveRequest driveSaveRequest = new DriveSaveRequest();
                    driveSaveRequest.setBizNo(bizNo);
                    driveSaveRequest.setUserId(userId);
                    driveSaveRequest.setCarNo(carNo);
                    driveSaveRequest.setUseDt(formattedDate);
                    // A new record sends an empty SQNO, and an edit sends its own.
                    driveSaveRequest.setSeqNo(isEdit ? seqNo : "");
                    driveSaveRequest.setUseType(classId);
                    driveSaveRequest.setDriveAfterDistance(distanceAfter);
                    driveSaveRequest.setDriveBeforeDistance(distanceBefore);
                    driveSaveRequest.setDriveDistance(distanceResult);
                    driveSaveRequest.setDriveAfterPicFileIdnt(imageFileId);
                    driveSaveRequest.setDriveAfterPicFileNm(imageFileName);
                    driveSaveRequest.setDestination(edtDestination.getText().toString());
                    driveSaveRequest.setDriveAfterPicUrl(imagePreviewUrl);
                    // In car mode the start, end and all-day fields go out empty. In booking mode
                    // they carry the booking chosen in BookingInfoActivity, with the times passed
                    // through removeColons.
                    driveSaveRequest.setDateType(isCarMode ? "1" : "2");
                    driveSaveRequest.setStartHh(isCarMode ? "" : DateFormatUtil.removeColons(bookingStart));
                    driveSaveRequest.setEndHh(isCarMode ? "" : DateFormatUtil.removeColons(bookingEnd));
                    driveSaveRequest.setAllDayYn(isCarMode ? "" : bookingAllDayYn);
                    apiRequester.requestApi(command, driveSaveRequest.getRequestData(), true);
                    break;
                case "CARMN_1003":
                    // Sent from the second title-bar menu item after confirmation. It carries
                    // seqNo, the using date and the current image id.
                    DrivePhotoRequest drivePhotoRequest = new DrivePhotoRequest();
                    drivePhotoRequest.setBizNo(bizNo);
                    drivePhotoRequest.setUserId(userId);
                    drivePhotoRequest.setCarNo(carNo);
                    drivePhotoRequest.setSeqNo(seqNo);
                    drivePhotoRequest.setDate(usingDate);
                    drivePhotoRequest.setDriveAfterPicFileIdnt(imageFileId);
                    apiRequester.requestApi(command, drivePhotoRequest.getRequestData(), true);
                    break;
                case "CARMN_1004":
                    // Day-level query for the selected car; its response overwrites the before
                    // reading with the latest after reading.
                    DailyCheckRequest dailyCheckRequest = new DailyCheckRequest();
                    dailyCheckRequest.setBizNo(bizNo);
                    dailyCheckRequest.setCarNo(carNo);
                    dailyCheckRequest.setUserId(userId);
                    dailyCheckRequest.setDd(dd);
                    dailyCheckRequest.setYyyymm(yyyyMM);
                    apiRequester.requestApi(command, dailyCheckRequest.getRequestData(), true);
                    break;
                case "CARMN_1005":
                    // Month-level query whose response tells whether the month is closed.
                    MonthRequest monthRequest = new MonthRequest();
                    monthRequest.setBizNo(bizNo);
                    monthRequest.setMm(mm);
                    monthRequest.setYyyy(yyyy);
                    apiRequester.requestApi(command, monthRequest.getRequestData(), true);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses usingDate, or takes mCal's time when it is null, then formats the date with
     * formatCompactDate. The first eight characters become usingDate, and slices give yyyyMM (0 to
     * 6), mm (4 to 6), dd (6 to 8) and yyyy (0 to 4). formattedDate receives the whole compact
     * string, not only its first eight characters. The return value is a display label built from
     * the same Date.
     */
    private String updateUsingDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String compactDate = "";
        Date date = null;
        try {
            date = usingDate != null ? df.parse(usingDate) : mCal.getTime();
            compactDate = DateFormatUtil.formatCompactDate(date);
            usingDate = compactDate.substring(0, 8);
            dd = compactDate.substring(6, 8);
            yyyyMM = compactDate.substring(0, 6);
            mm = compactDate.substring(4, 6);
            yyyy = compactDate.substring(0, 4);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Pattern with unpadded month and day and local unit characters between the parts; the
        // picker later reads this label back with parseKoreanDate.
        SimpleDateFormat labelFormat = new SimpleDateFormat("yyyy'년' M'월' d'일'");
        String label = labelFormat.format(date);
        Logger.debug("mDate ---> ", compactDate + " -  - " + usingDate + " hhhh " + dd + " ff " + yyyyMM);
        formattedDate = compactDate;

        return label;
    }

    /**
     * Save is enabled only when all six shown values are non-empty: the after reading, the date,
     * the before reading, the vehicle text, the distance and the classification. Destination and
     * photo are not required. It is called after every change that can affect these fields.
     */
    final void updateSaveButton() {
        if (!edt_distance_after.getText().toString().equals("") &&
                !txt_using_date.getText().toString().equals("") &&
                !edt_distance_before.getText().toString().equals("") &&
                !vehicleInfoText.getText().toString().equals("") &&
                !txtDistance.getText().toString().equals("") &&
                !txtClassification.getText().toString().equals("")
        )
            btnSave.setEnabled(true);
        else
            btnSave.setEnabled(false);

    }

    // Recomputes the driven distance from the before/after odometer fields
    private void calculateDistance() {
        // Commas inserted by AmountTextWatcher are stripped before parsing. Example: before
        // "12,300" and after "12,450" give 12450 - 12300 = 150, so distanceResult becomes "150"
        // and the label shows formatNumber("150").
        String before = edt_distance_before.getText().toString().replace(",", "");
        String after = edt_distance_after.getText().toString().replace(",", "");

        // An empty after field counts as 0, so a before value of 500 with no after value yields
        // -500, which the save click rejects.
        after = after.equals("") ? "0" : after;

        long distance;
        // With an empty before field the distance is 0 whatever the after value is.
        if (!"".equals(before)) {
            long beforeValue = Long.parseLong(before);
            distance = Long.parseLong(after) - beforeValue;
        } else {
            distance = 0;
        }
        txtDistance.setText(DateFormatUtil.formatNumber(String.valueOf(distance)));

        // The comma-free strings are kept for the save request and for the sign check in the save
        // click.
        distanceResult = String.valueOf(distance);
        distanceAfter = after;
        distanceBefore = before;
        updateSaveButton();
    }

    /**
     * Only closes the loading dialog and logs the value; the form stays as it is and no message is
     * shown.
     */
    @Override
    public void onError(Object value) {
        loading.dismiss();
        Logger.debug("Error ", value.toString());
    }

    /**
     * Handles each command's reply. Any exception while parsing is printed and swallowed, and for
     * CARMN_1002 and CARMN_1003 the loading dialog is dismissed before parsing.
     */
    @Override
    public void onResponse(String command, Object value) {
        try {
            switch (command) {
                case "CARMN_0002":
                    loading.dismiss();
                    CodeConfigResponse cfgContainer = new ConfigResponse(value).getConfig();
                    // First config stage. A UseYn of "N" hides the arrow and disables the
                    // car-or-booking chooser. Edit mode then asks for the closed status. operType
                    // has to change before the resend, so that the second request carries code
                    // type "2" and its reply takes the else branch.
                    if (operType.equals("4")) {
                        if (cfgContainer.getUseYn().equals("N")) {
                            findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                            findViewById(R.id.ll_car_info).setEnabled(false);
                        }
                        if (isEdit) {
                            sendRequest("CARMN_1005");
                        }
                        operType = "2";
                        sendRequest("CARMN_0002");
                    } else {
                        // Second config stage. Any UseYn other than "Y" hides the destination row;
                        // the form body becomes visible afterwards.
                        if (!cfgContainer.getUseYn().equals("Y")) {
                            parentDestination.setVisibility(View.GONE);
                        }
                        loadLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case "CARMN_1002":
                    loading.dismiss();
                    // Result code 1001 tells the caller that the record changed.
                    setResult(1001);
                    finish();
                    overridePendingTransition(R.anim.default_stop_animation, R.anim.slide_out_right);
                    break;
                case "CARMN_1003":
                    loading.dismiss();
                    setResult(1001);
                    finish();
                    overridePendingTransition(R.anim.default_stop_animation, R.anim.slide_out_right);

                    break;
                case "CARMN_1004":
                    // Setting the before reading fires its AmountTextWatcher, which reformats the
                    // value and recomputes the distance. updateSaveButton then runs again.
                    MaxDistanceResponse maxDistanceResponse = new MaxDistanceResponse(value);

                    edt_distance_before.setText(maxDistanceResponse.getString(maxDistanceResponse.keys.maxDriveAfterDistanceKey));
                    updateSaveButton();
                    break;
                case "CARMN_1005":
                    ClosedResponse closedContainer = new ClosedResponse(value);

                    // 마감여부
                    USE_YN = closedContainer.getClosedYn();
                    // Stored globally because the save click reads USE_YN from MemoryPreferences
                    // rather than from this field.
                    MemoryPreferences.put("USE_YN", USE_YN);

                    // For an edited record the closed flag only picks the title-bar type, "3" when
                    // closed and "6" otherwise. A new record in a closed month gets an information
                    // dialog.
                    if (isEdit) {
                        if (USE_YN.equals("Y")) // 마감
                            setUpTitleBar("3", getString(R.string.CREATE_12));
                        else// 마감아님
                            setUpTitleBar("6", getString(R.string.CREATE_12));
                    } else {
                        if (USE_YN.equals("Y")) {
                            SystemDialogs.showOneButtonDialog(this,
                                    getResources().getString(R.string.POP_010),
                                    getResources().getString(R.string.POP_023),
                                    getResources().getString(R.string.COMFIRM),
                                    null
                            );
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * A result other than RESULT_OK hands control to the permission helper. Otherwise 9997 is a
     * camera capture, 9998 a gallery pick and 100 continues the permission flow.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            PermissionHelper.handlePermissions(this);
        } else {
            switch (requestCode) {
                case 9997: // Camera
                    try {
                        // The photo is read from the URI that CameraImageHelper recorded before
                        // launching the camera.
                        lastImageBitmap = CameraImageHelper.loadResizedBitmap(CameraImageHelper.pendingUri);

                        // This path only supplies a time-stamped file name such as
                        // yyyyMMddHHmmss.png for imageName; the bitmap itself comes from the
                        // pending URI.
                        String capturePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
                                + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".png";

                        Uri captureUri = Uri.fromFile(new File(capturePath));
                        imageName = captureUri.getPath().substring(captureUri.getPath().lastIndexOf("/") + 1);
                        // The preview later opens the camera URI rather than the generated path.
                        recentImagePath = CameraImageHelper.pendingUri.toString();

                        fl_vehicleImage.setVisibility(View.VISIBLE);
                        addImageLayout.setVisibility(View.GONE);
                        img_delete.setVisibility(View.VISIBLE);

                        // Clearing Glide first cancels a server-image load still running into
                        // imgPreview, so it cannot replace the new bitmap when it finishes.
                        Glide.clear(imgPreview);
                        imgPreview.setImageBitmap(lastImageBitmap);
                        hasImage = true;
                        updateSaveButton();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 9998:// Gallery
                    try {
                        // Each returned URI string is processed in turn; with more than one, the
                        // last one decides the bitmap and the name.
                        String[] uriList = intent.getStringArrayExtra("EVENT.ACTION_SINGLE_PICK");
                        for (String uri : uriList) {
                            Uri contentUri = null;
                            recentImagePath = uri;
                            try {
                                // The picked string is expected to be a file path, which is
                                // matched against the MediaStore DATA column.
                                String path = Uri.parse(uri).getPath();
                                // The picked path is matched against MediaStore DATA to get the
                                // row _ID and build a content URI. If the lookup throws, contentUri
                                // stays null.
                                String where = MediaStore.Images.Media.DATA + " = ?";
                                Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, new String[]{path}, null);
                                imageCursor.moveToNext();
                                int imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                                imageCursor.close();
                                contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // When the MediaStore lookup failed, contentUri is still null when it
                            // reaches the loader.
                            lastImageBitmap = BitmapLoader.load(this, contentUri);
                            // The name is the text after the last "/" of the picked string and is
                            // sent with the upload.
                            imageName = uri.substring(uri.lastIndexOf("/") + 1);

                            fl_vehicleImage.setVisibility(View.VISIBLE);
                            addImageLayout.setVisibility(View.GONE);
                            img_delete.setVisibility(View.VISIBLE);

                            Glide.clear(imgPreview);
                            imgPreview.setImageBitmap(lastImageBitmap);
                            hasImage = true;
                            updateSaveButton();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case 100:
                    try {
                        PermissionHelper.handleNext(this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Single click handler for every view registered in onCreate; each case ends with a break,
     * including the early exits inside the save case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // A month marked closed (USE_YN "Y" in either case) blocks saving with a dialog,
                // before the loading dialog is shown.
                if (MemoryPreferences.getString("USE_YN").equalsIgnoreCase("Y")) {
                    SystemDialogs.showOneButtonDialog(this,
                            getResources().getString(R.string.POP_010),
                            getResources().getString(R.string.POP_023),
                            getResources().getString(R.string.COMFIRM),
                            null
                    );
                    break;
                }
                // The loading dialog opens here, and each outcome closes it: the negative-distance
                // dialog, an upload failure, or the save response.
                loading.show();
                // A negative distance is refused. Before 500 and after 450 give -50, which shows
                // the error dialog. Zero or more goes on to save.
                if (Long.parseLong(distanceResult) >= 0) {
                    String fileName = imageName;
                    // Without a new local photo, the save goes out at once with the image fields
                    // as they stand: the record's own values, or empty strings after a delete.
                    if (fileName == null) {
                        sendRequest("CARMN_1002");
                        break;
                    }
                    String encodedData = BitmapEncoder.encodeBitmap(lastImageBitmap);


                    String urlPath = MemoryPreferences.getString("CLOUDE_URL");

                    // One row of eight upload values: the cloud API value from preferences, the
                    // three ids from the constructor, a fixed literal, the user id, the encoded
                    // image and the file name.
                    String[][] params = new String[][]{
                            {
                                    MemoryPreferences.getString("CLOUDE_API"),
                                    PTL_ID,
                                    CHNL_ID,
                                    USE_INTT_ID,
                                    "CRD_MAGR_NEW",
                                    USER_ID,
                                    encodedData,
                                    fileName
                            }
                    };

                    UploadTask uploadTask = new UploadTask(urlPath, new UploadTask.UploadCallback() {

                        @Override
                        public void onSuccess(Object value, String returnCode) {
                            try {
                                FileUploadResponse fileUploadResponse = new FileUploadResponse(value);

                                Logger.debug("imgUrl", fileUploadResponse.getImgPath());

                                imageFileId = fileUploadResponse.getString(fileUploadResponse.fileIdntIdKey);
                                imageFileName = fileUploadResponse.getString(fileUploadResponse.fileNmKey);
                                imagePreviewUrl = fileUploadResponse.getImgPath();
                                if (returnCode.equals("0000"))
                                    sendRequest("CARMN_1002");

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                        @Override
                        public void onFailure(String failMessage) {
                            loading.dismiss();
                            String title = getResources().getString(R.string.POP_010);
                            String confirmText = getString(R.string.POP_05);
                            SystemDialogs.showOneButtonDialog(CreateOperationActivity.this, title, failMessage, confirmText, null);
                        }
                    });
                    uploadTask.execute(params);
                    break;
                } else {
                    loading.dismiss();
                    SystemDialogs.showOneButtonDialog(this,
                            getResources().getString(R.string.POP_03),
                            getResources().getString(R.string.POP_024),
                            getResources().getString(R.string.COMFIRM),
                            null
                    );


                    break;
                }
            case R.id.txt_using_date:
                // The picker gets the current time and the date now shown, which is parsed back
                // from the label text.
                Date selectedDate = DateFormatUtil.parseKoreanDate(txt_using_date.getText().toString());
                Date now = DateFormatUtil.parseDateTime(DateUtil.getCurrentDate("yyyyMMddHHmmss"));
                DateTimePickerDialog timePicker = new DateTimePickerDialog(this, now, selectedDate);
                timePicker.listener = new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        Logger.debug(">>> ", "newdate:: " + newDate);
                        // The picked date is sliced the same way as in updateUsingDate. Here
                        // formattedDate takes only the first eight characters.
                        String newDateText = DateFormatUtil.formatCompactDate(newDate);

                        txt_using_date.setText(DateFormatUtil.formatKoreanDate(newDate));
                        usingDate = newDateText.substring(0, 8);
                        formattedDate = newDateText.substring(0, 8);
                        dd = newDateText.substring(6, 8);
                        yyyyMM = newDateText.substring(0, 6);
                        Log.e("DATEEE -> ", newDateText);
                        mm = newDateText.substring(4, 6);
                        yyyy = newDateText.substring(0, 4);
                        // With no vehicle chosen yet, only the month's closed status is refreshed.
                        // Otherwise the day query reloads the before reading for the new date.
                        if (vehicleInfoText.getText().length() == 0)
                            sendRequest("CARMN_1005");
                        else
                            sendRequest("CARMN_1004");

                        updateSaveButton();
                    }
                };
                break;
            case R.id.parent_txt_vehicle_info:
                Intent intent;
                String extraKey;
                String extraVal;
                // Car mode opens the car number search. The listener is set statically before
                // launch, and a selection sets carNo and asks for that day's before reading.
                if (isCarMode) {
                    intent = new Intent(this, SearchCarNumberActivity.class);
                    SearchCarNumberActivity.setSelectionListener(new SearchCarNumberActivity.SelectionListener() {
                        @Override
                        public void onCarNumberSelected(String carNumber) {
                            vehicleInfoText.setText(carNumber);
                            carNo = carNumber;
                            vehicleInfoText.setTextColor(getResources().getColor(R.color.color_010101));

                            sendRequest("CARMN_1004");
                        }
                    });
                    intent.putExtra(EXTRA_CAR_NO, vehicleInfoText.getText().toString());
                    intent.putExtra("PRE_DATA", "CAR_NO_HISTORY");
                    extraKey = EXTRA_DATE;
                    extraVal = usingDate;
                } else {
                    // Booking mode opens the booking list with the current car, the date and the
                    // last booking index.
                    intent = new Intent(this, BookingInfoActivity.class);
                    // A confirmed booking replaces carNo, the booking times and the date fields, and
                    // stores index for the next launch.
                    BookingInfoActivity.setResultListener(new BookingInfoActivity.ResultListener() {
                        @Override
                        public void onConfirmed(int index, String date, String carNo, String allDayYn, String startHh, String endHh) {
                            CreateOperationActivity.this.index = index;
                            usingDate = date;
                            // The booking's date replaces usingDate, and updateUsingDate rebuilds
                            // the date parts and the label from it.
                            txt_using_date.setText(updateUsingDate());

                            // Example: start "0900", end "1800" and car "A1" show "0900~1800(A1)".
                            // An empty car number clears the text, which keeps save disabled.
                            vehicleInfoText.setText(carNo.equals("") ? "" : startHh + "~" + endHh + "(" + carNo + ")");

                            CreateOperationActivity.this.carNo = carNo;
                            bookingAllDayYn = allDayYn;
                            bookingStart = startHh;
                            bookingEnd = endHh;

                            vehicleInfoText.setTextColor(getResources().getColor(R.color.color_010101));
                            sendRequest("CARMN_1004");
                        }
                    });

                    // Booking mode sends CAR_NO, DATE and INDEX. Car mode sends CAR_NO, PRE_DATA and
                    // DATE, where DATE reaches it through extraKey.
                    intent.putExtra(EXTRA_CAR_NO, carNo);
                    intent.putExtra(EXTRA_DATE, usingDate);
                    extraKey = EXTRA_INDEX;
                    extraVal = String.valueOf(index);
                }
                // Car mode sends the date here under EXTRA_DATE. Booking mode sends the index here
                // under EXTRA_INDEX.
                intent.putExtra(extraKey, extraVal);
                startActivity(intent);
                break;

            case R.id.img_addImage:
                // When the helper reports a status that needs handling, the permission check
                // starts and the picker is not shown on this click.
                if (PermissionHelper.getStatus(activity)) {
                    String message = getString(R.string.PERM_09);
                    PermissionHelper.startPermissionCheck(message, activity, null);
                    break;
                }
                // The picker is rebound to this Activity before the dialog opens; its results come
                // back to onActivityResult as 9997 or 9998.
                ImagePicker.getInstance().setContext(activity, null);
                ImagePicker.getInstance().showPickerDialog();
                break;
            case R.id.iv_delete:
                // The preview, the picked image and the server image's keys and URL are cleared,
                // so a save uploads and attaches nothing.
                fl_vehicleImage.setVisibility(View.GONE);
                addImageLayout.setVisibility(View.VISIBLE);
                hasImage = false;
                imageName = null;
                lastImageBitmap = null;
                imageFileId = "";
                imageFileName = "";
                imagePreviewUrl = "";
                updateSaveButton();
                break;
            // The back arrow behaves like the system back key, with the slide-out animation.
            case R.id.iv_title2_left:
                onBackPressed();
                overridePendingTransition(R.anim.default_stop_animation, R.anim.slide_out_right);
                break;
            // Title-bar menu. The first item unlocks the form for editing, and the second asks for
            // confirmation before sending CARMN_1003.
            case R.id.iv_title2_right:
                TwoItemPopupMenu itemPopupMenu = new TwoItemPopupMenu(this);
                itemPopupMenu.setItem1Text(getString(R.string.POP_01));
                itemPopupMenu.setItem2Text(getString(R.string.POP_02));

                itemPopupMenu.listener = new TwoItemPopupMenu.TwoItemListener() {
                    @Override
                    public void onItem1Selected() {
                        btnSave.setVisibility(View.VISIBLE);
                        img_narrow2.setVisibility(View.VISIBLE);
                        img_narrow3.setVisibility(View.VISIBLE);
                        imgSearch.setVisibility(View.VISIBLE);
                        // The add-image layout is hidden first, then shown again below only when
                        // there is no image.
                        addImageLayout.setVisibility(View.GONE);

                        parentInfo.setClickable(true);
                        img_addImage.setClickable(true);
                        if (hasImage) {
                            fl_vehicleImage.setVisibility(View.VISIBLE);
                            img_delete.setVisibility(View.VISIBLE);
                        } else {
                            fl_vehicleImage.setVisibility(View.GONE);
                            addImageLayout.setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(destinationValue))
                            edtDestination.setHint(getString(R.string.CREATE_20));
                        // Inputs are enabled only when isEdit is true; updateSaveButton then
                        // recalculates whether save is allowed.
                        setInputMode(isEdit);
                        updateSaveButton();

                    }

                    @Override
                    public void onItem2Selected() {
                        InfoPopupDialog.showInfoPopup(activity, getString(R.string.POP_03),
                                getString(R.string.POP_04),
                                getString(R.string.CANCEl), getString(R.string.COMFIRM),
                                new InfoPopupDialog.InfoChoiceListener() {
                                    @Override
                                    public void onResult(int type) {
                                        switch (type) {
                                            case InfoPopupDialog.InfoButtonType.OK:
                                                // Only the OK button sends the request; any other
                                                // button type does nothing.
                                                sendRequest("CARMN_1003");
                                                break;
                                        }
                                    }
                                });


                    }
                };
                break;
            // For an edited record, a newly picked photo is previewed from its local path and the
            // stale server URL is cleared; otherwise the server URL is shown. A new record
            // previews its local path.
            case R.id.iv_vehicleImage:
                if (isEdit) {
                    if (imageName != null) {
                        imagePreviewUrl = "";
                        previewImage(recentImagePath);
                    } else {
                        previewImage(imagePreviewUrl);
                    }
                } else {
                    previewImage(recentImagePath);
                }
                break;
            case R.id.ll_car_info:
                // The first menu item only shows the current label. The second and third switch
                // the mode and store the chosen label under POPUP_INDEX, which onCreate reads to
                // restore the mode.
                final String currentLabel = txtChooseCar.getText().toString();
                ThreeItemPopupMenu carInfoMenu = new ThreeItemPopupMenu(parentInfo, this);
                carInfoMenu.item1.setText(currentLabel);
                carInfoMenu.listener = new ThreeItemPopupMenu.ThreeItemListener() {
                    @Override
                    public void onItem2Selected() {
                        // 차량정보
                        setCarInfoMode(1);
                        txtChooseCar.setText(getString(R.string.CREATE_01));
                        PreferenceDelegator.getInstance(CreateOperationActivity.this).put("POPUP_INDEX", getString(R.string.CREATE_01));
                    }

                    @Override
                    public void onItem3Selected() {
                        // 배차정보
                        setCarInfoMode(2);
                        txtChooseCar.setText(getString(R.string.CREATE_17));
                        PreferenceDelegator.getInstance(CreateOperationActivity.this).put("POPUP_INDEX", getString(R.string.CREATE_17));
                    }
                };
                break;
            case R.id.ll_classification:
                // Full-screen, untitled dialog with a transparent background that hosts the
                // classification list.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.custom_list_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                ListView listView = (ListView) dialog.findViewById(R.id.lv_classification);
                // The adapter shares this Activity's classList, and its row taps write
                // curPosition, classId and className directly.
                ClassificationAdapter classificationAdapter = new ClassificationAdapter(classList, this);
                listView.setAdapter(classificationAdapter);

                Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
                Button btnOkay = (Button) dialog.findViewById(R.id.btn_okay);

                btnOkay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK copies the last tapped name into the label. The classId already set
                        // by the row tap is what the save request sends.
                        txtClassification.setText(className);
                        dialog.cancel();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
        }


    }


    /**
     * Wires the views, sets the default classification, then either fills the form from a
     * DrivingItem or prepares a new record. The config chain starts at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_operation);
        overridePendingTransition(R.anim.slide_in_right, R.anim.default_stop_animation);
        // Title-bar type "3" is the starting state; for an edited record it may be replaced after
        // the closed status arrives.
        setUpTitleBar("3", getString(R.string.CREATE_12));
        activity = this;
        loading = new LoadingDialog(this);
        apiRequester = new ApiRequester(this, this);
        // The image picker singleton is bound to this Activity before any picker dialog can open.
        ImagePicker.getInstance().setContext(activity, null);

        userId = MemoryPreferences.getString("USER_ID");
        bizNo = MemoryPreferences.getString("BIZ_NO");
        // element view
        txt_using_date = (TextView) findViewById(R.id.txt_using_date);
        txtDistance = (TextView) findViewById(R.id.txt_distance);
        txtClassification = (TextView) findViewById(R.id.txt_classification);
        img_addImage = (ImageView) findViewById(R.id.img_addImage);
        fl_vehicleImage = (FrameLayout) findViewById(R.id.fl_vehicleimage);
        imgPreview = (PercentageCropImageView) findViewById(R.id.iv_vehicleImage);
        img_delete = (ImageView) findViewById(R.id.iv_delete);
        btnSave = (Button) findViewById(R.id.btn_save);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        img_narrow2 = (ImageView) findViewById(R.id.img_narrow2);
        img_narrow3 = (ImageView) findViewById(R.id.img_narrow3);
        parentInfo = (LinearLayout) findViewById(R.id.ll_car_info);
        txtChooseCar = (TextView) findViewById(R.id.tv_choose_car);
        loadLayout = (LinearLayout) findViewById(R.id.ll_load);
        parentClassification = (LinearLayout) findViewById(R.id.ll_classification);
        parentDestination = (LinearLayout) findViewById(R.id.ll_destination);
        parent_txt_vehicle_info = (LinearLayout) findViewById(R.id.parent_txt_vehicle_info);
        edt_distance_before = (EditText) findViewById(R.id.edt_distance_before);
        edt_distance_after = (EditText) findViewById(R.id.edt_distance_after);
        edtDestination = (EditText) findViewById(R.id.edt_destination);
        addImageLayout = (LinearLayout) findViewById(R.id.ll_addImage);
        vehicleInfoText = (TextView) findViewById(R.id.txt_vehicle_info);
        // on click event

        txt_using_date.setOnClickListener(this);
        parent_txt_vehicle_info.setOnClickListener(this);
        parentClassification.setOnClickListener(this);
        img_addImage.setOnClickListener(this);
        img_delete.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        imgPreview.setOnClickListener(this);
        parentInfo.setOnClickListener(this);
        // The car-or-booking chooser starts unclickable. A new record or the first title-bar menu
        // item makes it clickable.
        parentInfo.setClickable(false);


        // 기본 설정
        receipts = new ArrayList<>();
        // The first classification is the default, so a new record starts with key "1" and its
        // name.
        classList = new ArrayList<>();
        classList.add(new NameValuePair("1", getResources().getString(R.string.CREATE_14)));
        classList.add(new NameValuePair("2", getResources().getString(R.string.CREATE_15)));
        classList.add(new NameValuePair("3", getResources().getString(R.string.CREATE_16)));
        className = classList.get(0).value;
        classId = classList.get(0).key;

        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // An extras bundle without a DrivingItem leaves curPosition at -1, even though classId
            // defaults to "1".
            if (bundle != null) {
                DrivingItem drivingItem = intent.getParcelableExtra(EXTRA_DRIVING_ITEM);
                if (drivingItem != null) {

                    isEdit = true;
                    // get classification ID
                    classId = drivingItem.classificationCode;
                    carNo = drivingItem.carNumber;
                    distanceBefore = drivingItem.distanceBefore;
                    distanceAfter = drivingItem.distanceAfter;
                    distanceResult = drivingItem.distanceDiff;
                    seqNo = drivingItem.seqNo;
                    // The record's code maps to a zero-based row: "3" gives 2, and an empty code
                    // gives -1.
                    curPosition = classId.equals("") ? -1 : Integer.parseInt(classId) - 1;
                    // set existing values of the record
                    usingDate = drivingItem.usingDate;
                    imageFileId = drivingItem.imageFileId;
                    imagePreviewUrl = drivingItem.imagePath;
                    imageFileName = drivingItem.imageFileName;
                    destinationValue = drivingItem.destinationMemo;
                }
            } else {
                // Without extras the first row starts checked.
                curPosition = 0;
            }

            // For a new record these fields start from the empty defaults; the new-record branch
            // below clears the after field again.
            vehicleInfoText.setText(carNo);
            edt_distance_before.setText(DateFormatUtil.formatNumber(distanceBefore));
            edt_distance_after.setText(DateFormatUtil.formatNumber(distanceAfter));
            txtDistance.setText(DateFormatUtil.formatNumber(distanceResult));
            txt_using_date.setText(updateUsingDate());

            // An empty code keeps the default name. Otherwise the name comes from the key minus
            // one, so "2" picks the second entry.
            txtClassification.setText(classId.equals("") ? className : classList.get(Integer.parseInt(classId) - 1).value);

            // An edited record starts locked, with save hidden and the add-image control
            // unclickable, until the first title-bar menu item unlocks it.
            if (isEdit) {
                setInputMode(false);
                if (!imagePreviewUrl.equals("")) {

                    fl_vehicleImage.setVisibility(View.VISIBLE);

                    // On API 28 and later a separate animated loading view is shown and both
                    // listeners toggle the layout. Older versions use a circular progress
                    // placeholder, and their listeners only set hasImage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        final ImageView loadingImageView = (ImageView) findViewById(R.id.iv_loading);
                        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loadingImageView);
                        Glide.with(this).load(R.drawable.loading).into(imageViewTarget);

                        Glide.with(this).load(imagePreviewUrl).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                Logger.debug("sakary", "onResourceReady");
                                fl_vehicleImage.setVisibility(View.VISIBLE);
                                addImageLayout.setVisibility(View.GONE);
                                // The delete button appears only when the inputs are enabled, that
                                // is, once the form has been unlocked.
                                img_delete.setVisibility(edt_distance_after.isEnabled() ? View.VISIBLE : View.GONE);
                                hasImage = true;
                                loadingImageView.setVisibility(View.GONE);
                                updateSaveButton();
                                // Returning false lets Glide go on to place the image into
                                // imgPreview.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                Logger.debug("sakary", "onException");
                                fl_vehicleImage.setVisibility(View.GONE);
                                img_delete.setVisibility(View.GONE);
                                loadingImageView.setVisibility(View.GONE);
                                hasImage = false;
                                updateSaveButton();
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgPreview);

                    } else {
                        addImageLayout.setVisibility(View.GONE);
                        CircularProgressDrawable loadingCircle = new CircularProgressDrawable(this);
                        loadingCircle.setStrokeWidth(5f);
                        loadingCircle.setCenterRadius(30f);
                        loadingCircle.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                        loadingCircle.start();

                        Glide.with(this).load(imagePreviewUrl).placeholder(loadingCircle).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                Logger.debug("sakary", "onResourceReady");
                                hasImage = true;
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                Logger.debug("sakary", "onException");
                                hasImage = false;
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgPreview);
                    }
                }
                // On API 28 and later the add-image layout is shown here while the load runs, and
                // onResourceReady hides it. Older versions decide only by whether a URL exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    addImageLayout.setVisibility(View.VISIBLE);
                } else {
                    if (!imagePreviewUrl.equals(""))
                        addImageLayout.setVisibility(View.GONE);
                    else
                        addImageLayout.setVisibility(View.VISIBLE);
                }
                img_addImage.setClickable(false);

                btnSave.setVisibility(View.GONE);
                img_narrow3.setVisibility(View.GONE);
                imgSearch.setVisibility(View.GONE);
                img_narrow2.setVisibility(View.GONE);
                // An edited record without a destination shows neither text nor hint until the
                // form is unlocked.
                if (!TextUtils.isEmpty(destinationValue))
                    edtDestination.setText(destinationValue);
                else
                    edtDestination.setHint("");
            } else {
                // A new record starts with an empty after reading and a hint, so save stays
                // disabled until it is typed.
                edt_distance_after.setText("");
                edt_distance_after.setHint(getString(R.string.CREATE_20));
                // Restores the last chosen mode. An empty value gives car mode, and the two stored
                // labels map to modes 1 and 2. Any other value leaves isCarMode at its default and
                // the label untouched.
                popupIndex = PreferenceDelegator.getInstance(this).get("POPUP_INDEX");
                if (popupIndex.equals("")) {
                    txtChooseCar.setText(getString(R.string.CREATE_01));
                    setCarInfoMode(1);
                } else if (popupIndex.equals("차량정보")) {
                    txtChooseCar.setText(popupIndex);
                    setCarInfoMode(1);
                } else if (popupIndex.equals("배차정보")) {
                    txtChooseCar.setText(popupIndex);
                    setCarInfoMode(2);
                }
                parentInfo.setClickable(true);
                setInputMode(true);
                // New records ask for the month's closed status right away. Edited records ask for
                // it after the first config response.
                sendRequest("CARMN_1005");
            }
            updateSaveButton();

        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
        // The watchers are attached after the initial values are set, so those values are not
        // reformatted or recalculated on start-up.
        edt_distance_after.addTextChangedListener(new AmountTextWatcher(edt_distance_after));
        edt_distance_before.addTextChangedListener(new AmountTextWatcher(edt_distance_before));
        // Starts the two-stage config chain that ends by showing the form body.
        sendRequest("CARMN_0002");
    }

    /**
     * Extra keys shared with the calling screen, SearchCarNumberActivity and BookingInfoActivity.
     */
    static final String EXTRA_DRIVING_ITEM = "DRIVING_ITEM";
    static final String EXTRA_CAR_NO = "CAR_NO";
    static final String EXTRA_INDEX = "INDEX";

    static final String EXTRA_DATE = "DATE";

    // Adapter for the classification choice list
    final class ClassificationAdapter extends BaseAdapter {
        private ArrayList<NameValuePair> items;
        private Context context;

        private ClassificationAdapter(ArrayList<NameValuePair> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row view is inflated on every call without reusing convertView. The radio button
         * is checked only for the row at curPosition.
         */
        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NameValuePair item = items.get(position);
            convertView = LayoutInflater.from(context).inflate(R.layout.classification_item, parent, false);
            LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            final RadioButton radioButton = convertView.findViewById(R.id.radio_button);
            radioButton.setTag(position);
            radioButton.setChecked(position == curPosition);
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
            nameText.setText(item.value);
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tag holds the row position. After the fields are updated,
                    // notifyDataSetChanged redraws the rows so that only the tapped one is
                    // checked.
                    curPosition = (int) radioButton.getTag();
                    classId = items.get(position).key;
                    className = items.get(position).value;
                    notifyDataSetChanged();
                }

            });

            return convertView;
        }
    }

    // Formats the distance input with thousands separators and at most two decimals
    public final class AmountTextWatcher implements TextWatcher {
        EditText edit;
        /**
         * Last good formatted text; input with more than one dot is replaced by it.
         */
        private String result;

        AmountTextWatcher(EditText edit) {
            this.edit = edit;
        }

        /**
         * The watcher detaches itself before editing the text and reattaches at the end, so its
         * own replace call does not trigger it again. Commas, minus signs and leading zeros are
         * stripped, keeping a lone "0". Example: "01234.567" becomes "1234.567", split into "1234"
         * and ".567", cut to ".56", grouped to "1,234", giving "1,234.56".
         */
        @Override
        public final void afterTextChanged(Editable editable) {
            String original = editable.toString();
            try {
                this.edit.removeTextChangedListener(this);
                String plain = original.replaceAll(",", "").replaceAll("-", "").replaceFirst("^0+(?!$)", "");

                int dotCount = 0;
                for (int i = 0; i < plain.length(); i++) {
                    if ('.' == plain.charAt(i)) {
                        dotCount++;
                    }
                }

                // with more than one decimal point the previous result is kept
                if (dotCount <= 1) {
                    // decimalPart keeps the dot, so the limit of 3 characters means the dot plus
                    // at most two digits; ".5" stays as it is.
                    String integerPart = plain;
                    String decimalPart = "";
                    if (dotCount == 1) {
                        integerPart = plain.substring(0, plain.indexOf("."));
                        // A leading dot gets a zero in front, so ".5" becomes "0.5".
                        if ("".equals(integerPart)) {
                            integerPart = "0";
                        }
                        decimalPart = plain.substring(plain.indexOf("."), plain.length());
                        if (decimalPart.length() > 2) {
                            decimalPart = decimalPart.substring(0, 3);
                        }
                    }

                    // The leading zeros of the integer part are stripped again after the split,
                    // keeping a lone "0".
                    integerPart = integerPart.replaceFirst("^0+(?!$)", "");

                    StringBuilder builder = new StringBuilder(integerPart);
                    // Comma positions are found on the reversed digits: every third index gets a
                    // comma, and each insertion shifts the later ones by one. "4321" becomes
                    // "432,1", which reverses to "1,234".
                    String reversed = builder.reverse().toString();
                    int inserted = 0;
                    for (int i = 1; i < reversed.length(); i++) {
                        if (i % 3 == 0) {
                            builder.insert(inserted + i, ",");
                            inserted++;
                        }
                    }

                    result = builder.reverse().toString() + decimalPart;
                }

                String formatted = result;
                // The cursor moves by the change in length. Typing "1234" with the cursor at 4
                // yields "1,234" with the cursor at 5, and a negative result is clamped to 0.
                int selectionEnd = this.edit.getSelectionEnd();
                editable.replace(0, original.length(), formatted);
                int selection = selectionEnd + formatted.length() - original.length();
                this.edit.setSelection(selection < 0 ? 0 : selection);
                try {
                    // Either odometer field recomputes the distance; a parse failure there is
                    // caught so the watcher still reattaches.
                    if (this.edit == edt_distance_after) {
                        calculateDistance();
                    } else if (this.edit == edt_distance_before) {
                        calculateDistance();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.edit.addTextChangedListener(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // When either field becomes empty, the hint is set on the after field, whichever field
            // this watcher is attached to.
            if (sequence.length() == 0)
                edt_distance_after.setHint(getString(R.string.CREATE_20));
        }
    }
}
