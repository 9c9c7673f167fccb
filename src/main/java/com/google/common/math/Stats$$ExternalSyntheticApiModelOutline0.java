/*
 * Static methods that each build a java.time or java.nio object from their arguments and return
 * it, adding no checks of their own; one method does nothing.
 */
package com.google.common.math;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.FileSystemException;
import java.time.Duration;

public final class Stats$$ExternalSyntheticApiModelOutline0 {
    /**
     * The long counts milliseconds, so 1500 yields 1.5 seconds.
     */
    public static Duration m(long j) {
        return Duration.ofMillis(j);
    }

    public static DirectoryIteratorException m_2(IOException iOException) {
        return new DirectoryIteratorException(iOException);
    }

    public static FileSystemException m(String str, String str2, String str3) {
        return new FileSystemException(str, str2, str3);
    }

    public static void m() {
    }

    /**
     * The cause must be non-null.
     */
    public static UncheckedIOException m(IOException iOException) {
        return new UncheckedIOException(iOException);
    }
}
