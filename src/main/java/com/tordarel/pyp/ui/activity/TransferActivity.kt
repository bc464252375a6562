package com.tordarel.pyp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * The launcher: opens the game, handing an incoming banner "type" on as justActivityType.
 */
class TransferActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gameIntent = Intent(this, MainGameActivity::class.java)
        if (intent.hasExtra("type")) {
            gameIntent.putExtra("justActivityType", intent.getIntExtra("type", -1))
        }
        startActivity(gameIntent)
        finish()
    }
}
