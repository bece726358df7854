/*
 * Wraps an object so that hash-based collections compare it by reference rather than by its own
 * equals and hashCode.
 */
package unnamed;

public final class IdentityKey {
  public final Object value;
  public final int identityHash;

  public IdentityKey(Object o) {
    this.identityHash = System.identityHashCode(o);
    this.value = o;
  }

  @Override
  public final boolean equals(Object thing) {
    if (!(thing instanceof IdentityKey)) {
      return false;
    } else {
      IdentityKey thingKey = (IdentityKey) thing;
      if (this.identityHash != thingKey.identityHash) {
        return false;
      } else {
        // Identity hashes can collide, so matching hashes alone are not enough and reference
        // equality decides.
        return this.value == thingKey.value;
      }
    }
  }

  @Override
  public final int hashCode() {
    return this.identityHash;
  }
}
