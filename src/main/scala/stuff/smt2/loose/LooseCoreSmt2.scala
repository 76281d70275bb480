package stuff.smt2.loose

import java.io.Writer
import java.util.regex.Pattern

import scala.util.parsing.combinator.RegexParsers

import stuff.ast.loose._
import stuff.utils.Rat

/**
 * SMT-LIB 2 text for the syntax trees: the base of every node's `...NodeSmt2` trait. Printing is a
 * chain: each node trait prints its own case and hands the rest to `super`; the base throws
 * MatchError. The node parsers read their operands with `exprParserSmt2`, which each logic gives.
 */
trait LooseCoreSmt2 extends LooseCore with RegexParsers {
  private[this] val symbolSigns = """~!@$%^&*_+=<>.?/\-"""
  private[this] val simpleSymbol = ("[a-zA-Z" + symbolSigns + "][a-zA-Z0-9" + symbolSigns + "]*").r
  private[this] val quotedSymbol = """\|[^|\\]*\|""".r
  // A token ends where the text ends or a blank or a parenthesis follows.
  protected val tokenEnd = """(?![^\s()])"""

  /** The name as it is when it is an SMT-LIB simple symbol, else `|name|`. */
  def symbolToString(s: Symbol): String =
    if (simpleSymbol.pattern.matcher(s.name).matches) s.name else "|" + s.name + "|"

  def printExprSmt2(e: Expr, out: Writer): Unit = throw new MatchError(e)
  def printTypeExprSmt2(t: TypeExpr, out: Writer): Unit = throw new MatchError(t)

  def exprParserSmt2: Parser[Expr]
  def identLikeParserSmt2: Parser[IdentLike]

  /** Writes `(op k1 k2 ...)`, a blank before each kid. */
  protected def printAppSmt2(op: String, kids: List[Expr], out: Writer): Unit = {
    out.write("(" + op)
    kids.foreach { k => out.write(" "); printExprSmt2(k, out) }
    out.write(")")
  }

  /** A simple or |quoted| symbol, read as its name. */
  protected def symbolParserSmt2: Parser[String] = simpleSymbolParserSmt2 | quotedSymbolParserSmt2
  protected def simpleSymbolParserSmt2: Parser[String] = simpleSymbol
  protected def quotedSymbolParserSmt2: Parser[String] = quotedSymbol ^^ (q => q.substring(1, q.length - 1))

  /** `w` as a whole token: `and` does not match the start of `andy`. */
  protected def tokenSmt2(w: String): Parser[String] = (Pattern.quote(w) + tokenEnd).r
  protected def numeralParserSmt2: Parser[BigInt] = ("""\d+""" + tokenEnd).r ^^ (BigInt(_))
  /** A decimal with a dot, such as `0.75`. */
  protected def decimalParserSmt2: Parser[Rat] = ("""\d+\.\d+""" + tokenEnd).r ^^ { s =>
    val frac = s.length - s.indexOf('.') - 1
    Rat(BigInt(s.replace(".", "")), BigInt(10).pow(frac))
  }

  /** `(op args)`. */
  protected def appParserSmt2[T](op: String, args: => Parser[T]): Parser[T] =
    ("(" ~> tokenSmt2(op) ~> args) <~ ")"
  /** `((_ name index) kid1 kid2 ...)`. */
  protected def indexedParserSmt2[T](name: String, index: => Parser[T]): Parser[T ~ List[Expr]] =
    ("(" ~> ((appParserSmt2("_", tokenSmt2(name) ~> index)) ~ rep(exprParserSmt2))) <~ ")"
  protected def unaryParserSmt2[T](op: String)(node: Expr => T): Parser[T] =
    appParserSmt2(op, exprParserSmt2) ^^ node
  protected def binaryParserSmt2[T](op: String)(node: (Expr, Expr) => T): Parser[T] =
    appParserSmt2(op, exprParserSmt2 ~ exprParserSmt2) ^^ { case a ~ b => node(a, b) }
  protected def naryParserSmt2[T](op: String)(node: List[Expr] => T): Parser[T] =
    appParserSmt2(op, rep(exprParserSmt2)) ^^ node
}
