/*
 * Helpers for blocking while still honouring interrupts, and for checking the calling thread.
 * awaitUninterruptibly wraps latch.await in an InterruptibleTask and passes it to
 * runUninterruptibly.
 */
package us.zoom.overlay;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtil {
  public interface InterruptibleTask {
    void run() throws InterruptedException;
  }

  public static void awaitUninterruptibly(final CountDownLatch latch) {
    runUninterruptibly(new InterruptibleTask() {
      @Override
      public void run() throws InterruptedException {
        latch.await();
      }
    });
  }

  // Retries the task until it completes, then restores the interrupt flag if it was interrupted
  public static void runUninterruptibly(InterruptibleTask task) {
    boolean interrupted = false;
    while (true) {
      try  {
        task.run();
        break;
      } catch (InterruptedException e) {
        // The task runs again from the start after each interrupt.
        interrupted = true;
      }
    }

    if (interrupted) {
      // Setting the flag again lets callers further up see that an interrupt happened.
      Thread.currentThread().interrupt();
    }
  }

  public static void assertMainThread() {
    // Compares against the main Looper's thread and throws when called from any other thread.
    if (Thread.currentThread() != Looper.getMainLooper().getThread())  {
      throw new IllegalStateException("Not on main thread!");
    }
  }
}
