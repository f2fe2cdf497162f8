/*
 * Shows the how-to screen from its layout and makes the layout's toolbar the action bar, with the
 * home and up indicators shown in it.
 */
package com.ralnelin.fakegpslocation.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralnelin.fakegpslocation.R

class HowtoActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_howto)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
    }


}
