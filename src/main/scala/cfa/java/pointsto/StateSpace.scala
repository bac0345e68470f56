/*
 * Models the abstract state of a context-sensitive points-to analysis: addresses pair a variable,
 * field or method name with a context, Env maps variable definitions to addresses, and a store
 * holds two address-keyed maps whose concrete types and update rules come from subclasses.
 */
package cfa.java.pointsto

import cfa.java.Syntax
import cfa.java.SyntaxHelpers

trait StateSpace extends Syntax with SyntaxHelpers {
  // -- Env and Store ------------------------------------------------------------

  abstract class ContSensAddr
  case class VarAddr(vname: String, c: List[String]) extends ContSensAddr
  case class FieldAddr(fname: String, hc: (String, List[String])) extends ContSensAddr
  case class MethodAddr(mname: String, c: List[String]) extends ContSensAddr

  case class Env(bindings: Map[VarDef, ContSensAddr], thisCtx: (String, List[String])) extends PartialFunction[VarDef, ContSensAddr] {
    def isDefinedAt(v: VarDef) = bindings.isDefinedAt(v)
    def apply(v: VarDef) = bindings(v)
  }
  case class Obj(hc: (String, List[String]), cn: String, fields: Map[String, ContSensAddr])

  def emptyStore: AbstractStore[_, _, _]
  abstract class AbstractStore[OD,
                               CD,
                               This <: AbstractStore[OD, CD, This]](
    val os: Map[ContSensAddr, OD],
    private val cs: Map[ContSensAddr, CD]) {
    /**
     * Defined if either map holds the address, but getO and getC each read only one map, so the
     * wrong getter can still throw.
     */
    def isDefinedAt(x: ContSensAddr) = os.isDefinedAt(x) || cs.isDefinedAt(x)
    def getO(x: ContSensAddr): OD = os(x)
    def getC(x: ContSensAddr): CD = cs(x)
    def updateO(addr: ContSensAddr, value: OD): This
    def updateC(addr: ContSensAddr, value: CD): This

    override def hashCode = os.hashCode * 239 + cs.hashCode
    /**
     * Compares only the two maps, so stores of different subclasses with equal contents are equal.
     */
    override def equals(obj: Any) = obj match {
      case other: AbstractStore[_, _, _] => other.os == os && other.cs == cs
      case _ => false
    }
  }
}
