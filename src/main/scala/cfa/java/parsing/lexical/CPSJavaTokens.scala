/*
 * Token kinds for a Java-like lexer, built on the combinator library's Tokens: identifiers,
 * strings, keywords and delimiters, each keeping its raw text.
 */
package cfa.java.parsing.lexical

import scala.util.parsing.combinator.token.Tokens

trait CPSJavaTokens extends Tokens {
  abstract class CPSJavaToken(val chars: String) extends Token {
    /**
     * Wraps the raw text in a backtick and a quote, so tIdentifier("x") prints as `x'.
     */
    override def toString = "`" + chars + "'"
  }

  case class tIdentifier(name: String) extends CPSJavaToken(name)
  
  case class tString(text: String) extends CPSJavaToken(text)

  case class tKeyword(name: String) extends CPSJavaToken(name)

  case class tDelim(text: String) extends CPSJavaToken(text)
}
