package io.mpos.core.common.obfuscated;

/**
 * Reports the Java heap of this process as text in kilobytes, for the profiler.
 */
public final class MemoryInfo {

    public static final MemoryInfo instance = new MemoryInfo();

    private MemoryInfo() {
    }

    public String freeMemory() {
        return (Runtime.getRuntime().freeMemory() / 1024) + " KB";
    }

    public String usedMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Allocated heap minus its free part, truncated to whole KB: 64 MB total and 24 MB free
        // gives "40960 KB".
        return ((runtime.totalMemory() - runtime.freeMemory()) / 1024) + " KB";
    }
}
