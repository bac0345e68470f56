package cfa.java.pointsto

/**
 * Must be mixed into a StateSpace so Env and AbstractStore resolve.
 */
trait HelperFunctions { self: StateSpace =>
  def merge(vname: String, thisCtx: (String, List[String]), context: List[String]): List[String]
  def record(vname: String, context: List[String], cn: String): (String, List[String])
  def adjust(value: Any, owner: Owner, thisCtx: (String, List[String]), env: Env, store: AbstractStore[_, _, _]): Any
}
