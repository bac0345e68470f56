/*
 * Runs the command-line dominance analysis on a temporary copy of the Boxes.java resource and
 * captures what it prints. It then checks the files written beside the source: the labelled
 * unparse and the abstract tree in Graphviz form, for k = 0 and k = 1. It also checks the messages
 * for bad arguments and that bad programs throw. JUnit builds a fresh instance for each test, so
 * each test gets its own directory and source file.
 */
import java.io.{ByteArrayOutputStream, File}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

class DominanceAnalysisTest {

  val program = scala.io.Source.fromResource("Boxes.java").mkString
  val dir = Files.createTempDirectory("dominance").toFile
  val source = new File(dir, "Prog.java")
  Files.write(source.toPath, program.getBytes)

  /**
   * Console.withOut captures Scala Console output only while main runs, and trim drops the
   * trailing newline so messages compare exactly.
   */
  def run(args: String*): String = {
    val out = new ByteArrayOutputStream
    Console.withOut(out)(DominanceAnalysis.main(args.toArray))
    out.toString.trim
  }

  def read(suffix: String) = new String(Files.readAllBytes(new File(dir, "Prog" + suffix).toPath))

  /**
   * Sorted so the listing does not depend on the order the file system returns.
   */
  def written = dir.list.sorted.toList

  /**
   * Builds the expected Graphviz text: a fixed header, each edge followed by ';' and a newline,
   * then the closing brace, so edges must be listed in the order the analysis writes them.
   */
  def tree(edges: String*) = "digraph BST {\nsize=\"6,4\" ; ratio = fill; \n" + edges.map(_ + ";\n").mkString + "}"

  @Test def analysesWithAndWithoutPolyvariance(): Unit = {
    run(source.getPath)
    val unparsed = read("-unparse.txt")
    assertTrue(unparsed, unparsed.contains("    i = new Item<This>(); // N2\n"))
    assertTrue(unparsed, unparsed.endsWith("Item y; // V8\na = new Box<Root>(); // N9\nb = new Box<Root>(); // N10\n" +
      "c = a; // L11\nc = b; // L12\nx = c.make(); // C13\ny = a.make(); // C14"))
    // k = 0: both calls make one heap context, whose owners join at the root
    assertEquals(tree("\"(Root)\" -> \"(Box) N10\"", "\"(Root)\" -> \"(Box) N9\"", "\"(Root)\" -> \"(Item) N2\""),
      read("-abstract-tree.gv"))

    // k = 1: the call through a alone makes its own heap context, owned by a's box
    run("-k", "1", source.getPath)
    assertEquals(tree("\"(Box) N9\" -> \"(Item) N2 [C14]\"", "\"(Root)\" -> \"(Box) N10\"",
      "\"(Root)\" -> \"(Box) N9\"", "\"(Root)\" -> \"(Item) N2 [C13]\""), read("-abstract-tree.gv"))
  }

  @Test def refusesBadArgumentsAndWritesNothing(): Unit = {
    assertEquals("No source file provided for analysis", run())
    assertEquals("Polyvariance parameter should be an natural number", run("-k", "one", source.getPath))
    assertEquals("Polyvariance parameter should be greater or equal than zero", run("-k", "-1", source.getPath))
    assertEquals("Input file " + dir + "/None.java does not exists", run(dir + "/None.java"))

    // b is never declared here, and the next program has an empty right-hand side; both exceptions
    // must propagate out of main.
    Files.write(source.toPath, "Box a;\na = b;\n".getBytes)
    assertThrows(classOf[Exception], () => run(source.getPath))
    Files.write(source.toPath, "Box a;\na = ;\n".getBytes)
    assertThrows(classOf[RuntimeException], () => run(source.getPath))
    // Only the source remains, so none of the refused or failing runs wrote output files.
    assertEquals(List("Prog.java"), written)
  }
}
