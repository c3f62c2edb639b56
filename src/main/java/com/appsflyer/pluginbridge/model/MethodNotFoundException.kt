/*
 * Thrown by the parser for a method name that the bridge does not serve.
 */
package com.appsflyer.pluginbridge.model

class MethodNotFoundException(method: String) : Exception("Unknown method: $method")
