package cfa.java.pointsto

import scala.collection.immutable.HashMap
import scala.annotation.tailrec

/**
 * Represents a function on a tree structure, mapping each element to its parent.
 *
 * Note that this implementation does not enforce the tree property.
 */
class TreeFunction[A](val root: A) extends PartialFunction[A, A] {
  outer =>

  private[TreeFunction] val myMap: Map[A, A] = new HashMap[A, A]()

  def update(from: A, to: A): TreeFunction[A] = new TreeFunction(root) {
    // Returns a copy with the added edge and leaves this instance's map unchanged.
    override private[TreeFunction] val myMap = outer.myMap + (from -> to)
  }

  override def equals(obj: scala.Any): Boolean = obj match {
    case t: TreeFunction[A] => myMap == t.myMap
    case _ => false
  }

  override def hashCode(): Int = myMap.hashCode() * 31

  /**
   * Root is always its own parent, whatever the map holds.
   */
  def apply(from: A): A = if (from == root) root else myMap(from)

  def domain: Set[A] = myMap.keySet.toSet + root

  def isDefinedAt(a: A): Boolean = domain contains a

  /**
   * Applies this function k times to the argument.
   */
  def apply(k: Int)(from: A): A = if (k <= 0) from else apply(k - 1)(apply(from))

  def lub(other: TreeFunction[A]): TreeFunction[A] = {
    var newFun = new TreeFunction(root)
    val domain1 = this.domain
    val domain2 = other.domain

    // elements not common to both domains map the same as before.
    for (elem <- domain1 -- domain2) newFun = newFun.update(elem, this (elem))
    for (elem <- domain2 -- domain1) newFun = newFun.update(elem, other (elem))

    // for common elements, we first compute the branch to the root
    for (elem <- domain1 intersect domain2) {
      val branch1 = branch(elem)
      val branch2 = other.branch(elem)
      // Both branches start at root, so the first pair always matches; the last matching pair is
      // the deepest shared ancestor.
      val mergedParent: A = (branch1 zip branch2 takeWhile (tuple => tuple._1 == tuple._2)).last._1
      // When both paths agree all the way to elem, the shared ancestor is elem itself; using this
      // function's parent keeps elem from mapping to itself.
      val parent = if (elem != root && mergedParent == elem) this (mergedParent) else mergedParent
      newFun = newFun.update(elem, parent)
    }
    newFun
  }

  /**
   * Creates a new TreeFunction in which the children of the given element are attached
   * to the parent of that element instead.
   */
  def pull(a: A): TreeFunction[A] = {
    if (a == root) this
    else {
      // result(child) = ... calls update, adding one edge per child.
      children(a).foldLeft(this)((result, child) => result(child) = this (a))
    }
  }

  def children(a: A): scala.collection.Set[A] = myMap.keySet.filter(apply(_) == a)

  def branch(a: A) = {
    // walks up to the root, prepending each parent
    @tailrec
    def collect(elem: A, acc: List[A]): List[A] = {
      // Ends only if repeated parents reach root; a cycle loops forever.
      if (elem == root) acc
      else {
        val parent = apply(elem)
        collect(parent, parent :: acc)
      }
    }
    collect(a, List(a))
  }
}

object TreeFunction {
  def top[A](r: A) = new TreeFunction(r) {
    override def apply(from: A): A = r
  }

  def bot[A](r: A) = new TreeFunction(r)
}
