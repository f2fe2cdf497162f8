/*
 * Declares a routes entity, a named route that can be marked favorite and holds an ordered list of
 * LocationItem points and a last-used time.
 */
package com.ralnelin.fakegpslocation.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "routes")
data class RouteItem(
    @PrimaryKey(autoGenerate = true) var id: Long?,
    var name: String?,
    var isFavorite: Boolean,
    var locationList: List<LocationItem>?,
    var lastUsed: Long
) {
    /**
     * Gives a null id for auto-generation, no name or points, not favorite, and the current time
     * as lastUsed.
     */
    constructor() : this(
        null,
        null,
        false,
        null,
        System.currentTimeMillis()
    )

    override fun toString(): String {
        return "RouteItem(id=$id, name='$name', isFavorite=$isFavorite, locationList=$locationList, lastUsed=$lastUsed)"
    }
}
