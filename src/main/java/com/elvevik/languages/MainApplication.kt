/*
 * Application subclass of FlutterApplication whose onCreate only calls the superclass
 * implementation.
 */
package com.elvevik.languages

import io.flutter.app.FlutterApplication

class MainApplication : FlutterApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
