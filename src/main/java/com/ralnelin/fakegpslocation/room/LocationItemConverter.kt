/*
 * Room type converter, registered on AppDatabase, that stores a List of LocationItem as one JSON
 * string through Gson and reads it back.
 */
package com.ralnelin.fakegpslocation.room

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections

class LocationItemConverter {
        var gson = Gson()
        @TypeConverter
        fun stringToLocationItemList(data: String?): List<LocationItem> {
            // A null column value gives an empty list instead of null.
            if (data == null) {
                return Collections.emptyList()
            }
            // The TypeToken keeps the generic element type, so Gson builds LocationItem objects
            // rather than plain maps.
            val listType = object : TypeToken<List<LocationItem?>?>() {}.type
            return gson.fromJson(data, listType)
        }
        @TypeConverter
        fun locationItemListToString(locationItems: List<LocationItem>): String {
            return gson.toJson(locationItems)
        }
}
