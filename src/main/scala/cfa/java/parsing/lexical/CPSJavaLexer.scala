/*
 * Lexes Java-like source into keyword, identifier, delimiter and string tokens, skipping
 * whitespace and both comment styles. The keyword and delimiter sets are mutable and read only
 * while lexing. delim is a lazy val, so the delimiters must be filled in before its first use.
 */
package cfa.java.parsing.lexical

import scala.util.parsing.combinator.lexical.Lexical
import scala.util.parsing.combinator.lexical.Scanners

class CPSJavaLexer extends Lexical with Scanners with CPSJavaTokens
{
  val EofCh: Char = '\u001a';

  def whitespace: Parser[Any] = rep (
				      whitespaceChar
				  | '/' ~ '*' ~ comment
				  | '/' ~ '/' ~ rep( chrExcept(EofCh, '\n') )
				  | '/' ~ '*' ~ failure("unclosed comment")
				  )

  protected def comment: Parser[Any] = (
				           '*' ~ '/'  ^^ { case _ => ' ' }
				       | chrExcept(EofCh) ~ comment
				       )

  override def token: Parser[Token] = (
					identifier ^^ mkIdent
				    | delim
				    | EOI ^^^ EOF
				    | string
				    | failure("illegal character")
				    )

  def identChar = letter | elem('_')

  def mkIdent( str: String ): CPSJavaToken = if (keywords contains str) tKeyword(str) else tIdentifier(str)

  def identifier : Parser[String] = identChar ~ rep (identChar | digit) ^^ { case h~t => (h :: t) mkString "" }

  /**
   * Takes every character up to the next double quote and drops both quotes.
   */
  lazy val string : Parser[Token] = '\"' ~> rep(chrExcept('\"')) <~ '\"' ^^ { case l => tString(l mkString "") }

  lazy val delim: Parser[Token] =
    {
      def parseDelim( s : String ) : Parser[Token] = acceptSeq( s ) ^^^ tDelim( s )

      val d = new Array[String](delimiters.size)
      delimiters.copyToArray(d, 0)
      util.Sorting.quickSort(d)               // By sorting this array, we ensure that longer delimiters (e.g. ">>")
      d.toList.reverse map parseDelim reduceRight (_ | _)    // precede shorter ones with similar lexemes (e.g., ">").
    }

  // Words lexed as keywords, and the delimiters the lexer recognises
  val keywords = new collection.mutable.HashSet[String]
  val delimiters = new collection.mutable.HashSet[String]

  /**
   * The null character, which token maps to EOF.
   */
  val EOI = 0.asInstanceOf[Char]
}
