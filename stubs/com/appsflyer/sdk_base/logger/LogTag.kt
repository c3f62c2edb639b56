/*
 * Stand-in for the AppsFlyer SDK's log tags: the one tag that the plug-in bridge logs under.
 */
package com.appsflyer.sdk_base.logger

enum class LogTag { PLUGIN_BRIDGE }
