// Stand-in for the Flutter embedding's FlutterApplication: the Flutter engine is a host that is not
// rebuilt here, so this is a plain Application that lets MainApplication start under Robolectric.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
