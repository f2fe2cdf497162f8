/*
 * Lists saved locations from LocationViewModel in a RecyclerView and lets the user pick, rename or
 * delete one. Every emission of the observed list rebuilds the adapter and toggles the empty-state
 * view. A tap sends the item back to the launching activity and closes the screen. A long press
 * opens an options dialog that leads to a rename or delete dialog, and both write through the view
 * model. The AppLovin SDK is initialized in onCreate, the banner is added once initialization
 * completes, and it is destroyed in onDestroy.
 */
package com.ralnelin.fakegpslocation.history

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import locations.LocationHistoryAdapter
import locations.LocationListener
import locations.LocationViewModel
import com.ralnelin.fakegpslocation.R
import com.ralnelin.fakegpslocation.room.LocationItem
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import ads.AdBanner

class HistoryActivity : AppCompatActivity() {
    /**
     * Holds the adapter from the latest list emission; each emission replaces it.
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewModel: LocationViewModel
    private lateinit var remoteConfig: FirebaseRemoteConfig
    private val adBanner = AdBanner()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_history)

        remoteConfig = FirebaseRemoteConfig.getInstance()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(R.string.NAV_history)
        }

        viewManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // re-measuring itself.
            setHasFixedSize(true)
            layoutManager = viewManager
        }

        // Scoped to this activity, so the same view model and its data survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(LocationViewModel::class.java)
        // allLocations is nullable; if it is null, no observer is attached and neither the list
        // nor the empty state is ever set. The observer follows this activity's lifecycle.
        viewModel.allLocations?.observe(this) { locations ->
            updateItems(this, locations)
        }

        // Runs after setContentView so that adContainer exists when the banner view is added
        // later.
        setupAds()
    }

    override fun onDestroy() {
        super.onDestroy()
        adBanner.destroy()
    }

    /**
     * Reuses the launching intent, adds the item as a Parcelable under the key "item" for the
     * caller's result handler, and finishes with RESULT_OK.
     */
    fun returnResult(locationItem: LocationItem) {
        val intent = getIntent()
        val bundle = Bundle()
        bundle.putParcelable("item", locationItem)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setupAds() {
        initAds()
    }

    private fun initAds() {
        // The mediation provider is set before initializeSdk so the SDK starts with it.
        AppLovinSdk.getInstance(this).mediationProvider = "max"
        // The banner is only added from this callback, so no ad view appears before the SDK is
        // ready.
        AppLovinSdk.getInstance(this).initializeSdk { configuration ->
            onSdkInitialized(this, configuration)
        }
    }

    companion object {

        private fun onSdkInitialized(
            activity: HistoryActivity,
            configuration: AppLovinSdkConfiguration
        ) {
            // Runs when the SDK reports initialization complete and attaches the banner to this
            // activity's layout.
            activity.addAdBanner()
        }

        private fun updateItems(
            activity: HistoryActivity,
            locations: List<LocationItem>?
        ) {
            // Shown only for a non-null empty list; a null list hides it and leaves the previous
            // adapter in place.
            activity.findViewById<View>(R.id.emptyState).visibility =
                if (locations?.isEmpty() == true) View.VISIBLE else View.GONE

            locations?.let {
                // A new adapter is built on every emission, so a rename or delete reaches the
                // screen when the database change makes the list emit again.
                val adapter = LocationHistoryAdapter(it, object : LocationListener {
                    override fun onItemClicked(locationItem: LocationItem, position: Int) {
                        activity.returnResult(locationItem)
                    }

                    override fun onItemLongClicked(locationItem: LocationItem, position: Int) {
                        activity.showItemOptions(locationItem, position)
                    }
                })
                activity.viewAdapter = adapter
                activity.findViewById<RecyclerView>(R.id.recyclerView).apply {
                    this.adapter = adapter
                }
            }
        }

        private fun onItemOptionSelected(
            activity: HistoryActivity,
            item: LocationItem,
            position: Int,
            dialog: DialogInterface,
            which: Int
        ) {
            // Indices follow the order of the options array in showItemOptions: 0 is rename, 1 is
            // delete, and any other value does nothing.
            when (which) {
                0 -> activity.showRenameDialog(item)
                1 -> activity.showDeleteDialog(item, position)
            }
        }

        private fun deleteItem(activity: HistoryActivity, item: LocationItem, dialog: DialogInterface, id: Int) {
            // Only the view model is told; the list refreshes through the observer, not through
            // the adapter.
            activity.viewModel.deleteLocation(item)
        }

        private fun doNothing(dialog: DialogInterface,id: Int){

        }
    }


    private fun showItemOptions(item: LocationItem, position: Int) {
        // Order matters, because onItemOptionSelected maps these positions to actions.
        val options = arrayOf<CharSequence>("Edit Name", "Delete item")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setItems(options) { dialog, which ->
            onItemOptionSelected(
                this,
                item,
                position,
                dialog,
                which
            )
        }
        builder.show()

    }

    private fun addAdBanner() {
        val adView = adBanner.createView(this)
        findViewById<RelativeLayout>(R.id.adContainer).addView(adView)
    }

    private fun showRenameDialog(item: LocationItem) {
        MaterialDialog(this).show {
            title(R.string.input_item_name_title)
            positiveButton(R.string.save)
            negativeButton(R.string.cancel)
            // Empty input is allowed and stored as a null name, for example "" becomes null. The
            // same item, with its id unchanged, is passed back to insertLocation.
            input(
                hint = getString(R.string.input_item_name_hint),
                allowEmpty = true,
                prefill = item.name
            ) { _, text ->
                item.name = if (text.isEmpty()) null else text.toString()
                viewModel.insertLocation(item)
            }
        }
    }

    private fun showDeleteDialog(item: LocationItem, position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.delete_location))
        // The title's format string gets item.name, which may be null after an empty rename.
        builder.setTitle(getString(R.string.delete_location_message, item.name))
            .setPositiveButton(
                android.R.string.ok
            ) { dialog, id ->
                deleteItem(
                    this,
                    item,
                    dialog,
                    id
                )
            }
            .setNegativeButton(
                android.R.string.cancel
            ) { dialog, id ->
                doNothing(
                    dialog,
                    id
                )
            }

        // Create the AlertDialog object and show it
        builder.create().show()
    }
}
