/*
 * Defines the syntax tree for a small Java-like language whose allocations carry an owner
 * annotation, and turns each node back into source text. A Program holds variable declarations,
 * the main statements and the class list. Each class holds fields and methods, and each method
 * holds parameters, locals, a body and its `this` variable. Unparsing works top-down: each node
 * asks its children for text and joins it with newlines and indentation. Every statement ends with
 * its label as a trailing comment. The companion object only adds String aliases for the kinds of
 * names.
 */
package cfa.java

trait Syntax {
  type ClassTable = List[JClass]

  abstract class ASTNode {
    def unparse: String
  }
  // program ::= decls main ct
  case class Program(decls: List[(String, VarDef)],
                     main: List[Stmt],
                     ct: List[JClass]) extends ASTNode {
    /**
     * Separators are added only after non-empty sections. With no classes, one declaration ("Foo",
     * VarDef("x","1")) and no statements, the result is "Foo x; // 1\n", which keeps a trailing
     * newline.
     */
    def unparse: String = {
      val classes = ct.map(_.unparse).mkString("\n")
      val dls = decls map {case (n,v) => 
                  n + " " + v + "; // " + v.lab} mkString "\n"
      val body = main map(_.unparse) mkString "\n"
      classes+(if(classes.size > 0) "\n" else "")+
      dls+(if(decls.size > 0) "\n" else "")+
      body
    }
  }
  // jclass ::= <name:id> <parent:id?> <fields:field*> <methods:method*>
  case class JClass(name: String,
                    parent: Option[String],
                    fields: List[(String,String)],
                    methods: List[Method]) extends ASTNode {
    /**
     * Each field pair is printed as "first second;" on its own line at a two-space indent, and
     * methods follow at the same indent. A class with no members prints as "class A {}".
     */
    def unparse: String = {
      val buffer = new StringBuffer
      buffer.append("class ").append(name)
      parent match {
        case Some(x) => buffer.append(" extends " + x)
        case None => ()
      } 
      buffer append " {"
      if(fields.size > 0) {
        val fs = 
          fields map { case (t,ty) => t + " " + ty+";"} mkString "\n  "
        buffer.append("\n  ")
        buffer.append(fs)
      }
      if(methods.size > 0) {
        val ms = methods map(_.unparse) mkString "\n  "
        buffer.append("\n  ")
        buffer.append(ms)
      }
      if (methods.size + fields.size > 0)
        buffer.append("\n")
      buffer.append("}")
      buffer.toString
    }
  }
  // method ::=
  //  <rtype:id> <name:id> <params:param*> <locals:local*> <body:stmt*> <ref:var>
  case class Method(rtype: String,
                    name: String,
                    params: List[(String,VarDef)],
                    local: List[(String,VarDef)],
                    body: List[Stmt],
                    thisRef: VarDef) extends ASTNode {
    def unparse: String = {
      val buffer = new StringBuffer
      buffer.append(rtype).append(" ").append(name).append("(")
      val ps = 
        params.map({case (t,p) => t + " " + p + " /*" + p.lab + "*/"}).
         mkString(", ")
      buffer.append(ps)
      buffer.append(") {")
      // An empty method prints as "T m() {}"; a method with locals or a body closes at the
      // two-space member indent.
      if(local.size > 0) buffer.append("\n    ")
      val ls = local.map({case (t,p) => t + " " + p + "; // " + p.lab}).
                 mkString("\n    ")
      buffer.append(ls)
      if(body.size > 0) buffer.append("\n    ")
      val bs = body.map(_.unparse).mkString("\n    ")
      buffer.append(bs)
      if(local.size + body.size > 0) buffer.append("\n  ")
      buffer.append("}")
      buffer.toString
    }
  }
  // stmt ::=
  //    <lhs:var> = <rhs:var> <lab:label>                          (VarRef)
  //  | <lhs:var> = new <cname:id>()<owner:owner> <lab:label>      (NewAlloc)
  //  | <lhs:var> = <ref:var> . <mname:id> (<args:var*>) <lab:label> (MthdCall)
  //  | return <ret:var> <lab:label>                               (Ret)
  //  | <lhs:var> = <base:var> . <fld:id> <lab:label>              (FldLkp)
  //  | <lhs:var> . <fld:id> = <rhs:var> <lab:label>               (FldUpd)
  
  abstract class Stmt extends ASTNode {
    /**
     * Every statement carries a label l. The shared unparse appends it as a line comment, so
     * VarRef(x, y, "3") prints as "x = y; // 3".
     */
    val l: String
    def unparseStmt: String
    def unparse: String = unparseStmt + "; // " + l
  }
  case class VarRef(val v: VarDef,
                    val v1: VarDef,
                    val l: String) extends Stmt {
    def unparseStmt: String = v + " = " + v1
  }
  case class MthdCall(v: VarDef,
                      v1: VarDef,
                      m: String,
                      args: List[VarDef],
                      l: String) extends Stmt {
    def unparseStmt: String = 
      v + " = " + v1 + "." + m + "(" + args.mkString(", ") + ")"
  }
  case class NewAlloc(v: VarDef,
                      c: String,
                      owner: Owner,
                      l: String) extends Stmt {
    /**
     * The owner is printed in angle brackets before the parentheses, for example "x = new
     * A<This>()" for ThisOwner.
     */
    def unparseStmt: String = v + " = new " + c + "<" + owner.unparse +">()"
  }
  case class Ret(v: VarDef,
                 l: String) extends Stmt {
    def unparseStmt: String = "return " + v
  }
  case class FldUpd(v: VarDef,
                    f: String,
                    v1: VarDef,
                    l: String) extends Stmt {
    def unparseStmt: String = v+"."+f+" = "+v1
  }
  case class FldLkp(v: VarDef,
                    v1: VarDef,
                    f: String,
                    l: String) extends Stmt {
    def unparseStmt: String = v + " = " + v1 + "." + f
  }
  
  // owner ::= this | root | owner | <owner:var>
  abstract class Owner extends ASTNode
  case object ThisOwner extends Owner {
    def unparse: String = "This"
  }
  case object RootOwner extends Owner {
    def unparse: String = "Root"
  }
  case object ImmediateOwner extends Owner {
    def unparse: String = "Owner"
  }
  case class VarOwner(v: VarDef) extends Owner {
    /**
     * A variable owner prints as the bare variable id, with no label.
     */
    def unparse: String = v.unparse
  }
  
  /**
   * toString returns only the id, so the string concatenation in unparseStmt and in declarations
   * shows plain identifiers. Labels appear only where lab is printed explicitly.
   */
  case class VarDef(id: String, lab: String) extends ASTNode { 
    def unparse = id 
    override def toString: String = unparse
  }
}

object Syntax {
  /**
   * All four aliases are plain String, so the compiler does not tell class, method and field names
   * apart.
   */
  type Name = String
  type Cname = String
  type Mname = String
  type Fname = String
}
