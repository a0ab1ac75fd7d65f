/*
 * Registers a React Native view manager named FCTTouchableAndroid that creates TouchableView
 * instances, maps the disabled prop onto the view's enabled flag, and exports the three direct
 * events that TouchableView emits.
 */
package com.torverex.base.react.view.touch

import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.views.view.ReactViewGroup
import com.facebook.react.views.view.ReactViewManager

@ReactModule(name = "FCTTouchableAndroid")
class FCTTouchableManager :ReactViewManager(){
    override fun getName(): String {
        return "FCTTouchableAndroid"
    }

    override fun createViewInstance(context: ThemedReactContext): TouchableView {
        return TouchableView(context)
    }

    @ReactProp(name = "disabled")
    fun setDisable(view: ReactViewGroup, disable: Boolean){
        // Inverted, so disabled=true turns isEnabled off, which makes TouchableView stop emitting
        // any of its events.
        view.isEnabled = !disable
    }


    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        // Each event name maps to itself as its registration name, so the JS prop of the same name
        // receives it.
        return mapOf("onPress" to mapOf("registrationName" to "onPress"),
                "onDirectTouchStart" to mapOf("registrationName" to "onDirectTouchStart"),
                "onDirectTouchEnd" to mapOf("registrationName" to "onDirectTouchEnd"),)
                .toMutableMap()
    }

}
