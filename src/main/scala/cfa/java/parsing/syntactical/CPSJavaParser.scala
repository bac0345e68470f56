/*
 * Parses a small Java-like language with ownership annotations into the Syntax tree, reading
 * classes, then top-level variable declarations, then statements. Statement parsers are built with
 * flatMap after the declarations are read, so each name resolves to its declared VarDef. Every
 * variable, statement and allocation takes its label from one shared counter, which resetCounter
 * sets back to zero.
 */
package cfa.java.parsing.syntactical

import cfa.java.parsing.lexical._
import cfa.java.Syntax

trait CPSJavaParser extends CPSJavaTokenParsers with Syntax {
	lexical.keywords ++= List("new", "class", "extends", "return", "This", "Owner", "Root")
	lexical.delimiters ++= List("(", ")", ";", ".", "{", "}", "=", ",", "<", ">")

	/**
	 * Counter values are unique across prefixes: after a reset, "A x; A y; x = y;" labels x V1, y
	 * V2 and the assignment L3.
	 */
	var counter = 0
	def resetCounter() {
		counter = 0
	}

	// labels are a one-letter prefix followed by a running counter
	private def newLabel(lab: String): String = {
		counter += 1
		lab + counter
	}
	private def newLabel(): String = newLabel("L")
	private def newMethodLabel: String = newLabel("C")
	private def newVarLabel: String = newLabel("V")
	private def newAllocLabel: String = newLabel("N")

	import CPSJavaTokens._

	def ident: Parser[String] = (
		acceptIf(token => token.isInstanceOf[tIdentifier])(_ => "Identifier expected") ^^ {case t: tIdentifier => t.name}
	)

	/**
	 * The first match wins, so earlier entries shadow later ones; an unknown name throws, ending
	 * the parse with an exception rather than a Failure.
	 */
	def lookup(decls: List[VarDef], id: String): VarDef = {
		decls.find {case v: VarDef => id == v.id} match {
			case Some(v) => v
			case None    => throw new Exception("Lookup for the name " + id + " failed in the context " + decls)
		}
	}

	/**
	 * Alternatives are tried in order with backtracking, and labels are drawn only in success
	 * actions, so a failed alternative consumes no counter value.
	 */
	def stmt(decls: List[VarDef]): Parser[Stmt] = (
		(ident <~ "=") ~ (ident <~ ";") ^^ {case lhs ~ rhs => VarRef(lookup(decls, lhs), lookup(decls, rhs), newLabel())} |
		("return" ~> ident) <~ ";" ^^ {s => Ret(lookup(decls, s), newLabel())} |
		(ident <~ "=") ~ (ident <~ ".") ~ ident ~ ("(" ~> repsep(ident, ",") <~ ")") <~ ";" ^^ {
			case lhs ~ obj ~ meth ~ args =>
				MthdCall(lookup(decls, lhs),
					lookup(decls, obj),
					meth,
					args map {lookup(decls, _)},
					 newMethodLabel)
		} |
		(ident <~ ".") ~ ident ~ ("=" ~> ident <~ ";") ^^ {case obj ~ field ~ rhs =>
			FldUpd(lookup(decls, obj), field, lookup(decls, rhs), newLabel())} |
		(ident <~ "=") ~ (ident <~ ".") ~ (ident <~ ";") ^^ {case lhs ~ obj ~ field =>
			FldLkp(lookup(decls, lhs), lookup(decls, obj), field, newLabel())} |
		(ident <~ "=") ~ ("new" ~> ident) ~ (ownerAnnotation(decls) <~ "(" ~ ")" ~ ";") ^^ {case lhs ~ cls ~ owner =>
			NewAlloc(lookup(decls, lhs), cls, owner, newAllocLabel): Stmt}
	)

	def ownerAnnotation(decls: List[VarDef]): Parser[Owner] = (
		(opt("<" ~> owner(decls) <~ ">")) ^^ {
			// With no <...> annotation the allocation is owned by Root.
			case None => RootOwner
			case Some(o) => o
		}
	)

	/**
	 * The keywords This, Owner and Root are matched before any identifier; any other name must be
	 * declared.
	 */
	def owner(decls: List[VarDef]): Parser[Owner] = (
		  "This" 	^^^ ThisOwner
		| "Owner" 	^^^ ImmediateOwner
		| "Root" 	^^^ RootOwner
		| ident		^^ {s => VarOwner(lookup(decls, s))}
	)

	def method(thisRef: VarDef): Parser[Method] = (
		(ident ~ ident ~ ("(" ~> repsep(ident ~ ident ^^ {
			case t ~ n => (t, VarDef(n, newVarLabel))
		}, ",") <~ ")") <~ "{") ~
		rep((ident ~ ident ^^ {case t ~ n => (t, VarDef(n, newVarLabel))}) <~ ";") flatMap {
			case rtype ~ mname ~ params ~ local =>
				// this comes first, so a parameter or local named this never shadows it.
				val decls = List(thisRef) ++ params.map(_._2) ++ local.map(_._2)
				rep(stmt(decls)) <~ "}" ^^ {stmts => Method(rtype, mname, params, local, stmts, thisRef)}
		}
	)

	def jClass: Parser[JClass] = (
		"class" ~> ident flatMap {name =>
			opt("extends" ~> ident) ~ ("{" ~>
				(rep((ident ~ ident ^^ {case t ~ n => (t, n)}) <~ ";") ~ rep(method(VarDef("this", name))))
			<~ "}") ^^ {case parent ~ (fields ~ methods) =>
				JClass(name, parent, fields, methods)
			}
		}
	)

	def program: Parser[Program] = (
		rep(jClass) ~ rep((ident ~ ident ^^ {case t ~ n => (t, VarDef(n, newVarLabel))}) <~ ";") flatMap {
			case classes ~ decls =>
				val vars = decls.map(_._2)
				rep(stmt(vars)) ^^ {stmts => Program(decls, stmts, classes)}
		}
	)

	/**
	 * Only a parse that consumes all tokens succeeds; an Error becomes a Failure at the input's
	 * start.
	 */
	def parseProgram(input: String): ParseResult[Program] = {
		program(new lexical.Scanner(input)) match {
			case Error(_, _) => Failure("unknown failure", new lexical.Scanner(input))
			case Success(_, in) if !in.atEnd => Failure("Non fully parsed", in)
			case s => s
		}
	}
}
