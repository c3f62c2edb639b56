/*
 * Stand-in for the AppsFlyer SDK's plug-in description (the SDK is not served here).
 */
package com.appsflyer.share.platform_extension

enum class Plugin(val pluginName: String) {
    NATIVE("android_native"),
    FLUTTER("android_flutter"),
    REACT_NATIVE("android_react_native"),
    UNITY("android_unity"),
}

data class PluginInfo(val plugin: Plugin, val version: String)
