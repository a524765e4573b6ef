/*
 * Complaint record with id, name, mobile, type, contents and creation time, passed between
 * components as a Parcelable.
 */
package com.taltetro.colorkeepr.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Complaint implements Parcelable {

	private String id;
	private String name;
	private String mobile;
	private String type;
	private String contents;
	private String createtime;

	public Complaint() {
	}

	/**
	 * Fields are read in the same order that writeToParcel writes them; changing one order without
	 * the other shifts every value into the wrong field.
	 */
	private Complaint(Parcel in) {
		id = in.readString();
		name = in.readString();
		mobile = in.readString();
		type = in.readString();
		contents = in.readString();
		createtime = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(mobile);
		dest.writeString(type);
		dest.writeString(contents);
		dest.writeString(createtime);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	/**
	 * Parcelable requires this CREATOR to rebuild instances, and arrays of them, from a parcel.
	 */
	public static final Parcelable.Creator<Complaint> CREATOR = new Parcelable.Creator<Complaint>() {
		@Override
		public Complaint createFromParcel(Parcel in) {
			return new Complaint(in);
		}

		@Override
		public Complaint[] newArray(int size) {
			return new Complaint[size];
		}
	};

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getType() {
		return type;
	}

	public String getContents() {
		return contents;
	}

	public String getCreatetime() {
		return createtime;
	}
}
