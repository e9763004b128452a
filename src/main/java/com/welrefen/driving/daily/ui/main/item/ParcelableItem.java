package com.welrefen.driving.daily.ui.main.item;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Item identified by its code alone. The name and selected fields travel through a Parcel but play
 * no part in equality.
 */
public final class ParcelableItem implements Parcelable {
    public String code;
    public String name;
    public boolean selected;

    public ParcelableItem() {
    }

    /**
     * Create an object from the given parcel
     *
     * @param in parcel to read the values from
     */
    protected ParcelableItem(final Parcel in) {
        // Reads the fields in the order writeToParcel writes them: code, name, then selected as
        // one byte. Both sides must change together, or the fields come back shifted.
        code = in.readString();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    /**
     * Create a object of given parameters
     *
     * @param code  code to be used while creating object
     * @param name name to be used while creating object
     */
    public ParcelableItem(final String code, final String name) {
        this.code = code;
        this.name = name;
        this.selected = false;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ParcelableItem item = (ParcelableItem) obj;
        // Only code is compared, so two items with the same code are equal even if their names or
        // selected flags differ.
        return (code.equals(item.code));
    }

    @Override
    public final int hashCode() {
        // Objects.hash is available from API 19. Below that the code itself is parsed, so code
        // must then be a decimal integer string or Integer.parseInt throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(code);
        } else {
            return Integer.parseInt(code);
        }
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(code);
        dest.writeString(name);
        // Stored as byte 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<ParcelableItem> CREATOR = new Creator<ParcelableItem>() {
        @Override
        public final ParcelableItem createFromParcel(final Parcel in) {
            return new ParcelableItem(in);
        }

        // return array of parcelableObj
        @Override
        public final ParcelableItem[] newArray(final int size) {
            return new ParcelableItem[size];
        }
    };
}
