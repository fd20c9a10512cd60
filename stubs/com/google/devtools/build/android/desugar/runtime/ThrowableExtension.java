// Stand-in for the desugar runtime's ThrowableExtension (shipped inside the Android build tools,
// not in a Maven artifact): prints a throwable's stack trace as the desugared code expects.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
