/*
 * Gives each syntax-tree node its SMT-LIB 2 text: a printing case, a parser, or both. Each
 * printing override matches its own node and hands every other value to `super`. Through trait
 * linearization, a logic that mixes many of these traits tries them one after another, ending in
 * the base printer's MatchError for a node nobody handles. Each parser returns its own node type.
 * The parsers are built from LooseCoreSmt2's helpers and read operands through the logic's
 * `exprParserSmt2`, so a logic can join them into one grammar.
 */
package stuff.smt2.loose

import java.io.Writer

import stuff.ast.loose._
import stuff.utils.Rat

// One trait per node: the node's SMT-LIB 2 printing case and its parser. The bit-vector and
// popcount-comparison nodes print only through their logics' own printers, so theirs hold just
// the parser.

trait BoolTypeNodeSmt2 extends LooseCoreSmt2 with BoolTypeNode {
  /**
   * Type printing chains through `super` the same way expression printing does.
   */
  override def printTypeExprSmt2(t: TypeExpr, out: Writer): Unit = t match {
    case BoolType => out.write("Bool")
    case _ => super.printTypeExprSmt2(t, out)
  }
  /**
   * tokenSmt2 requires a token end after the word, so `Bools` is not read as BoolType.
   */
  def boolTypeParserSmt2: Parser[BoolType.type] = tokenSmt2("Bool") ^^^ BoolType
}

trait IntTypeNodeSmt2 extends LooseCoreSmt2 with IntTypeNode {
  override def printTypeExprSmt2(t: TypeExpr, out: Writer): Unit = t match {
    case IntType => out.write("Int")
    case _ => super.printTypeExprSmt2(t, out)
  }
  /**
   * The whole-token match keeps a symbol such as `Integer` from being read as IntType.
   */
  def intTypeParserSmt2: Parser[IntType.type] = tokenSmt2("Int") ^^^ IntType
}

trait RatTypeNodeSmt2 extends LooseCoreSmt2 with RatTypeNode {
  override def printTypeExprSmt2(t: TypeExpr, out: Writer): Unit = t match {
    // The rational type is written with the SMT-LIB sort name `Real`, and the parser below reads
    // that same name back.
    case RatType => out.write("Real")
    case _ => super.printTypeExprSmt2(t, out)
  }
  def ratTypeParserSmt2: Parser[RatType.type] = tokenSmt2("Real") ^^^ RatType
}

/** `(_ BitVec n)`. */
trait BvTypeNodeSmt2 extends LooseCoreSmt2 with BvTypeNode {
  def bvTypeParserSmt2: Parser[BvType] =
    // `(_ BitVec 8)` yields BvType(8); the numeral is read as a BigInt and then narrowed with
    // toInt.
    appParserSmt2("_", tokenSmt2("BitVec") ~> numeralParserSmt2) ^^ (n => BvType(n.toInt))
}

trait BoolLitNodeSmt2 extends LooseCoreSmt2 with BoolLitNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // Scala's Boolean toString gives `true` and `false`, which are exactly the SMT-LIB literals.
    case BoolLit(v) => out.write(v.toString)
    case _ => super.printExprSmt2(e, out)
  }
  /**
   * identParserSmt2 rejects these two words as simple symbols, so they are read as literals and
   * not as identifiers.
   */
  def boolLitParserSmt2: Parser[BoolLit] =
    (tokenSmt2("true") ^^^ BoolLit(true)) | (tokenSmt2("false") ^^^ BoolLit(false))
}

trait IntLitNodeSmt2 extends LooseCoreSmt2 with IntLitNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // SMT-LIB numerals have no sign, so a negative value prints as a negation of its absolute
    // value: IntLit(-3) prints as `(- 3)`. This case must come before the plain one.
    case IntLit(v) if v < 0 => printAppSmt2("-", List(IntLit(-v)), out)
    case IntLit(v) => out.write(v.toString)
    case _ => super.printExprSmt2(e, out)
  }
  /** A numeral; numerals carry no sign, a negative number is `(- n)`. */
  def intLitParserSmt2: Parser[IntLit] = numeralParserSmt2 ^^ (IntLit(_))
}

/**
 * A negative rational prints as `(- ...)` around its negation. With `printRatWithDot` a rational
 * prints as `5.0` or `(/ 3.0 4.0)`, and only forms with a dot are read, so that `3` stays an
 * integer; without it, it prints `(/ n d)` and `3` and `(/ 3 4)` are read too.
 */
trait RatLitNodeSmt2 extends LooseCoreSmt2 with RatLitNode {
  /**
   * The flag is read each time a rational is printed or a parser is built, so a logic that
   * overrides this val changes both directions.
   */
  val printRatWithDot = false

  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // Tests the sign on the numerator `n` and prints the negated rational inside `(- ...)`. For
    // example, -3/4 prints as `(- (/ 3 4))` without the flag.
    case RatLit(r) if r.n < 0 => printAppSmt2("-", List(RatLit(-r)), out)
    // With the flag set, a whole number such as 5/1 prints as `5.0`.
    case RatLit(r) if printRatWithDot && r.d == 1 => out.write(r.n + ".0")
    // With the flag set, 3/4 prints as `(/ 3.0 4.0)`.
    case RatLit(r) if printRatWithDot => out.write("(/ " + r.n + ".0 " + r.d + ".0)")
    // Without the flag, 3/4 prints as `(/ 3 4)` and 5/1 prints as `(/ 5 1)`.
    case RatLit(r) => out.write("(/ " + r.n + " " + r.d + ")")
    case _ => super.printExprSmt2(e, out)
  }

  def ratLitParserSmt2: Parser[RatLit] = {
    // Without the flag, a plain numeral is also accepted and becomes n/1, so `3` is read as the
    // rational 3/1.
    val number = if (printRatWithDot) decimalParserSmt2 else decimalParserSmt2 | (numeralParserSmt2 ^^ (Rat(_, 1)))
    // The partial function rejects a zero denominator, so `(/ 3 0)` fails to parse instead of
    // dividing. `(/ 3 4)` yields 3/4, and `(/ 1.5 2)` yields 1.5 divided by 2.
    val quotient = appParserSmt2("/", number ~ number) ^? { case a ~ b if b.n != 0 => a / b }
    (number | quotient) ^^ (RatLit(_))
  }
}

/** `(_ bvV W)`, the text that BvDec prints. */
trait BvDecLitNodeSmt2 extends LooseCoreSmt2 with BvDecLitNode {
  /**
   * Reads back what BvDec prints: `(_ bv13 8)` yields BvDecLit(BvDec(13, 8)).
   */
  def bvDecLitParserSmt2: Parser[BvDecLit] =
    // The token `bv13` must end there; substring(2) drops the `bv` prefix and leaves the value 13.
    appParserSmt2("_", (("""bv\d+""" + tokenEnd).r ^^ (v => BigInt(v.substring(2)))) ~ numeralParserSmt2) ^^ {
      case v ~ w => BvDecLit(BvDec(v, w.toInt))
    }
}

trait IdentNodeSmt2 extends LooseCoreSmt2 with IdentNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // A name that is not a simple symbol is quoted, so an identifier whose name contains a blank
    // prints inside bars.
    case Ident(s) => out.write(symbolToString(s))
    case _ => super.printExprSmt2(e, out)
  }
  /** A simple or |quoted| symbol other than `true` and `false`. */
  def identParserSmt2: Parser[Ident] =
    ((simpleSymbolParserSmt2 ^? { case s if s != "true" && s != "false" => s }) | quotedSymbolParserSmt2) ^^ {
      // Both forms yield just the name: `x` gives Ident('x), and a quoted symbol gives its text
      // without the bars.
      s => Ident(Symbol(s))
    }
}

trait FreshIdentNodeSmt2 extends LooseCoreSmt2 with FreshIdentNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // FreshIdent(4) prints as `fresh_4`; this trait defines no parser for it.
    case FreshIdent(n) => out.write("fresh_" + n)
    case _ => super.printExprSmt2(e, out)
  }
}

trait NotNodeSmt2 extends LooseCoreSmt2 with NotNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // Not(p) prints as `(not p)` through printAppSmt2.
    case Not(k) => printAppSmt2("not", List(k), out)
    case _ => super.printExprSmt2(e, out)
  }
  def notParserSmt2: Parser[Not] = unaryParserSmt2("not")(Not(_))
}

trait UminusNodeSmt2 extends LooseCoreSmt2 with UminusNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // A negative IntLit also prints as `(- n)`, so parsing `(- 3)` with the parser below gives
    // Uminus(IntLit(3)), not IntLit(-3).
    case Uminus(k) => printAppSmt2("-", List(k), out)
    case _ => super.printExprSmt2(e, out)
  }
  /**
   * Exactly one operand must come before the closing parenthesis, so `(- a b)` fails here and is
   * left to minusParserSmt2.
   */
  def uminusParserSmt2: Parser[Uminus] = unaryParserSmt2("-")(Uminus(_))
}

trait AbsNodeSmt2 extends LooseCoreSmt2 with AbsNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Abs(k) => printAppSmt2("abs", List(k), out)
    case _ => super.printExprSmt2(e, out)
  }
  def absParserSmt2: Parser[Abs] = unaryParserSmt2("abs")(Abs(_))
}

trait IsIntNodeSmt2 extends LooseCoreSmt2 with IsIntNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case IsInt(k) => printAppSmt2("is_int", List(k), out)
    case _ => super.printExprSmt2(e, out)
  }
  def isIntParserSmt2: Parser[IsInt] = unaryParserSmt2("is_int")(IsInt(_))
}

trait ToIntNodeSmt2 extends LooseCoreSmt2 with ToIntNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case ToInt(k) => printAppSmt2("to_int", List(k), out)
    case _ => super.printExprSmt2(e, out)
  }
  def toIntParserSmt2: Parser[ToInt] = unaryParserSmt2("to_int")(ToInt(_))
}

trait ToRatNodeSmt2 extends LooseCoreSmt2 with ToRatNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // ToRat uses the SMT-LIB name `to_real`, matching the `Real` name of the rational type.
    case ToRat(k) => printAppSmt2("to_real", List(k), out)
    case _ => super.printExprSmt2(e, out)
  }
  def toRatParserSmt2: Parser[ToRat] = unaryParserSmt2("to_real")(ToRat(_))
}

trait BvnegNodeSmt2 extends LooseCoreSmt2 with BvnegNode {
  /**
   * The bit-vector operators below are parsed here but not printed.
   */
  def bvnegParserSmt2: Parser[Bvneg] = unaryParserSmt2("bvneg")(Bvneg(_))
}

trait ImplNodeSmt2 extends LooseCoreSmt2 with ImplNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // `kid1` is the premise: Impl(a, b) prints as `(=> a b)`.
    case Impl(a, b) => printAppSmt2("=>", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def implParserSmt2: Parser[Impl] = binaryParserSmt2("=>")(Impl(_, _))
}

trait EqNodeSmt2 extends LooseCoreSmt2 with EqNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // Eq uses the same operator as EqN. The binary parser needs exactly two operands, while
    // eqNParserSmt2 also accepts two.
    case Eq(a, b) => printAppSmt2("=", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def eqParserSmt2: Parser[Eq] = binaryParserSmt2("=")(Eq(_, _))
}

trait AndNodeSmt2 extends LooseCoreSmt2 with AndNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case And(a, b) => printAppSmt2("and", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def andParserSmt2: Parser[And] = binaryParserSmt2("and")(And(_, _))
}

trait OrNodeSmt2 extends LooseCoreSmt2 with OrNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Or(a, b) => printAppSmt2("or", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def orParserSmt2: Parser[Or] = binaryParserSmt2("or")(Or(_, _))
}

trait XorNodeSmt2 extends LooseCoreSmt2 with XorNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Xor(a, b) => printAppSmt2("xor", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def xorParserSmt2: Parser[Xor] = binaryParserSmt2("xor")(Xor(_, _))
}

trait LtNodeSmt2 extends LooseCoreSmt2 with LtNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Lt(a, b) => printAppSmt2("<", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def ltParserSmt2: Parser[Lt] = binaryParserSmt2("<")(Lt(_, _))
}

trait LeNodeSmt2 extends LooseCoreSmt2 with LeNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Le(a, b) => printAppSmt2("<=", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def leParserSmt2: Parser[Le] = binaryParserSmt2("<=")(Le(_, _))
}

trait GtNodeSmt2 extends LooseCoreSmt2 with GtNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Gt(a, b) => printAppSmt2(">", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def gtParserSmt2: Parser[Gt] = binaryParserSmt2(">")(Gt(_, _))
}

trait GeNodeSmt2 extends LooseCoreSmt2 with GeNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Ge(a, b) => printAppSmt2(">=", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def geParserSmt2: Parser[Ge] = binaryParserSmt2(">=")(Ge(_, _))
}

trait MinusNodeSmt2 extends LooseCoreSmt2 with MinusNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // Binary minus shares `-` with Uminus and negative literals. Exactly two operands pick this
    // node: `(- a b)` yields Minus(a, b).
    case Minus(a, b) => printAppSmt2("-", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def minusParserSmt2: Parser[Minus] = binaryParserSmt2("-")(Minus(_, _))
}

trait PlusNodeSmt2 extends LooseCoreSmt2 with PlusNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Plus(a, b) => printAppSmt2("+", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def plusParserSmt2: Parser[Plus] = binaryParserSmt2("+")(Plus(_, _))
}

trait MultNodeSmt2 extends LooseCoreSmt2 with MultNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Mult(a, b) => printAppSmt2("*", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def multParserSmt2: Parser[Mult] = binaryParserSmt2("*")(Mult(_, _))
}

trait DivNodeSmt2 extends LooseCoreSmt2 with DivNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // `div` and `mod` are the integer operators; `/` is SlashDiv.
    case Div(a, b) => printAppSmt2("div", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def divParserSmt2: Parser[Div] = binaryParserSmt2("div")(Div(_, _))
}

trait ModNodeSmt2 extends LooseCoreSmt2 with ModNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Mod(a, b) => printAppSmt2("mod", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def modParserSmt2: Parser[Mod] = binaryParserSmt2("mod")(Mod(_, _))
}

trait SlashDivNodeSmt2 extends LooseCoreSmt2 with SlashDivNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // The text `(/ 3 4)` is also accepted by ratLitParserSmt2, which reads it as a RatLit; this
    // parser reads it as a SlashDiv of two parsed operands.
    case SlashDiv(a, b) => printAppSmt2("/", List(a, b), out)
    case _ => super.printExprSmt2(e, out)
  }
  def slashDivParserSmt2: Parser[SlashDiv] = binaryParserSmt2("/")(SlashDiv(_, _))
}

trait BvsltNodeSmt2 extends LooseCoreSmt2 with BvsltNode {
  /**
   * Like every two-operand parser, this one takes exactly two operands.
   */
  def bvsltParserSmt2: Parser[Bvslt] = binaryParserSmt2("bvslt")(Bvslt(_, _))
}

trait BvsleNodeSmt2 extends LooseCoreSmt2 with BvsleNode {
  def bvsleParserSmt2: Parser[Bvsle] = binaryParserSmt2("bvsle")(Bvsle(_, _))
}

trait BvsgtNodeSmt2 extends LooseCoreSmt2 with BvsgtNode {
  def bvsgtParserSmt2: Parser[Bvsgt] = binaryParserSmt2("bvsgt")(Bvsgt(_, _))
}

trait BvsgeNodeSmt2 extends LooseCoreSmt2 with BvsgeNode {
  def bvsgeParserSmt2: Parser[Bvsge] = binaryParserSmt2("bvsge")(Bvsge(_, _))
}

trait BvaddNodeSmt2 extends LooseCoreSmt2 with BvaddNode {
  def bvaddParserSmt2: Parser[Bvadd] = binaryParserSmt2("bvadd")(Bvadd(_, _))
}

trait BvmulNodeSmt2 extends LooseCoreSmt2 with BvmulNode {
  def bvmulParserSmt2: Parser[Bvmul] = binaryParserSmt2("bvmul")(Bvmul(_, _))
}

trait BvsubNodeSmt2 extends LooseCoreSmt2 with BvsubNode {
  def bvsubParserSmt2: Parser[Bvsub] = binaryParserSmt2("bvsub")(Bvsub(_, _))
}

trait BvsdivNodeSmt2 extends LooseCoreSmt2 with BvsdivNode {
  def bvsdivParserSmt2: Parser[Bvsdiv] = binaryParserSmt2("bvsdiv")(Bvsdiv(_, _))
}

trait BvsremNodeSmt2 extends LooseCoreSmt2 with BvsremNode {
  def bvsremParserSmt2: Parser[Bvsrem] = binaryParserSmt2("bvsrem")(Bvsrem(_, _))
}

trait BvsmodNodeSmt2 extends LooseCoreSmt2 with BvsmodNode {
  def bvsmodParserSmt2: Parser[Bvsmod] = binaryParserSmt2("bvsmod")(Bvsmod(_, _))
}

trait IteNodeSmt2 extends LooseCoreSmt2 with IteNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // The three operands print in the node's order: condition, then-branch, else-branch.
    case Ite(a, b, c) => printAppSmt2("ite", List(a, b, c), out)
    case _ => super.printExprSmt2(e, out)
  }
  def iteParserSmt2: Parser[Ite] =
    // The three parsed operands are combined in order and unpacked by the `~` pattern.
    appParserSmt2("ite", exprParserSmt2 ~ exprParserSmt2 ~ exprParserSmt2) ^^ { case a ~ b ~ c => Ite(a, b, c) }
}

trait ImplNNodeSmt2 extends LooseCoreSmt2 with ImplNNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // The list forms reuse the binary operators' text: ImplN(List(a, b, c)) prints as `(=> a b
    // c)`.
    case ImplN(ks) => printAppSmt2("=>", ks, out)
    case _ => super.printExprSmt2(e, out)
  }
  /**
   * rep accepts zero operands, so `(=>)` parses to ImplN(Nil).
   */
  def implNParserSmt2: Parser[ImplN] = naryParserSmt2("=>")(ImplN(_))
}

trait EqNNodeSmt2 extends LooseCoreSmt2 with EqNNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case EqN(ks) => printAppSmt2("=", ks, out)
    case _ => super.printExprSmt2(e, out)
  }
  def eqNParserSmt2: Parser[EqN] = naryParserSmt2("=")(EqN(_))
}

trait AndNNodeSmt2 extends LooseCoreSmt2 with AndNNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // An empty list prints as `(and)`, which andNParserSmt2 reads back as AndN(Nil).
    case AndN(ks) => printAppSmt2("and", ks, out)
    case _ => super.printExprSmt2(e, out)
  }
  def andNParserSmt2: Parser[AndN] = naryParserSmt2("and")(AndN(_))
}

trait OrNNodeSmt2 extends LooseCoreSmt2 with OrNNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case OrN(ks) => printAppSmt2("or", ks, out)
    case _ => super.printExprSmt2(e, out)
  }
  def orNParserSmt2: Parser[OrN] = naryParserSmt2("or")(OrN(_))
}

/** `((_ popcount) k1 k2 ...)`. */
trait PopCountNodeSmt2 extends LooseCoreSmt2 with PopCountNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    // Passing the indexed head as the operator name yields `((_ popcount) a b)`.
    case PopCount(ks) => printAppSmt2("(_ popcount)", ks, out)
    case _ => super.printExprSmt2(e, out)
  }
  /**
   * success(()) reads no index, so the head is just `(_ popcount)`; the unit result is dropped.
   */
  def popCountParserSmt2: Parser[PopCount] = indexedParserSmt2("popcount", success(())) ^^ { case _ ~ ks => PopCount(ks) }
}

/** `( (_ popcounteq n) k1 k2 ...)`. */
trait PopCountEqNodeSmt2 extends LooseCoreSmt2 with PopCountEqNode {
  def popCountEqParserSmt2: Parser[PopCountEq] =
    // The index comes first in the text but last in the node: `((_ popcounteq 2) a b c)` yields
    // PopCountEq(List(a, b, c), 2).
    indexedParserSmt2("popcounteq", numeralParserSmt2) ^^ { case n ~ ks => PopCountEq(ks, n.toInt) }
}

/** `( (_ popcountgt n) k1 k2 ...)`. */
trait PopCountGtNodeSmt2 extends LooseCoreSmt2 with PopCountGtNode {
  def popCountGtParserSmt2: Parser[PopCountGt] =
    // The same shape as popcounteq, with the head word `popcountgt`.
    indexedParserSmt2("popcountgt", numeralParserSmt2) ^^ { case n ~ ks => PopCountGt(ks, n.toInt) }
}

/** `( (_ popcountge n) k1 k2 ...)`. */
trait PopCountGeNodeSmt2 extends LooseCoreSmt2 with PopCountGeNode {
  def popCountGeParserSmt2: Parser[PopCountGe] =
    indexedParserSmt2("popcountge", numeralParserSmt2) ^^ { case n ~ ks => PopCountGe(ks, n.toInt) }
}

/** `( (_ popcountlt n) k1 k2 ...)`. */
trait PopCountLtNodeSmt2 extends LooseCoreSmt2 with PopCountLtNode {
  def popCountLtParserSmt2: Parser[PopCountLt] =
    indexedParserSmt2("popcountlt", numeralParserSmt2) ^^ { case n ~ ks => PopCountLt(ks, n.toInt) }
}

/** `( (_ popcountle n) k1 k2 ...)`. */
trait PopCountLeNodeSmt2 extends LooseCoreSmt2 with PopCountLeNode {
  def popCountLeParserSmt2: Parser[PopCountLe] =
    // Like the other comparisons, the numeral index is read as a BigInt and narrowed with toInt.
    indexedParserSmt2("popcountle", numeralParserSmt2) ^^ { case n ~ ks => PopCountLe(ks, n.toInt) }
}

/** Mixed into the Stream logics. */
trait StreamSystemSmt2

/** Mixed into the Stream logics. */
trait StreamSystemSmt2AI
