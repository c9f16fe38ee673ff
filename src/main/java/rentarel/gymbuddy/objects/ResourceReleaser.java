/*
 * Releases an arbitrary resource through the single static method release, which picks the cleanup
 * call by the object's runtime type. Types are tested in a fixed order, and a type matching none
 * of them gets an IllegalArgumentException. Checked exceptions from closing are rethrown unchanged
 * through a generic cast.
 */
package rentarel.gymbuddy.objects;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceReleaser {

    // Closes or releases the resource in the way its type supports
    public static void release(Object resource) {
        // Tested first, so any type that also implements AutoCloseable is closed here. From API 24
        // that includes ContentProviderClient, which then never reaches its own branch below.
        if (resource instanceof AutoCloseable) {
            try {
                ((AutoCloseable) resource).close();
            } catch (Exception ex) {
                throw ResourceReleaser.<RuntimeException>rethrowUnchecked(ex);
            }
        } else if (resource instanceof ExecutorService) {
            shutdownExecutor((ExecutorService) resource);
        } else if (resource instanceof TypedArray) {
            ((TypedArray) resource).recycle();
        } else if (resource instanceof MediaMetadataRetriever) {
            // MediaMetadataRetriever.release declares IOException here, so it is rethrown
            // unchecked like close().
            try { ((MediaMetadataRetriever) resource).release(); } catch (java.io.IOException ex) { throw ResourceReleaser.<RuntimeException>rethrowUnchecked(ex); }
        } else if(resource instanceof MediaDrm) {
            ((MediaDrm)resource).release();
        } else if(resource instanceof DrmManagerClient) {
            ((DrmManagerClient)resource).release();
        } else if (resource instanceof ContentProviderClient) {
            ((ContentProviderClient) resource).release();
        } else {
            rejectUnknown(resource);
        }
    }

    private static void shutdownExecutor(ExecutorService executor) {
        // The shared common pool is left running instead of being shut down.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && executor == ForkJoinPool.commonPool()) {
            return;
        }
        boolean shutdown = executor.isTerminated();
        if (!shutdown) {
            executor.shutdown();
            boolean interrupted = false;
            // Waits in day-long steps until the executor terminates. The first interrupt triggers
            // shutdownNow, later interrupts are ignored, and the interrupt status is restored
            // afterwards.
            while (!shutdown) {
                try {
                    shutdown = executor.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        executor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown as-is.
        // Callers write throw in front of the call only to satisfy the compiler.
        throw (T) exception;
    }

    private static void rejectUnknown(Object resource) {
        // Reached for null and for any object matching none of the handled types.
        throw new IllegalArgumentException();
    }
}
