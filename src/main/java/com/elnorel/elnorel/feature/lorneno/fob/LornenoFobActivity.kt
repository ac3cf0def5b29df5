package com.elnorel.elnorel.feature.lorneno.fob

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import app.theme.AppTheme
import com.elnorel.elnorel.core.BaseActivity

class LornenoFobActivity : BaseActivity(null) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is the Lorneno fob flow's navigation host in the app theme.
        val body: @Composable () -> Unit = { AppTheme { LornenoFobNavHost(rememberNavController()) } }
        setContent(content = body)
    }
}
