import java.io.File

import cfa.java.parsing.syntactical.CPSJavaParser
import cfa.java.pointsto.TreeFunction
import cfa.java.pointsto.abstr.AbstractSemantics
import cfa.java.pointsto.runners.RunnerHelper

import scala.io.Source

/**
  * Entry point for performing pointer analysis using abstracted abstract machine
  * which operates over CPS-converted ASTs. This runner requires single command
  * line argument - path to the input file. Together with this, an optional
  * parameter can be provided - polyvariance degree represented by flag "-k"
  * with single integer value with default of 0. If this parameter set on zero
  * analysis will not consider any polyvariance.
  * Output files are written next to the input file, named after it with
  * the unparse and tree suffixes.
  */
object DominanceAnalysis {

  val UNPARSE_SUFFIX = "-unparse.txt"
  val TREE_SUFFIX = "-abstract-tree.gv"
  val K_OPTION = "-k"

  def runAnalysis(sourcePath: String, k: Int = 0) = {
    val basePath = trimExtension(sourcePath)
    val source = Source.fromFile(sourcePath)
    val in = try source.mkString finally source.close()

    val helper = getHelper(k)

    // get throws if parsing fails, before any file is written.
    val program = helper.parseProgram(in).get

    val annotatedPath = s"$basePath$UNPARSE_SUFFIX"
    helper.writeProgramToFile(program, annotatedPath)

    val (result, _) = helper.evaluate(program)
    val trees = result.map(t => t._6._1)
    // Folding from bottom joins all result trees with lub, and gives bottom when there are no
    // results.
    val finalTree = trees.foldLeft(TreeFunction.bot(helper.ROOT_HEAP_CONTEXT))((f, g) => f lub g)

    val outPath = s"$basePath$TREE_SUFFIX"
    helper.writeTreeToFile(finalTree, outPath)
  }

  /**
   * The parameter is named _k so the member k can be set from it.
   */
  def getHelper(_k: Int) = new AbstractSemantics
    with RunnerHelper with CPSJavaParser {
    val k = _k
  }

  /**
   * The path must contain a dot, since lastIndexOf gives -1 otherwise and substring throws. For
   * example, "a/Foo.java" becomes "a/Foo".
   */
  def trimExtension(s: String): String = s.substring(0, s.lastIndexOf("."))

  def main(args: Array[String]): Unit = {
    val size = args.length
    if (size == 0) {
      println("No source file provided for analysis")
      return
    }
    var k = 0

    if (args.find(_ == K_OPTION).isDefined && hasKValue(args)) {
      val i = args.indexOf(K_OPTION)
      try {
        k = Integer.parseInt(args(i + 1))
      } catch {
        case e: NumberFormatException =>
          println("Polyvariance parameter should be an natural number")
          return
      }
      if (k < 0) {
        println("Polyvariance parameter should be greater or equal than zero")
        return
      }
    }
    if (args.indexOf(K_OPTION) >= 0 && size < 3) {
      println("No source file provided for analysis")
      return
    }
    val sourcePath = if (args.indexOf(K_OPTION) < 0)
      args(0)
    else
      // When -k is present, the source path is read as the third argument, so "-k N" must come
      // before the path.
      args(2)

    val file = new File(sourcePath)
    if (!file.exists) {
      println(s"Input file $sourcePath does not exists")
      return
    }
    runAnalysis(sourcePath, k)
  }

  private def hasKValue(ss: Array[String]): Boolean = {
    // True when another argument follows -k.
    ss.length > ss.indexOf(K_OPTION) + 1
  }
}
