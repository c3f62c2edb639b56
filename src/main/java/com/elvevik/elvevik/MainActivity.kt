/*
 * Android activity hosting Flutter content, inheriting all behavior from FlutterActivity
 * unchanged.
 */
package com.elvevik.elvevik

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
