/*
 * Static helpers that read heap figures from the JVM Runtime, with variants that request a garbage
 * collection first so the figures leave out collectable objects.
 */
package edu.bramebex.javert.trace.sortedocd;

public class RuntimeUtil {

  private static final long BYTES_IN_MB = 1024L * 1024;
  private static final Runtime runtime = Runtime.getRuntime();
  
  /** Returns the maximum amount of memory (in bytes) that Java can use. */
  public static long getMaxHeapSize() {
    return runtime.maxMemory();
  }

  public static long getMaxHeapSizeMB() {
    return getMaxHeapSize() / BYTES_IN_MB;
  }

  public static long getHeapUsage() {
    // Used heap is the committed total minus its free part, so it includes garbage not yet
    // collected.
    return runtime.totalMemory() - runtime.freeMemory();
  }

  public static long getHeapUsageAfterGC() {
    System.gc();
    return getHeapUsage();
  }

  public static long getAvailableMemory() {
    // Measured against the maximum heap rather than the committed size, so memory the JVM may
    // still grow into counts as available.
    return getMaxHeapSize() - getHeapUsage();
  }

  public static long getAvailableMemoryAfterGC() {
    System.gc();
    return getAvailableMemory();
  }

  public static double getHeapUsageRatio() {
    final long max = getMaxHeapSize();
    final long used = getHeapUsage();
    double ratio;
    // Guards the division; the clamping below then keeps the result between 0 and 1.
    if (max != 0) {
      ratio = ((double)used) / max;
    } else {
      ratio = 0;
    }
    ratio = Math.max(ratio, 0);
    ratio = Math.min(ratio, 1);
    return ratio;
  }

  public static double getHeapUsageRatioAfterGC() {
    System.gc();
    return getHeapUsageRatio();
  }

  public static boolean isHeapUsageOverRatio(double desiredRatio) {
    // The collecting check runs only when the cheap check is already over, since && skips it
    // otherwise, so a heap under the ratio triggers no collection.
    return (getHeapUsageRatio() > desiredRatio) && 
        (getHeapUsageRatioAfterGC() > desiredRatio);
  }

  public static boolean isHeapUsageOverTarget(long targetHeapUsage) {
    return (getHeapUsage() > targetHeapUsage) && 
        (getHeapUsageAfterGC() > targetHeapUsage);
  }
  
}
