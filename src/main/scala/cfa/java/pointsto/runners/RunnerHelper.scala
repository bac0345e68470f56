/*
 * Writes analysis output to files: a TF as the Graphviz DOT text built by getTreeGraph, or a
 * Program as its unparsed source text.
 */
package cfa.java.pointsto.runners

import cfa.java.parsing.syntactical.CPSJavaParser
import java.io.FileWriter
import cfa.java.pointsto.trees.TreeBuilder

trait RunnerHelper 
    extends CPSJavaParser with TreeBuilder {

  def writeTreeToFile(tf: TF, path: String) {
    val graph = getTreeGraph(tf)
    val out = new FileWriter(path)
    out.write(graph)
    out.close
  }

  def writeProgramToFile(p: Program, path: String) {
    val out = new FileWriter(path)
    out.write(p.unparse)
    out.close
  }
}
