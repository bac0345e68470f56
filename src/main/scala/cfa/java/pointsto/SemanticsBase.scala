package cfa.java.pointsto

/**
 * The names both machines share, and their start state. Each state space defines its own Store,
 * tree part, initTree and emptyStore.
 */
trait SemanticsBase extends StateSpace {
  type Label = String
  type Context = List[Label]
  type ClassName = String
  type HContext = (ClassName, Context)
  type HeapContext = HContext
  type TF = TreeFunction[HContext]
  type Addr = ContSensAddr
  // target address, env, rest of the statements, context, continuation address
  type Kont = (Addr, Env, List[Stmt], Context, Addr)

  type PointsToGraph
  type TreePart
  type Store <: AbstractStore[_, _, _]
  // statements, env, store, continuation address, context, tree part
  type State = (List[Stmt], Env, Store, Addr, Context, TreePart)
  type States = Set[State]

  val ROOT = "Root"
  val ROOT_HEAP_CONTEXT: HContext = (ROOT, List(ROOT))
  val TOP_CONTINUATION_ADDR: Addr = MethodAddr("main", Nil)

  def initTree: TreePart
  def emptyStore: Store

  def wrap(p: Program): (State, ClassTable) = {
    val env = Env(p.decls.map { case (_, v) => (v, VarAddr(v.id, Nil)) }.toMap, ROOT_HEAP_CONTEXT)
    ((p.main, env, emptyStore, TOP_CONTINUATION_ADDR, Nil, initTree), p.ct)
  }
}
