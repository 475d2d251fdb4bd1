/*
 * Holds one selectable language as a display name and a language code, and is Parcelable so it can
 * travel in Bundles and Intents. The parcel constructor reads the two strings in the same order
 * that writeToParcel writes them, name then code, and the two must change together.
 */
package cz.jalleria.mobile_id.locale.model;

import android.os.Parcel;
import android.os.Parcelable;

//**********************************************************************************************************************
/** Třída reprezentující jednu položku (jeden jazyk) v seznamu jazyků
 */ //**************************************************************************************************************
public class LanguageItem implements Parcelable {
	
	private String name,
				   code;
	
	public LanguageItem(String name, String code) {
		this.name = name;
		this.code = code;
	}
	
	protected LanguageItem(Parcel in) {
		name = in.readString();
		code = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
	}
	
	/**
	 * Static field through which Android rebuilds instances and arrays from a Parcel; it delegates
	 * to the protected constructor.
	 */
	public static final Creator<LanguageItem> CREATOR = new Creator<LanguageItem>() {
		@Override
		public LanguageItem createFromParcel(Parcel in) {
			return new LanguageItem(in);
		}
		
		@Override
		public LanguageItem[] newArray(int size) {
			return new LanguageItem[size];
		}
	};
	
	public String getName() {
		return name;
	}
	
	public String getCode() {
		return code;
	}
}
