/*
 * Carries a title, subtitle and ID type between Android components as a Parcelable. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them.
 */
package cz.jalleria.mobile_id.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.jalleria.mobile_id.data.type.IdType;

/**
 * Data transfer object
 */
public class IdSummary implements Parcelable {

    private String title;
    private String subtitle;
    private IdType idType;

    public IdSummary(String title, String subtitle, IdType idType) {
        this.title = title;
        this.subtitle = subtitle;
        this.idType = idType;
    }

    // Parcelling part
    protected IdSummary(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        // The type is rebuilt from its ordinal, so reordering IdType changes the meaning of
        // parcelled values, and a bad ordinal throws ArrayIndexOutOfBoundsException.
        this.idType = IdType.values()[in.readInt()];
    }

    /**
     * Overrides call the typed helpers, so each unparcel goes through the Parcel constructor.
     */
    public static final Creator<IdSummary> CREATOR = new Creator() {
        public IdSummary readFromParcel(Parcel source) {
            return new IdSummary(source);
        }

        public IdSummary[] createArray(int size) {
            return new IdSummary[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        // A null idType makes ordinal() throw NullPointerException.
        dest.writeInt(idType.ordinal());
    }

    // Getters

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public IdType getIdType() {
        return idType;
    }
}
