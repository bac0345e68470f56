package cfa.java.pointsto.concrete

import cfa.java.Syntax.{Name, Stmt}
import cfa.java.pointsto.{SemanticsBase, TreeFunction, StateSpace}

import scala.collection.immutable

trait ConcreteStateSpace
	extends StateSpace
	with SemanticsBase {

	type PointsToSet = Set[Addr]

	type ContClosure = (Addr, Env, List[Stmt], List[Name], Addr)

	type Closure = (List[String], (Env, Store, Addr))

	type Time = List[String]

	type ContinuationBinding = (Time, ContClosure)

	def initTree: TreeFunction[(String, Time)] = TreeFunction.bot(ROOT_HEAP_CONTEXT)

	def emptyStore: Store = new Store(Map.empty[Addr, Obj], Map.empty[Addr, ContClosure])

	/**
	 * The Store, which maps addresses (either `contAddr`s or `objAddr`s) to values
	 * (either `ContClosure`s or `Obj`s).
	 */
	class Store(
		           objs: Map[Addr, Obj],
		           val conts: Map[Addr, (Addr, Env, List[Stmt], List[String], Addr)])
		extends AbstractStore(objs, conts.asInstanceOf[Map[Addr, Any]]) {

		def objects = super.os.asInstanceOf[immutable.Map[Addr, Obj]]

		/**
		 * Each update builds a new Store and leaves this one unchanged.
		 */
		def updateO(a: Addr, o: Obj): Store = new Store(objects + ((a, o)), conts)

		def updateC(a: Addr, cont: (Addr, Env, List[Stmt], List[String], Addr)): Store =
			new Store(objects, conts + ((a, cont)))

		/**
		 * Only the tuple class is checked by this cast, since element types are erased, so a wrong
		 * element type fails later, where it is used.
		 */
		override def updateC(a: Addr, o: Any): AbstractStore = updateC(a, o.asInstanceOf[(Addr, Env, List[Stmt], List[String], Addr)])

		override def updateO(a: Addr, o: Any): AbstractStore = updateO(a, o.asInstanceOf[Obj])

	}

}
