/*
 * Runs an abstract interpretation of a Java program by exploring its reachable states with a
 * worklist. evaluate turns the program into a start state and class table. iterate then takes
 * states one at a time, asks step for their successors, and queues the new ones. step matches on
 * the head statement and returns a set, because the store maps addresses to sets of objects and
 * continuations.
 */
package cfa.java.pointsto.abstr

import cfa.java.{Syntax, SyntaxHelpers}
import cfa.java.pointsto.SemanticsBase

import scala.annotation.tailrec

trait AbstractSemantics extends AbstractStateSpace with AbstractHelperFunctions with SemanticsBase {

  import Syntax._

  @throws(classOf[CPSJavaClassNotFoundException])
  def evaluate(p: Program) = {
    val (start, classTable) = wrap(p)
    val result = iterate((List(start), Set.empty))(classTable)
    (result, classTable)
  }

  private def step(s: State)(implicit classTable: ClassTable): States = s match {
    case (VarRef(v, v1, _) :: ss, env, store, addr, c, tf) =>
      Set((ss, env, store.updateO(env(v), store.getO(env(v1))), addr, c, tf))

    case (Ret(v, _) :: _, env, store, addr, _, tf) =>
      for {
        // Gives one successor per continuation at the current address, resuming the caller's
        // statements, env, address and context after copying the returned objects to kont._1.
        kont <- store.getC(addr)
        st = store.updateO(kont._1, store.getO(env(v)))
        ns = (kont._3, kont._2, st, kont._5, kont._4, tf)
      } yield ns

    case (FldLkp(v, v1, f, _) :: ss, env, store, addr, c, tf) =>
      for {
        // Every object that v1 may point to yields its own successor.
        ov <- store.getO(env(v1))
        af = ov.fields(f)
        st = store.updateO(env(v), store.getO(af))
      } yield (ss, env, st, addr, c, tf)

    case (FldUpd(v, f, v1, _) :: ss, env, store, addr, c, tf) =>
      for {
        ov <- store.getO(env(v))
        af = FieldAddr(f, ov.hc)
        st = store.updateO(af, store.getO(env(v1)))
      } yield (ss, env, st, addr, c, tf)

    case (MthdCall(v, v1, m, args, l0) :: ss, env, store, addr, c, tf) =>
      for {
        ov <- store.getO(env(v1))
        hc0 = ov.hc
        cn = ov.cn
        // The method is looked up from each receiver's class, so receivers of different classes
        // lead into different bodies.
        Method(_, _, params, local, body, thisRef) = getMethod(cn, m, classTable)

        ox1 = args.map(v => store.getO(env(v)))

        // The callee context is built from the call label, the receiver's heap context and the
        // caller's context, and every callee variable address is keyed by it.
        c1 = merge(l0, hc0, c)

        // allocate param and local variables
        aThis = VarAddr(thisRef.id, c1)
        pax1 = params.map { case (_, v) => (v, VarAddr(v.id, c1)) }
        ax1 = pax1.map(_._2)
        pax2 = local.map { case (_, v) => (v, VarAddr(v.id, c1)) }

        // bind env
        bindings = Map((thisRef, aThis)) ++ pax1 ++ pax2
        env1 = new Env(bindings, hc0)

        // update continuation store
        cont = Set((env(v), env, ss, c, addr))
        ac1 = MethodAddr(m, c1)

        // update store
        store0 = store.updateC(ac1, cont).updateO(aThis, Set(ov))
        store1 = ax1.zip(ox1).foldLeft(store0) { (s, ao) => s.updateO(ao._1, ao._2) }
      } yield (body, env1, store1, ac1, c1, tf)

    case (NewAlloc(v, cn, p, l) :: ss, env, store, addr, c, tf) =>
      val hc = record(l, c, cn)
      val fields = getFields(cn, classTable)
      val fai = fields.map { f => (f, FieldAddr(f, hc)) }

      val o1 = Obj(hc, cn, Map(fai: _*))
      val store11 = store.updateO(env(v), Set(o1))

      val tf1 = adjust(tf, p, hc, env, store)

      Set((ss, env, store11, addr, c, tf1))

    // an empty statement list is final only under the top continuation
    case (Nil, _, _, ac, _, _) if ac == TOP_CONTINUATION_ADDR => Set(s)

    // Any other empty statement list has no successor to build.
    case (Nil, _, _, _, _, _) => throw new Exception("Non-reachable state: " + s.toString)
  }

  @tailrec
  private def iterate(xs: (List[State], States))
                     (implicit classTable: ClassTable): States =
    xs match {
      case (List(), processed) => processed
      case ((h :: workList), processed) =>
        val states = step(h)
        val newProcessed = processed + h
        // Processed states are dropped, so a final state, which steps to itself, is not queued
        // again and the loop ends.
        val newWorkList = workList ++ (states -- newProcessed)
        iterate((newWorkList, newProcessed))
    }
}
