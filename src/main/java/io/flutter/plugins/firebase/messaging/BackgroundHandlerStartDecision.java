/*
 * Decides whether the background message handler starts: an explicit false in the manifest
 * disables it, and with no stored plug-in callback handle there is nothing to start.
 */
package io.flutter.plugins.firebase.messaging;

final class BackgroundHandlerStartDecision {
    enum Action {
        START,
        SKIP_DISABLED,
        SKIP_NO_HANDLE
    }

    private BackgroundHandlerStartDecision() {
    }

    static Action decide(long pluginCallbackHandle, Boolean manifestEnabled) {
        if (Boolean.FALSE.equals(manifestEnabled)) return Action.SKIP_DISABLED;
        if (pluginCallbackHandle == 0) return Action.SKIP_NO_HANDLE;
        return Action.START;
    }

    /** The meta-data value as a Boolean, or null when it is absent or not a boolean. */
    static Boolean manifestValue(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.equalsIgnoreCase("true")) return Boolean.TRUE;
            if (text.equalsIgnoreCase("false")) return Boolean.FALSE;
        }
        return null;
    }
}
