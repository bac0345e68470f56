/*
 * Renders a TF as Graphviz DOT text. getTreeGraph turns each domain element, except the root and
 * skipped ones, into an Edge to its image under tf. It prints each edge with edgeToStr and
 * addrToStr, sorts the lines lexically and wraps them in PRELUDE and END.
 */
package cfa.java.pointsto.trees

import cfa.java.pointsto.{
  StateSpace,
  SemanticsBase
}

import scala.collection._

trait TreeBuilder
    extends StateSpace
    with SemanticsBase {

  val VOID_NAMES = mutable.Set("Void", "Boolean")
  val EDGE_SUFFIX = ";\n"
  val PRELUDE = "digraph BST {\n" +
                "size=\"6,4\" ; ratio = fill; \n"
  val END = "}"
  
  case class Edge(
    from: HContext,
    to: HContext)

  def getTreeGraph(tf: TF): String = {
    val set = mutable.HashSet[Edge]()
    // Elements whose type name is in VOID_NAMES are dropped, and the set collapses duplicate
    // edges.
    for (elem <- tf.domain if elem != tf.root && !skip(elem))
      set.add(Edge(elem, tf(elem)))
    val buffer = new StringBuffer
    buffer.append(PRELUDE)
    buffer.append(set.toList.map(edgeToStr).sortWith(_ < _).foldLeft("")(_+_))
    buffer.append(END)
    buffer.toString()
  }

  def edgeToStr(e: Edge) = e match {
    case Edge(from, to) =>
      // Arrows point from the mapped value to the key.
      addrToStr(to) + " -> " + addrToStr(from) + EDGE_SUFFIX
  }

  def skip(hc: HContext) = hc match {
    case (tn, _) => VOID_NAMES contains tn
  }

  def addrToStr(hc: HContext) = hc match {
    case (name, e :: context) =>
      if (name == ROOT)
        "\"(" + ROOT + ")\""
      else {
        val ctx = context mkString ", " match {
          case c if c.trim().length() > 0 => " [" + c + "]"
          case _ => "" // Context is empty
        }
        "\"(" + name + ") " + e + ctx + "\""
      }
  }
}
