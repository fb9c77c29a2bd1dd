// Stand-in for Crashlytics' crash-reporting kit (not served by any registry): a kit that
// Fabric.with accepts; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
