/*
 * A Parcelable with no state: writeToParcel writes nothing and CREATOR returns a fresh instance,
 * so the parcel round trip carries no data.
 */
package com.mivorio.dev224097.app287549;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator<AudioItem> CREATOR = new Creator<AudioItem>() {

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}

		@Override
		public AudioItem createFromParcel(Parcel parcel) {
			return new AudioItem();
		}

	};

	/**
	 * Private, so instances come only from CREATOR.
	 */
	private AudioItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	}

}
