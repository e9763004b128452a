/*
 * Carries one driving record as string fields and lets Android pass it between screens as a
 * Parcel. writeToParcel writes every field in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. A parcel holds values by position, not by
 * name, so the two lists must change together. No field is checked or converted, and a null field
 * is written and read back as null.
 */
package com.welrefen.driving.daily.ui.main.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One driving record row (DRIVE_REC), passed to the edit screen under "DRIVING_ITEM".
 */
public final class DrivingItem implements Parcelable {
    /**
     * Every field is a String, distances and dates included, so any arithmetic or date handling on
     * them needs parsing by the caller.
     */
    public String classificationCode;   // USE_TYPE
    public String bizNo;                // BIZ_NO
    public String seqNo;                // SQNO
    public String usingDate;            // YYYYMMDD
    public String imageFileId;          // DRV_AF_PIC_FILE_IDNT_ID
    public String bizName;              // BIZ_NM
    public String distanceAfter;        // DRV_AF_DSTN_KM
    public String imageFileName;        // DRV_AF_PIC_FILE_NM
    public String imagePath;            // DRV_AF_PIC_URL
    public String userNo;               // USER_NO
    public String distanceBefore;       // DRV_BF_DSTN_KM
    public String carNumber;            // CAR_NO
    public String divisionName;         // DVSN_NM
    public String carType;              // CAR_TYPE
    public String userName;             // USER_NM
    public String month;                // MM
    public String distanceDiff;         // DRV_DSTN_KM
    public String destinationMemo;      // DESTINATION

    /**
     * Leaves every field null for the caller to fill.
     */
    public DrivingItem() {
    }

    /**
     * Create an object from the given parcel
     *
     * @param in parcel to read the values from
     */
    protected DrivingItem(final Parcel in) {
        // Reads the fields in the order writeToParcel writes them.
        classificationCode = in.readString();
        bizNo = in.readString();
        seqNo = in.readString();
        usingDate = in.readString();
        imageFileId = in.readString();
        bizName = in.readString();
        distanceAfter = in.readString();
        imageFileName = in.readString();
        imagePath = in.readString();
        userNo = in.readString();
        distanceBefore = in.readString();
        carNumber = in.readString();
        divisionName = in.readString();
        carType = in.readString();
        userName = in.readString();
        month = in.readString();
        distanceDiff = in.readString();
        destinationMemo = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // This order must match the Parcel constructor exactly; a field added, removed or moved in
        // only one of the two lists shifts every later value into the wrong field without any
        // error.
        dest.writeString(classificationCode);
        dest.writeString(bizNo);
        dest.writeString(seqNo);
        dest.writeString(usingDate);
        dest.writeString(imageFileId);
        dest.writeString(bizName);
        dest.writeString(distanceAfter);
        dest.writeString(imageFileName);
        dest.writeString(imagePath);
        dest.writeString(userNo);
        dest.writeString(distanceBefore);
        dest.writeString(carNumber);
        dest.writeString(divisionName);
        dest.writeString(carType);
        dest.writeString(userName);
        dest.writeString(month);
        dest.writeString(distanceDiff);
        dest.writeString(destinationMemo);
    }

    /**
     * Android looks this field up by name when it rebuilds the object from a parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<DrivingItem> CREATOR = new Creator<DrivingItem>() {
        @Override
        public final DrivingItem createFromParcel(final Parcel in) {
            return new DrivingItem(in);
        }

        @Override
        public final DrivingItem[] newArray(final int size) {
            // Only allocates the array; every slot starts null.
            return new DrivingItem[size];
        }
    };
}
