// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics, shrunk to com.a.a.a_2),
// a crash-report service that can't be had here: it does nothing.
package com.a.a;

public class a_2 {
}
