/*
 * A fixed list over the first size slots of an array it keeps without copying; elements are read
 * by index, and e() copies them into another array with System.arraycopy.
 */
package unnamed;

import com.google.android.gms.internal.common.zzag;
import com.google.android.gms.internal.common.zzs;

public final class ImmutableObjectArray<E> extends zzag<E> {
   /**
    * A shared zero-length list with size 0.
    */
   public static final zzag<Object> EMPTY = new ImmutableObjectArray<>(new Object[0], 0);
   public final transient Object[] elements;
   public final transient int size;

   public ImmutableObjectArray(final Object[] elements, final int size) {
      this.elements = elements;
      this.size = size;
   }

   @Override
   public final int e(final Object[] dst, final int dstOff) {
      System.arraycopy(elements, 0, dst, dstOff, size);
      // Returns the next free slot: copying 3 elements at dstOff 2 returns 5.
      return dstOff + size;
   }

   @Override
   public final E get(final int index) {
      zzs.zza(index, size, "index");
      final Object o = elements[index];
      // getClass() throws NullPointerException when the slot holds null, so a null element is
      // never returned.
      o.getClass();
      return (E) o;
   }

   @Override
   public final int h() {
      return size;
   }

   @Override
   public final int i() {
      return 0;
   }

   @Override
   public final boolean q() {
      return false;
   }

   @Override
   public final int size() {
      return size;
   }

   @Override
   public final Object[] t() {
      // Returns the backing array itself, which may be longer than size.
      return elements;
   }
}
