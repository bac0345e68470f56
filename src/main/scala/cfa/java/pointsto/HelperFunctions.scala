package cfa.java.pointsto

/**
 * Must be mixed into a SemanticsBase so Env, Store and TreePart resolve.
 */
trait HelperFunctions { self: SemanticsBase =>
  def merge(vname: String, thisCtx: (String, List[String]), context: List[String]): List[String]
  def record(vname: String, context: List[String], cn: String): (String, List[String])
  def adjust(value: TreePart, owner: Owner, thisCtx: (String, List[String]), env: Env, store: Store): TreePart
}
