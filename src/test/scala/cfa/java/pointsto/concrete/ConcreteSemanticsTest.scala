/*
 * Runs the concrete machine on a program where main allocates a box and calls fill, which stores a
 * new item in the box's field and returns it. One test runs to the end and the other stops three
 * steps in, inside the call.
 */
package cfa.java.pointsto.concrete

import cfa.java.parsing.syntactical.CPSJavaParser
import org.junit.Assert._
import org.junit.Test

class ConcreteSemanticsTest {

  val machine = new ConcreteSemantics with CPSJavaParser
  import machine._

  val program = parseProgram(
    """class Item {}
      |class Box {
      |  Item item;
      |  Item fill() {
      |    Item i;
      |    Item j;
      |    i = new Item<This>();
      |    this.item = i;
      |    j = this.item;
      |    return j;
      |  }
      |}
      |Box b;
      |Item r;
      |b = new Box<Root>();
      |r = b.fill();
      |""".stripMargin).get
  /**
   * A heap context is a class name with labels: the box from N9 at top level, and the item from N3
   * with the call label C10 appended.
   */
  val box = ("Box", List("N9"))
  val item = ("Item", List("N3", "C10"))

  @Test def runsMainToTheEnd(): Unit = {
    val ((stmts, env, store, addr, _, tree), _) = evaluate(program)
    assertEquals((Nil, TOP_CONTINUATION_ADDR), (stmts, addr))
    val List(b, r) = program.decls.map(d => store.getO(env(d._2)))
    assertEquals(Obj(box, "Box", Map("item" -> FieldAddr("item", box))), b)
    assertEquals(Obj(item, "Item", Map()), r)
    assertEquals(r, store.getO(FieldAddr("item", box)))
    // The box's owner is the root context, and the item's owner is the box, because This inside
    // fill is the receiver.
    assertEquals((ROOT_HEAP_CONTEXT, box), (tree(box), tree(item)))
  }

  @Test def stopsAtTheStepLimit(): Unit = {
    // allocation, call and the allocation in the body
    val ((stmts, env, _, addr, c, tree), _) = evaluate(program, 3)
    assertEquals(List("this.item = i", "j = this.item", "return j"), stmts.map(_.unparseStmt))
    // Inside the call, both the continuation address and the context carry C10, and this is the
    // box.
    assertEquals((MethodAddr("fill", List("C10")), List("C10"), box), (addr, c, env.thisCtx))
    assertEquals(box, tree(item))
  }
}
