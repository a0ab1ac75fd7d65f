package com.torverex.base.react.modules.networking

import com.facebook.react.modules.network.OkHttpClientFactory

internal object OemClientFactory : OkHttpClientFactory {
    override fun createNewNetworkModuleClient() = getClient()
}
