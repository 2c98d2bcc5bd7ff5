/*
 * Carries one picture URL through a Parcel: writeToParcel writes the single string and CREATOR
 * reads it back, turning a null into an empty string.
 */
package com.android.steadywork.data.model.bean.me

import android.os.Parcel
import android.os.Parcelable

/** One picture handed to the picture preview, by its URL. */
class PreviewPictureInfo(var url: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PreviewPictureInfo> {
        override fun createFromParcel(source: Parcel): PreviewPictureInfo =
            PreviewPictureInfo(source.readString() ?: "")

        override fun newArray(size: Int): Array<PreviewPictureInfo?> = arrayOfNulls(size)
    }
}
