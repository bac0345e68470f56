package cfa.java.parsing.lexical

import scala.util.parsing.combinator.token.Tokens

trait CPSJavaTokens extends Tokens {
  /**
   * The val supplies Token's abstract chars, so each token's text comes from its constructor
   * argument.
   */
  abstract class STLCToken(val chars: String) extends Token {
    /**
     * Identifier foo prints as `foo'.
     */
    override def toString = "`" + chars + "'"
  }

  case class tIdentifier(name: String) extends STLCToken(name)
  
  case class tString(text: String) extends STLCToken(text)

  case class tKeyword(name: String) extends STLCToken(name)

  case class tDelim(text: String) extends STLCToken(text)
}
