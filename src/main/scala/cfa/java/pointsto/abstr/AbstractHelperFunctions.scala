/*
 * Bounds contexts to the newest k entries and, for a heap context, resolves its owner to contexts
 * that the incremented uniqueness counter still marks unique, then joins the trees updated with
 * each one.
 */
package cfa.java.pointsto.abstr

import cfa.java.pointsto._

trait AbstractHelperFunctions extends HelperFunctions with AbstractStateSpace {

  val k: Int

  /**
   * With k = 2 and c = a :: b :: d, the result is l :: a :: b.
   */
  def merge(l: Label, hc: HContext, c: Context) = l :: (c take k)

  def record(l: Label, c: Context, cn: ClassName) = (cn, l :: (c take k))

  // Walks up the tree function until reaching a context that is still unique
  private def unique(hc: HContext, tf: TF, u: Uniqueness) = {
    var h = hc
    while (!u.isUnique(h)) h = tf(h)
    h
  }

  def adjust(tree: TreePart, p: Owner, hc: HContext, B: Env, sigma: Store) = {
    val (tf, u) = tree
    val u1 = u.inc(hc)
    val hcx: Set[HContext] = p match {
      case RootOwner => Set(tf.root)
      case ThisOwner => Set(unique(B.thisCtx, tf, u1))
      case ImmediateOwner => Set(unique(tf(B.thisCtx), tf, u1))
      // Each object the variable may point to yields its own owner context.
      case VarOwner(v) => sigma.getO(B(v)) map {o => unique(o.hc, tf, u1)}
    }
    val newTrees = hcx map {hc1 => tf.update(hc, hc1)}
    val ntf = newTrees.foldLeft(tf.pull(hc))(_ lub _)
    (ntf, u1)
  }
}
