/*
 * Room entity for the locations table that is also Parcelable, so HistoryActivity can return one
 * in an Intent. writeToParcel and the Parcel constructor must read and write the same fields in
 * the same order, because Parcel values carry no names. getPosition and getStringPosition give map
 * and display forms of the coordinates.
 */
package com.ralnelin.fakegpslocation.room

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import utils.CoordinateFormatter

@Entity(tableName = "locations")
data class LocationItem(
    @PrimaryKey(autoGenerate = true) var id: Long?,
    var name: String?,
    var code: String,
    var isFavorite: Boolean,
    var latitude: Double,
    var longitude: Double,
    var lastUsed: Long
) : Parcelable {

    /**
     * Room uses the primary constructor, so this one is ignored. The null id lets autoGenerate
     * assign one, code becomes "latitude,longitude" (for example 48.5 and 2.25 give "48.5,2.25"),
     * and lastUsed is the current time.
     */
    @Ignore
    constructor(
        latitude: Double,
        longitude: Double,
        name: String
    ) : this(null, name, "$latitude,$longitude",false, latitude, longitude, System.currentTimeMillis())

    /**
     * readValue keeps a null id. A null code string becomes the text "null" through Kotlin's
     * toString on a nullable value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString().toString(),
        parcel.readByte() != 0.toByte(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(code)
        // The boolean is stored as byte 1 or 0, and the reader treats any non-zero byte as true.
        parcel.writeByte(if (isFavorite) 1 else 0)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeLong(lastUsed)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Ignore
    fun getPosition(): LatLng = LatLng(latitude, longitude)

    @Ignore
    fun getStringPosition(): String = CoordinateFormatter.getFormattedCoordinates(getPosition())

    /**
     * Leaves out code.
     */
    override fun toString(): String {
        return "LocationItem(id=$id, name='$name', isFavorite=$isFavorite, latitude=$latitude, longitude=$longitude, lastUsed=$lastUsed)"
    }

    /**
     * Android looks up this CREATOR object by name to rebuild items from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LocationItem> {
        override fun createFromParcel(parcel: Parcel): LocationItem {
            return LocationItem(parcel)
        }

        override fun newArray(size: Int): Array<LocationItem?> {
            return arrayOfNulls(size)
        }
    }
}
