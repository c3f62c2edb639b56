// Stand-in for the Flutter embedding's FlutterActivity: the Flutter engine is a host that is not
// rebuilt here, so this is a plain Activity that lets MainActivity start under Robolectric.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
