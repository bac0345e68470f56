/*
 * Fixes the abstract state-space types for the points-to analysis: a tree is a TreeFunction over
 * heap contexts, paired with a Uniqueness record of allocation counts. The points-to graph is a
 * map from addresses to object sets, and the cache is the set of explored states. Stores are
 * immutable, and each update joins new values into the existing ones.
 */
package cfa.java.pointsto.abstr

import cfa.java.pointsto.{SemanticsBase, StateSpace, TreeFunction}

trait AbstractStateSpace extends StateSpace with SemanticsBase {
  type Tree = TreeFunction[HeapContext]

  override type PointsToGraph = AbstractPointsToGraph

  type Cache = AbstractCache

  // The points-to graph is a store's object map; the cache is the set of explored states
  type AbstractPointsToGraph = Map[ContSensAddr, Set[Obj]]

  type AbstractCache = States

  type TreePart = (Tree, Uniqueness)

  override def initTree: (Tree, Uniqueness) =
    (TreeFunction.bot(ROOT_HEAP_CONTEXT), new Uniqueness(Map(ROOT_HEAP_CONTEXT -> Set(ONE))))

  abstract class UniVal

  case object ONE extends UniVal

  case object MANY extends UniVal

  // Records, per heap context, whether it has been allocated once or more than once.
  case class Uniqueness(map: Map[HeapContext, Set[UniVal]]) {
    def isUnique(hc: HeapContext): Boolean =
      // A context with no entry counts as unique; only a recorded MANY makes it non-unique.
      !map.isDefinedAt(hc) || !map(hc).contains(MANY)

    def inc(hc: HeapContext): Uniqueness =
      // The first allocation records Set(ONE). A later one adds MANY, giving Set(ONE, MANY), so
      // isUnique turns false from then on.
      if (map isDefinedAt hc)
        new Uniqueness(map + (hc -> (map(hc) + MANY)))
      else new Uniqueness(map + (hc -> Set(ONE)))
  }

  override def emptyStore = new Store(Map(), Map())

  class Store(initObjects: Map[ContSensAddr, Set[Obj]],
              val conts: Map[ContSensAddr, Set[Kont]]) extends AbstractStore[Set[Obj], Set[Kont], Store](initObjects, conts) {
    def objects: Map[ContSensAddr, Set[Obj]] = os

    def updateO(a: ContSensAddr, o: Set[Obj]): Store = {
      // New objects are unioned with the existing set instead of replacing it, so an address's
      // objects only ever grow.
      val newValue = if ((objects isDefinedAt a)) objects(a) ++ o else o
      new Store(objects + (a -> newValue), conts)
    }

    def updateC(a: ContSensAddr, c: Set[Kont]): Store = {
      // Continuations are joined the same way, and the object map is carried over unchanged.
      val newValue = if ((conts isDefinedAt a)) conts(a) ++ c else c
      new Store(objects, conts + (a -> newValue))
    }
  }

}
