/*
 * Fixes the concrete state-space types: points-to sets are address sets, times are string lists,
 * and the Store keeps separate object and continuation maps. Store updates build a new Store
 * instead of changing the old one.
 */
package cfa.java.pointsto.concrete

import cfa.java.Syntax.Name
import cfa.java.pointsto.{SemanticsBase, TreeFunction, StateSpace}

trait ConcreteStateSpace
	extends StateSpace
	with SemanticsBase {

	type PointsToSet = Set[Addr]

	type ContClosure = (Addr, Env, List[Stmt], List[Name], Addr)

	type Closure = (List[String], (Env, Store, Addr))

	type Time = List[String]

	type ContinuationBinding = (Time, ContClosure)

	type Tree = TF

	type TreePart = Tree

	/**
	 * Starts as the bottom tree function rooted at ROOT_HEAP_CONTEXT.
	 */
	def initTree: TreeFunction[(String, Time)] = TreeFunction.bot(ROOT_HEAP_CONTEXT)

	/**
	 * Both maps start empty.
	 */
	def emptyStore: Store = new Store(Map.empty[Addr, Obj], Map.empty[Addr, ContClosure])

	/**
	 * The Store, which maps addresses (either `contAddr`s or `objAddr`s) to values
	 * (either `ContClosure`s or `Obj`s).
	 */
	class Store(
		           objs: Map[Addr, Obj],
		           val conts: Map[Addr, (Addr, Env, List[Stmt], List[String], Addr)])
		extends AbstractStore[Obj, ContClosure, Store](objs, conts) {

		def objects = os

		/**
		 * Map + replaces any object already bound to a; the continuation map is carried over
		 * unchanged.
		 */
		def updateO(a: Addr, o: Obj): Store = new Store(objects + ((a, o)), conts)

		/**
		 * Rebinding an existing address overwrites its continuation; the object map is kept.
		 */
		def updateC(a: Addr, cont: (Addr, Env, List[Stmt], List[String], Addr)): Store =
			new Store(objects, conts + ((a, cont)))

	}

}
