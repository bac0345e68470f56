package cfa.java.pointsto.abstr

import cfa.java.parsing.syntactical.CPSJavaParser
import org.junit.Assert._
import org.junit.Test

class AbstractSemanticsTest {

  val source = scala.io.Source.fromResource("Boxes.java").mkString

  // what x and y point to, and the tree, in each state where main has ended
  def run(k0: Int) = {
    val machine = new AbstractSemantics with CPSJavaParser { val k = k0 }
    import machine._
    val program = parseProgram(source).get
    val List(x, y) = program.decls.takeRight(2).map(_._2)
    val ends = evaluate(program)._1.filter(s => s._1.isEmpty && s._4 == TOP_CONTINUATION_ADDR)
    ends.map(s => (s._3.getO(s._2(x)).map(_.hc), s._3.getO(s._2(y)).map(_.hc), s._6._1))
  }

  @Test def polyvarianceTellsCallsApart(): Unit = {
    val item = ("Item", List("N2"))
    assertEquals(Set((Set(item), Set(item))), run(0).map(e => (e._1, e._2)))

    val (itemX, itemY) = (("Item", List("N2", "C13")), ("Item", List("N2", "C14")))
    val ends = run(1)
    assertEquals(Set((Set(itemX), Set(itemY))), ends.map(e => (e._1, e._2)))
    // c points to both boxes, so the call through it has one successor for each receiver
    assertEquals(Set(("Box", List("N9")), ("Box", List("N10"))), ends.map(_._3(itemX)))
    assertEquals(Set(("Box", List("N9"))), ends.map(_._3(itemY)))
  }
}
