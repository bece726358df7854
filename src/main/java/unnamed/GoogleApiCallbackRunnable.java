/*
 * Defers one call on the owner: when run, it passes the owner's zac value to the a method of the
 * object that zaf returns.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zaaw;

public final class GoogleApiCallbackRunnable implements Runnable {
   public final zaaw owner;

   public GoogleApiCallbackRunnable(zaaw owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      zaaw.zaf(this.owner).a(zaaw.zac(this.owner));
   }
}
