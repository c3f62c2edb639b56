/*
 * Put on a field with @JsonAdapter: the map in that field is written with its null values, which
 * Gson drops elsewhere.
 */
package io.fenbelor.sdk.models.request

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class KeepNullsAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        val delegate = gson.getAdapter(type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                val serializeNulls = out.serializeNulls
                out.serializeNulls = true
                try {
                    delegate.write(out, value)
                } finally {
                    out.serializeNulls = serializeNulls
                }
            }

            override fun read(reader: JsonReader): T? = delegate.read(reader)
        }
    }
}
