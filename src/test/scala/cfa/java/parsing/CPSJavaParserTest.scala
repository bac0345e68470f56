/*
 * Checks the CPS Java parser: a source using every statement form and allocation owner must
 * unparse with its labels, trailing tokens must make the parse fail, and class-table lookups must
 * reach members inherited from a parent. The parser is mixed with SyntaxHelpers, whose getMethod
 * and getFields are imported together with the parser's own names.
 */
package cfa.java.parsing

import cfa.java.SyntaxHelpers
import cfa.java.parsing.syntactical.CPSJavaParser
import org.junit.Assert._
import org.junit.Test

class CPSJavaParserTest {

  val parser = new CPSJavaParser with SyntaxHelpers
  import parser._

  @Test def parsesEveryStatementFormAndOwnerWithLabels(): Unit = {
    val source =
      """class A extends B {
        |  A f;
        |  A m(A p) {
        |    A x;
        |    x = new A<This>();
        |    x.f = p;
        |    p = x.f;
        |    x = new A<Owner>();
        |    x = new A<p>();
        |    return x;
        |  }
        |}
        |A y;
        |A z;
        |y = new A<Root>();
        |z = new A();
        |z = y;
        |z = y.m(z);
        |""".stripMargin
    // Labels run in one sequence through the whole program, starting with the parameter as V1.
    // Declarations get V, allocations N, calls C and the other statements L. An allocation with no
    // owner unparses with Root as its owner.
    val expected =
      """class A extends B {
        |  A f;
        |  A m(A p /*V1*/) {
        |    A x; // V2
        |    x = new A<This>(); // N3
        |    x.f = p; // L4
        |    p = x.f; // L5
        |    x = new A<Owner>(); // N6
        |    x = new A<p>(); // N7
        |    return x; // L8
        |  }
        |}
        |A y; // V9
        |A z; // V10
        |y = new A<Root>(); // N11
        |z = new A<Root>(); // N12
        |z = y; // L13
        |z = y.m(z); // C14""".stripMargin
    val program = parseProgram(source).get
    assertEquals(expected, program.unparse)
    // The fifth statement of m's body is the allocation owned by p, and its owner must carry p's
    // definition with label V1, not only the name.
    val List(_, _, _, _, NewAlloc(_, _, VarOwner(p), _), _) = program.ct.head.methods.head.body
    assertEquals(VarDef("p", "V1"), p)
  }

  @Test def leftOverInputIsAFailure(): Unit = {
    val result = parseProgram("A x;\nx = x;\nx x x")
    assertFalse(result.successful)
    assertEquals("Non fully parsed", result.asInstanceOf[Failure].msg)
  }

  @Test def findsMethodsAndFieldsThroughTheParent(): Unit = {
    val ct = parseProgram(
      """class A {
        |  A f;
        |  A m() { return this; }
        |  A n() { return this; }
        |}
        |class B extends A {
        |  A g;
        |  A n() { return this; }
        |}
        |class C extends D {}
        |""".stripMargin).get.ct
    // C extends D, which is never declared, so lookups in C fail on a missing class rather than a
    // missing method.
    val List(a, b, _) = ct
    // m is found in A through B's parent, while n resolves to B's own override; assertSame checks
    // the exact method object.
    assertSame(a.methods.head, getMethod("B", "m", ct))
    assertSame(b.methods.head, getMethod("B", "n", ct))
    // B's fields include g from B and f inherited from A.
    assertEquals(Set("f", "g"), getFields("B", ct).toSet)
    assertThrows(classOf[CPSJavaClassNotFoundException], () => getMethod("E", "m", ct))
    assertThrows(classOf[CPSJavaClassNotFoundException], () => getMethod("C", "m", ct))
    assertThrows(classOf[CPSJavaMethodNotFoundException], () => getMethod("B", "k", ct))
    assertThrows(classOf[CPSJavaClassNotFoundException], () => getFields("E", ct))
  }
}
