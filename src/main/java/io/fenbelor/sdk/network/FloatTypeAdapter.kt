/*
 * Gson adapter for nullable Floats: JSON null maps to and from Kotlin null, and other values are
 * written through JsonNumbers.writeNumber.
 */
package io.fenbelor.sdk.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import core.JsonNumbers

internal class FloatTypeAdapter : TypeAdapter<Float>() {
    
    override fun read(reader: JsonReader): Float? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        
        // The value is read as a Double and then narrowed, so 0.1 becomes the nearest float and
        // values beyond Float.MAX_VALUE become Infinity.
        return reader.nextDouble().toFloat()
    }
    
    override fun write(out: JsonWriter, value: Float?) {
        if (value == null) {
            out.nullValue()
            return
        }
        
        JsonNumbers.writeNumber(out, value)
    }
}
