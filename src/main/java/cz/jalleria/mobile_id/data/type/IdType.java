/*
 * Lists ID kinds, which entries parcel by ordinal, so order matters.
 */
package cz.jalleria.mobile_id.data.type;

/**
 * ID types
 */
public enum IdType {

    FREE_ID,
    STANDARD_ID,
    BUSINESS_ID,
}
