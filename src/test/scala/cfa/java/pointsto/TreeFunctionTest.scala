/*
 * Checks TreeFunction, a parent map rooted at r and built by update(child, parent): lub maps each
 * node to the deepest ancestor the two trees share, and pull reattaches a node's children to that
 * node's parent, leaving the root unchanged.
 */
package cfa.java.pointsto

import org.junit.Assert._
import org.junit.Test

class TreeFunctionTest {

  @Test def lubGivesTheDeepestCommonAncestor(): Unit = {
    val t1 = TreeFunction.bot("r").update("a", "r").update("b", "a").update("c", "b").update("d", "c")
    val t2 = TreeFunction.bot("r").update("a", "r").update("b", "r").update("c", "a")
    val joined = t1 lub t2
    assertEquals(List("r", "r", "a", "c"), List("a", "b", "c", "d").map(joined))
    assertEquals(Set("r", "a", "b", "c", "d"), joined.domain)
  }

  @Test def pullMovesChildrenToTheParent(): Unit = {
    val t = TreeFunction.bot("r").update("a", "r").update("b", "a").update("c", "b").update("d", "a")
    val pulled = t.pull("a")
    assertEquals(List("r", "r", "b", "r"), List("a", "b", "c", "d").map(pulled))
    assertEquals(t, t.pull("r"))
  }
}
