package cfa.java.parsing.syntactical

import cfa.java.parsing.lexical.CPSJavaLexer
import scala.util.parsing.combinator.syntactical.TokenParsers

/**
 * Token parsers over the tokens of a CPSJavaLexer.
 */
trait CPSJavaTokenParsers extends TokenParsers {
  type Tokens = CPSJavaLexer
  val lexical = new CPSJavaLexer

  /**
   * The token classes of this parser's own lexical, for `import CPSJavaTokens._`.
   */
  val CPSJavaTokens: lexical.type = lexical
  import CPSJavaTokens._

  /**
   * A string such as "=" or "class" stands for a parser of that delimiter or keyword token.
   */
  implicit def keyword(chars: String): Parser[String] =
    acceptIf(t => t == tKeyword(chars) || t == tDelim(chars))("`" + chars + "' expected but " + _ + " found") ^^ (_.chars)
}
