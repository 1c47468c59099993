// Stand-in for the support library's MultiDex: the JVM loads every class, so install does nothing.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
