/*
 * Computes byte content on demand through computeBytes() and keeps it only behind a weak
 * reference, so it is recomputed whenever the reference has been cleared.
 */
package unnamed;

import com.google.android.gms.common.zzi;

import java.lang.ref.WeakReference;

public abstract class CachedBytes extends zzi {
   /**
    * Holds null, so the first s() call always computes.
    */
   public static final WeakReference<byte[]> EMPTY = new WeakReference<>(null);
   public WeakReference<byte[]> cache = EMPTY;

   public CachedBytes(final byte[] bytes) {
      super(bytes);
   }

   public abstract byte[] computeBytes();

   @Override
   public final byte[] s() {
      synchronized (this) {
         byte[] computeBytes;
         // The local variable keeps a strong reference, so the value can't be cleared before it is
         // returned.
         if ((computeBytes = cache.get()) == null) {
            cache = new WeakReference<>(computeBytes = computeBytes());
         }
         return computeBytes;
      }
   }
}
