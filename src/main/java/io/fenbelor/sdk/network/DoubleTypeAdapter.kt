/*
 * Gson adapter for nullable Doubles: JSON null maps to and from Kotlin null, other values are read
 * with nextDouble and written through JsonNumbers.writeNumber.
 */
package io.fenbelor.sdk.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import core.JsonNumbers

internal class DoubleTypeAdapter : TypeAdapter<Double>() {
    
    override fun write(out: JsonWriter, value: Double?) {
        if (value == null) {
            out.nullValue()
        } else {
            JsonNumbers.writeNumber(out, value)
        }
    }
    
    override fun read(reader: JsonReader): Double? {
        if (reader.peek() == JsonToken.NULL) {
            // The null token has to be consumed with nextNull, or the reader stays positioned on
            // it.
            reader.nextNull()
            return null
        }
        
        return reader.nextDouble()
    }
}
