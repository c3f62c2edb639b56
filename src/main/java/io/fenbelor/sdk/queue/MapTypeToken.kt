/*
 * Subclass of TypeToken that captures the generic type Map<String, Any> for Gson.
 */
package io.fenbelor.sdk.queue

import com.google.gson.reflect.TypeToken

private class MapTypeToken : TypeToken<Map<String, Any>>()
