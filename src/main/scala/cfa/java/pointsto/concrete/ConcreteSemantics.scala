/*
 * Runs a Java-like program concretely as a small-step machine over a state tuple of remaining
 * statements, environment, store, continuation address, context and a component only allocation
 * changes. evaluate wraps the program into an initial state and class table, then iterate applies
 * step until the statements run out at the top continuation or a step limit is hit. Calls save a
 * continuation in the store, and Ret restores it.
 */
package cfa.java.pointsto.concrete

import cfa.java.Syntax._

trait ConcreteSemantics extends ConcreteStateSpace with ConcreteHelperFunctions {
  def evaluate(p: Program, maxSteps: Int = -1) = {
  	val (initial, classTable) = wrap(p)
  	val finalState = iterate(initial, maxSteps, classTable, 1)
    (finalState, classTable)
  }
  
  /**
   * Statements reach objects through addresses held in the environment, so assignments copy object
   * values between store slots rather than rebinding names.
   */
  private def step(s: State, classTable: List[JClass]): State = s match {
    case (VarRef(v, v1, _) :: succ, env, store, ac, c, tf) =>
      val bv1 = env(v1)
      val bv = env(v)
      val store11 = store.updateO(bv, store.getO(bv1))
      
      (succ, env, store11, ac, c, tf)

  	case (Ret(v, _) :: succ, env, store, ac, c, tf) =>
      // The saved continuation supplies the caller's return address, environment, remaining
      // statements, context and outer continuation address.
      val (aret, env1, s1, c1, ac1) = store.getC(ac)
      val bv = env(v)
      val ao = store.getO(bv)
      val store11 = store.updateO(aret, ao)
      (s1, env1, store11, ac1, c1, tf)

  	case (FldLkp(v, v1, f, _) :: succ, env, store, ac, c, tf) =>
      val Obj(_, _, fields) = store.getO(env(v1))
      val af = fields(f)
      val ao = store.getO(af)
      val store11 = store.updateO(env(v), ao)
      (succ, env, store11, ac, c, tf)

  	case (FldUpd(v, f, v1, _) :: succ, env, store, ac, c, tf) =>
      val Obj(hc, _, _) = store.getO(env(v))
      // The field address is rebuilt from the field name and the receiver's heap context, the same
      // shape NewAlloc gives its fields.
      val af = FieldAddr(f, hc)
      val ao = store.getO(env(v1))
      val store11 = store.updateO(af, ao)
      (succ, env, store11, ac, c, tf)

  	case (MthdCall(v, v0, m, vx, lab) :: succ, env, store, ac, c, tf) =>
      val o0 @ Obj(hc0, cn, _) = store.getO(env(v0))
      val Method(_, _, params, locals, body, thisRef) = getMethod(cn, m, classTable)
      val ox1 = vx.map(x => store.getO(env(x)))
      // This, parameters and locals are all addressed under the new context c1, so calls reached
      // with different contexts get separate slots.
      val c1 = merge(lab, hc0, c)
      val a_this = VarAddr(thisRef.id, c1)
      val pax1 = params.map{case (_, v) => (v, VarAddr(v.id, c1))}
      val ax1 = pax1.map(_._2)
      val pax2 = locals.map{case (_, v) => (v, VarAddr(v.id, c1))}
      val bindings = Map(thisRef -> a_this) ++ pax1 ++ pax2
      val env1 = Env(bindings, hc0)
      val cont = (env(v), env, succ, c, ac)
      val ac1 = MethodAddr(m, c1)
      // The next step pairs addresses with arguments by zip, so only as many parameters as there
      // are arguments get a value.
      val store0 = store.updateC(ac1, cont).updateO(a_this, o0)
      // bind each argument object to its parameter address
      val store1 = (ax1 zip ox1).foldLeft(store0)((st, ao) => st.updateO(ao._1, ao._2))
      
      (body, env1, store1, ac1, c1, tf)

  	case (NewAlloc(v, cn, p, lab) :: succ, env, store, ac, c, tf) =>
      val hc = record(lab, c, cn)
      val fields = getFields(cn, classTable)
      val fai = fields.map(f => (f, FieldAddr(f, hc)))
      val o = Obj(hc, cn, Map(fai: _*))
      val store11 = store.updateO(env(v), o)
      val tf1 = adjust(tf, p, hc, env, store) 
      (succ, env, store11, ac, c, tf1)

  	case (Nil, _, _, _, _, _) =>
      // An empty statement list here means a body ended under a non-top continuation, since
      // iterate stops at the top one before calling step.
      throw new Exception("Non-reachable state: " + s.toString)
  }
  
  private def isTopContinuation(s: State, addr: ContSensAddr): Boolean = addr == TOP_CONTINUATION_ADDR

  // a non-positive step limit means the evaluation runs until the top continuation is reached
  private def iterate(s: State, i: Int, classTable: List[JClass], pc: Int): State = s match {
  	case (List(), _, store, addr0, _, _) if isTopContinuation(s, addr0) =>
  	  s
  	case _ =>
  	  val newState = step(s, classTable)
      // With maxSteps 3, pc goes 1, 2, 3, so the state after exactly three steps is returned.
      if (i <= 0) iterate(newState, i, classTable, pc)
      else if (pc >= i) newState
      else iterate(newState, i, classTable, pc + 1)
  }
}
