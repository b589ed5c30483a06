/*
 * Holds one generated integer id constant, view_tree_lifecycle_owner, in a class that cannot be
 * instantiated.
 */
package androidx.lifecycle.runtime;

public final class R$id {
  public static final int view_tree_lifecycle_owner = 2131296867;
  
  private R$id() {}
}
