/*
 * RecyclerView adapter that shows a fixed list of saved locations, one history_item row each, with
 * address, coordinates and last-used time. onBindViewHolder passes the item, the optional listener
 * and one shared date formatter to the holder's bind, which fills the row and forwards taps and
 * long presses to the listener.
 */
package locations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnelin.fakegpslocation.R
import com.ralnelin.fakegpslocation.room.LocationItem
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class LocationHistoryAdapter(private val myDataset: List<LocationItem>, private val listener: LocationListener?) : RecyclerView.Adapter<LocationHistoryAdapter.LocationViewHolder>() {
    /**
     * Built once for the device locale and reused for every row: medium-style date with
     * short-style time.
     */
    private val dateFormat = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM,
        DateFormat.SHORT,
        Locale.getDefault()
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.history_item, parent, false)
        return LocationViewHolder(view)
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(myDataset[position], listener, dateFormat)
    }

    override fun getItemCount() = myDataset.size

    class LocationViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(locationItem: LocationItem, listener: LocationListener?, dateFormat: DateFormat) {
            // A null name shows the no_address_info string instead.
            itemView.findViewById<TextView>(R.id.address).text = locationItem.name ?: view.context.getString(R.string.no_address_info)
            itemView.findViewById<TextView>(R.id.coordinates).text =
                String.format("Latitude: %.6f, Longitude:%.6f", locationItem.latitude, locationItem.longitude)
            // lastUsed is read as epoch milliseconds by Date.
            itemView.findViewById<TextView>(R.id.last_used).text = dateFormat.format(Date(locationItem.lastUsed))
            itemView.setOnClickListener {
                // adapterPosition is read at click time, not at bind time, so it reflects any
                // moves since binding.
                listener?.onItemClicked(locationItem, adapterPosition)
            }
            itemView.setOnLongClickListener {
                listener?.onItemLongClicked(locationItem, adapterPosition)
                // Returning true consumes the long press, so no ordinary click fires after it.
                true
            }
        }
    }
}
