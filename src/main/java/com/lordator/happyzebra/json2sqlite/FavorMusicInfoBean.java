/*
 * Holds one favourite-music record as four strings and lets Android pass it between components in
 * a Parcel. writeToParcel writes the fields in a fixed order, and CREATOR rebuilds a bean through
 * the protected Parcel constructor, which reads them back in that same order.
 */
package com.lordator.happyzebra.json2sqlite;

import android.os.Parcel;
import android.os.Parcelable;

public class FavorMusicInfoBean implements Parcelable{

	public  String id;
	public  String musicname;
	public  String libraryname;
	public  String pdf_path;

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMusicname() {
		return musicname;
	}

	public void setMusicname(String musicname) {
		this.musicname = musicname;
	}

	public String getLibraryname() {
		return libraryname;
	}

	public void setLibraryname(String libraryname) {
		this.libraryname = libraryname;
	}

	public String getPdf_path() {
		return pdf_path;
	}

	public void setPdf_path(String pdf_path) {
		this.pdf_path = pdf_path;
	}
	
	
	/**
	 * Android finds this field by the name CREATOR when unparcelling, so it must stay public
	 * static under this name.
	 */
	public static final Parcelable.Creator<FavorMusicInfoBean> CREATOR = new Parcelable.Creator<FavorMusicInfoBean>() {
		@Override
		public FavorMusicInfoBean createFromParcel(Parcel source) {
			return new FavorMusicInfoBean(source);
		}

		@Override
		public FavorMusicInfoBean[] newArray(int size) {
			return new FavorMusicInfoBean[size];
		}
	};

	public static Parcelable.Creator<FavorMusicInfoBean> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		// Zero because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(musicname);
		dest.writeString(libraryname);
		dest.writeString(pdf_path);
	}
	
	/**
	 * Reads must follow writeToParcel's order exactly; since all four are strings, a swapped pair
	 * would not fail but would put values in the wrong fields.
	 */
	protected FavorMusicInfoBean(Parcel in) {
		id = in.readString();
		musicname = in.readString();
		libraryname = in.readString();
		pdf_path = in.readString();
	}
}
