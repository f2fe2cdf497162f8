/*
 * Callbacks for a tapped or long-pressed history row, with its position.
 */
package locations

import com.ralnelin.fakegpslocation.room.LocationItem

interface LocationListener {
    fun onItemClicked(locationItem: LocationItem, position: Int)
    fun onItemLongClicked(locationItem: LocationItem, position: Int)
}
