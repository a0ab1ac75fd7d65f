/*
 * Exposes TableContainerView to React Native as "FCTBICrossTableView". The "options" string is
 * handed to a new GridLoadTask to load the table. "stickyHeader" is passed straight to the view.
 * Two named commands map to integer ids that receiveCommand dispatches. A dropped view has its
 * adapters cleared, and onCellClicked is exported as a direct event.
 */
package com.torverex.bi.table

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.torverex.bi.table.render.GridLoadTask

class FCTCrossTableViewManager : SimpleViewManager<TableContainerView>() {

    override fun getName(): String {
        return "FCTBICrossTableView"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): TableContainerView {
        return TableContainerView(reactContext)
    }

    override fun onDropViewInstance(view: TableContainerView) {
        super.onDropViewInstance(view)
        //清除绑定的适配器
        view.clearAdapters()
    }

    override fun getCommandsMap(): Map<String, Int> {
        return mapOf(
            "setGesturesBlocked" to COMMAND_BLOCK_GESTURE,
            "resetTableScale" to COMMAND_RESET_SCALE
        )
    }

    override fun receiveCommand(root: TableContainerView, commandId: Int, args: ReadableArray?) {
        // A null args array skips both commands, including reset, which reads no argument.
        if (args != null) {
            when (commandId) {
                COMMAND_RESET_SCALE -> {
                    root.resetScale()
                }
                COMMAND_BLOCK_GESTURE -> {
                    // The blocking flag is read from the first command argument, so args must hold
                    // at least one boolean.
                    root.setBlock(args.getBoolean(0))
                }
            }
        }
    }

    @ReactProp(name = "options")
    fun setOptions(tableView: TableContainerView, options: String?) {
        // Null or blank options are ignored, and the table keeps what it last loaded.
        if (null != options && options.isNotBlank()) {
            GridLoadTask(tableView).execute(options)
        }
    }

    @ReactProp(name = "stickyHeader")
    fun setStickyHeader(tableView: TableContainerView, stickyHeader: Boolean) {
        tableView.setStickyHeader(stickyHeader)
    }

    /**
     * Lets JS bind an onCellClicked prop to direct events of the same name.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        return MapBuilder.of(
            "onCellClicked",
            MapBuilder.of("registrationName", "onCellClicked")
        )
    }

    companion object {

        /**
         * 阻止页面手势
         */
        const val COMMAND_BLOCK_GESTURE = 1

        /**
         * 恢复原始大小
         */
        const val COMMAND_RESET_SCALE = 2
    }
}
