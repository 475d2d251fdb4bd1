/*
 * Holds one ID record. Gson serializes it under one-letter JSON keys, and Android passes it
 * between components as a Parcelable. The factory method create works out the type and a default
 * label from the business ID, while the constructor stores every value as given. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, and the type travels as its
 * enum ordinal.
 */
package cz.jalleria.mobile_id.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import cz.jalleria.mobile_id.data.type.IdType;

/**
 * Data transfer object
 */
public class IdEntry implements Parcelable {

    /**
     * Gson uses these one-letter names as the JSON keys, so JSON written under other names does
     * not map onto these fields.
     */
    @SerializedName("a")
    public Long timestamp;

    // Original packet values
    @SerializedName("b")
    private byte[] payload;
    @SerializedName("c")
    private byte[] key;

    // Values for viewing and managing
    @SerializedName("d")
    private String label;
    @SerializedName("e")
    private IdType idType;
    @SerializedName("f")
    private Long businessId;

    @SerializedName("g")
    private byte[] certificate;

    // Status
    @SerializedName("h")
    private boolean valid;
    @SerializedName("i")
    private Long validFrom;
    @SerializedName("j")
    private Long validUntil;

    /**
     * Constructor
     *
     * @param payload Package data
     * @param key Initial request data
     * @param label Label
     * @param idType Type of package
     * @param businessId Business ID
     * @param valid Current package state
     * @param validFrom Initial package timestamp
     * @param validUntil Last update timestamp
     * @param certificate Certificate
     */
    public IdEntry(byte[] payload, byte[] key, String label, IdType idType, Long businessId,
                   boolean valid, Long validFrom, Long validUntil, byte[] certificate) {
        this.payload = payload;
        this.key = key;
        this.label = label;
        this.idType = idType;
        this.businessId = businessId;
        this.valid = valid;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.certificate = certificate;
    }

    /**
     * Builds an entry that is not yet valid, storing data as the key and leaving the payload null.
     * A non-zero businessId gives BUSINESS_ID; for example, 42 with an empty or null label becomes
     * "BUSINESS ID 42". Zero gives STANDARD_ID labelled "STANDARD ID", and any non-empty label is
     * kept as given.
     */
    public static IdEntry create(byte[] data, String label, Long businessId, Long validFrom, Long validUntil, byte[] cert) {
        IdType idType;
        String idLabel;
        // Type from business ID
        // BUSINESS has business ID other than 0, STANDARD has business ID set to 0
        if (businessId != 0L) {
            idType = IdType.BUSINESS_ID;
            idLabel = TextUtils.isEmpty(label) ? "BUSINESS ID " + businessId : label;
        } else {
            idType = IdType.STANDARD_ID;
            idLabel = TextUtils.isEmpty(label) ? "STANDARD ID" : label;
        }
        return new IdEntry(null, data, idLabel, idType, businessId, false, validFrom, validUntil, cert);
    }

    // Parcelling part
    protected IdEntry(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; any change to one side must
        // be mirrored in the other.
        this.payload = in.createByteArray();
        this.key = in.createByteArray();
        this.label = in.readString();
        // The ordinal is matched against the current IdType order, and a value out of range throws
        // ArrayIndexOutOfBoundsException.
        this.idType = IdType.values()[in.readInt()];
        // readValue gives back the boxed Long or null that writeValue stored.
        this.businessId = (Long) in.readValue(null);
        this.certificate = in.createByteArray();
        this.valid = in.readInt() != 0;
        this.validFrom = (Long) in.readValue(null);
        this.validUntil = (Long) in.readValue(null);
    }

    /**
     * A raw-typed Creator whose overrides call the typed helpers, so each unparcel goes through
     * the Parcel constructor.
     */
    public static final Creator<IdEntry> CREATOR = new Creator() {
        public IdEntry readFromParcel(Parcel source) {
            return new IdEntry(source);
        }

        public IdEntry[] createArray(int size) {
            return new IdEntry[size];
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
        dest.writeByteArray(payload);
        dest.writeByteArray(key);
        dest.writeString(label);
        // A null idType makes ordinal() throw NullPointerException here.
        dest.writeInt(idType.ordinal());
        dest.writeValue(businessId);
        dest.writeByteArray(certificate);
        // Written as 1 or 0; the reader treats any non-zero int as true.
        dest.writeInt(valid ? 1 : 0);
        dest.writeValue(validFrom);
        dest.writeValue(validUntil);
    }

    // Standard getters

    public byte[] getPayload() { return payload; }

    public byte[] getKey() { return key; }

    public String getLabel() { return label; }

    public IdType getIdType() { return idType; }

    public Long getBusinessId() {
        return businessId;
    }

    public byte[] getCertificate() { return certificate; }

    public boolean isValid() { return valid; }

    public Long getValidFrom() { return validFrom; }

    public Long getValidUntil() { return validUntil; }
}
