package com.elnorel.elnorel.feature.lorneno.fob

import android.os.Bundle
import androidx.activity.compose.setContent
import app.lorneno.LornenoFobSingletons
import com.elnorel.elnorel.core.BaseActivity

class LornenoFobActivity : BaseActivity(null) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen shows whatever lambda LornenoFobSingletons holds when this activity is
        // created.
        val body = LornenoFobSingletons.bodyLambda
        setContent(content = body)
    }
}
