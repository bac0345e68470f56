/*
 * Keeps whole contexts, and in adjust resolves a single owner context and joins the tree with its
 * update.
 */
package cfa.java.pointsto.concrete

import cfa.java.pointsto._

trait ConcreteHelperFunctions extends HelperFunctions with ConcreteStateSpace {

  def merge(l: Label, hc: HContext, c: Context) = l :: c

  def record(l: Label, c: Context, cn: ClassName) = (cn, l :: c)

  def adjust(tf: Tree, p: Owner, hc: HContext, B: Env, sigma: Store) = {
    val hc1 = p match {
      case RootOwner => tf.root
      case ThisOwner => B.thisCtx
      case ImmediateOwner => tf(B.thisCtx)
      // Here getO yields one object, and its context becomes the owner.
      case VarOwner(v) => sigma.getO(B(v)).hc
    }
    val tf2 = tf.update(hc, hc1)
    tf lub tf2
  }
}
