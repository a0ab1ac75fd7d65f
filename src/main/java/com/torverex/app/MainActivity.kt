package com.torverex.app

import com.torverex.platform.activity.BaseActivity

/** The launcher activity: the React Native root of the app's main component. */
class MainActivity : BaseActivity() {
    override fun getMainComponentName(): String = COMPONENT

    companion object {
        const val COMPONENT = "TorveRex"
    }
}
