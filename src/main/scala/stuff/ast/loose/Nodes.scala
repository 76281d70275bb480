/*
 * Declares one syntax-tree node per trait, so that a logic picks its expression and type language
 * by mixing in just the traits it needs. Each node is a case class or object inside LooseCore,
 * extending its LitLike, IdentLike, OpLike or built-in scalar type classes, so the nodes belong to
 * the logic that mixes them in. Operators are grouped by shape: one operand in `kid`, two in
 * `kid1`/`kid2`, three for Ite, a list in `kids`, and for the popcount comparisons a list plus an
 * Int `n`. The matching SMT-LIB printers and parsers sit in separate `...NodeSmt2` traits.
 */
package stuff.ast.loose

import stuff.utils.Rat

// One trait per node: each logic mixes in the nodes it has.

trait BoolTypeNode extends LooseCore { case object BoolType extends BuiltInScalarType }
trait IntTypeNode extends LooseCore { case object IntType extends BuiltInScalarType }
trait RatTypeNode extends LooseCore { case object RatType extends BuiltInScalarType }
/**
 * `n` is the width in bits, as read from `(_ BitVec n)`.
 */
trait BvTypeNode extends LooseCore { case class BvType(n: Int) extends BuiltInScalarType }

trait BoolLitNode extends LooseCore { case class BoolLit(param: Boolean) extends LitLike }
/**
 * The value is a BigInt, so the literal has no fixed range and may be negative.
 */
trait IntLitNode extends LooseCore { case class IntLit(param: BigInt) extends LitLike }
/**
 * Holds a rational as a Rat value.
 */
trait RatLitNode extends LooseCore { case class RatLit(param: Rat) extends LitLike }
trait BvDecLitNode extends LooseCore {
  /** The bit vector of width w whose value is v; its text is the SMT-LIB literal `(_ bvv w)`. */
  case class BvDec(v: BigInt, w: Int) {
    /**
     * The value and width print in decimal, e.g. BvDec(13, 8) prints as `(_ bv13 8)`.
     */
    override def toString: String = "(_ bv" + v + " " + w + ")"
  }
  /**
   * Wraps BvDec so that a bit-vector value can stand in an expression as a literal.
   */
  case class BvDecLit(param: BvDec) extends LitLike
}

/**
 * Case-class equality makes two Idents with the same Symbol equal, so an identifier is known by
 * its name alone.
 */
trait IdentNode extends LooseCore { case class Ident(s: Symbol) extends IdentLike }
/** A fresh identifier, printed as fresh_n. */
trait FreshIdentNode extends LooseCore { case class FreshIdent(n: Int) extends IdentLike }
/** The stream that is true at the first instant only; it equals `Ident('init)`. */
trait InitNode extends IdentNode {
  /**
   * An object extending the Ident case class inherits its equality, so Init and a separately built
   * Ident with the same symbol match each other in lookups and patterns.
   */
  object Init extends Ident(Symbol("init")) {
    /**
     * Lets code write `Init()` like a constructor call; it returns the one object, typed as a
     * plain Ident.
     */
    def apply(): Ident = this
  }
}

/**
 * The one-operand operators keep their operand in `kid`.
 */
trait NotNode extends LooseCore { case class Not(kid: Expr) extends OpLike }
trait UminusNode extends LooseCore { case class Uminus(kid: Expr) extends OpLike }
trait AbsNode extends LooseCore { case class Abs(kid: Expr) extends OpLike }
trait IsIntNode extends LooseCore { case class IsInt(kid: Expr) extends OpLike }
trait ToIntNode extends LooseCore { case class ToInt(kid: Expr) extends OpLike }
trait ToRatNode extends LooseCore { case class ToRat(kid: Expr) extends OpLike }
trait BvnegNode extends LooseCore { case class Bvneg(kid: Expr) extends OpLike }

/**
 * In two-operand nodes, `kid1` is the first operand in the printed text, so the order matters for
 * non-commutative ones: Impl(a, b) is `(=> a b)` and Minus(a, b) is `(- a b)`.
 */
trait ImplNode extends LooseCore { case class Impl(kid1: Expr, kid2: Expr) extends OpLike }
trait EqNode extends LooseCore { case class Eq(kid1: Expr, kid2: Expr) extends OpLike }
trait AndNode extends LooseCore { case class And(kid1: Expr, kid2: Expr) extends OpLike }
trait OrNode extends LooseCore { case class Or(kid1: Expr, kid2: Expr) extends OpLike }
trait XorNode extends LooseCore { case class Xor(kid1: Expr, kid2: Expr) extends OpLike }
trait LtNode extends LooseCore { case class Lt(kid1: Expr, kid2: Expr) extends OpLike }
trait LeNode extends LooseCore { case class Le(kid1: Expr, kid2: Expr) extends OpLike }
trait GtNode extends LooseCore { case class Gt(kid1: Expr, kid2: Expr) extends OpLike }
trait GeNode extends LooseCore { case class Ge(kid1: Expr, kid2: Expr) extends OpLike }
trait MinusNode extends LooseCore { case class Minus(kid1: Expr, kid2: Expr) extends OpLike }
trait PlusNode extends LooseCore { case class Plus(kid1: Expr, kid2: Expr) extends OpLike }
trait MultNode extends LooseCore { case class Mult(kid1: Expr, kid2: Expr) extends OpLike }
trait DivNode extends LooseCore { case class Div(kid1: Expr, kid2: Expr) extends OpLike }
trait ModNode extends LooseCore { case class Mod(kid1: Expr, kid2: Expr) extends OpLike }
trait SlashDivNode extends LooseCore { case class SlashDiv(kid1: Expr, kid2: Expr) extends OpLike }
trait BvsltNode extends LooseCore { case class Bvslt(kid1: Expr, kid2: Expr) extends OpLike }
trait BvsleNode extends LooseCore { case class Bvsle(kid1: Expr, kid2: Expr) extends OpLike }
trait BvsgtNode extends LooseCore { case class Bvsgt(kid1: Expr, kid2: Expr) extends OpLike }
trait BvsgeNode extends LooseCore { case class Bvsge(kid1: Expr, kid2: Expr) extends OpLike }
trait BvaddNode extends LooseCore { case class Bvadd(kid1: Expr, kid2: Expr) extends OpLike }
trait BvmulNode extends LooseCore { case class Bvmul(kid1: Expr, kid2: Expr) extends OpLike }
trait BvsubNode extends LooseCore { case class Bvsub(kid1: Expr, kid2: Expr) extends OpLike }
trait BvsdivNode extends LooseCore { case class Bvsdiv(kid1: Expr, kid2: Expr) extends OpLike }
trait BvsremNode extends LooseCore { case class Bvsrem(kid1: Expr, kid2: Expr) extends OpLike }
trait BvsmodNode extends LooseCore { case class Bvsmod(kid1: Expr, kid2: Expr) extends OpLike }
/**
 * The three operands keep their order in the text: condition, then the value when true, then the
 * value when false, as in `(ite c t e)`.
 */
trait IteNode extends LooseCore { case class Ite(kid1: Expr, kid2: Expr, kid3: Expr) extends OpLike }

/**
 * The list forms keep their operands in order, and the list may have any length, including zero.
 */
trait ImplNNode extends LooseCore { case class ImplN(kids: List[Expr]) extends OpLike }
trait EqNNode extends LooseCore { case class EqN(kids: List[Expr]) extends OpLike }
trait AndNNode extends LooseCore { case class AndN(kids: List[Expr]) extends OpLike }
trait OrNNode extends LooseCore { case class OrN(kids: List[Expr]) extends OpLike }
/**
 * Takes its operands as a list, with no count attached.
 */
trait PopCountNode extends LooseCore { case class PopCount(kids: List[Expr]) extends OpLike }

/**
 * Each comparison node keeps an Int `n` beside its operands; the SMT parser reads it from the
 * numeral index of the `(_ popcount... n)` head.
 */
trait PopCountEqNode extends LooseCore { case class PopCountEq(kids: List[Expr], n: Int) extends OpLike }
trait PopCountGtNode extends LooseCore { case class PopCountGt(kids: List[Expr], n: Int) extends OpLike }
trait PopCountGeNode extends LooseCore { case class PopCountGe(kids: List[Expr], n: Int) extends OpLike }
trait PopCountLtNode extends LooseCore { case class PopCountLt(kids: List[Expr], n: Int) extends OpLike }
trait PopCountLeNode extends LooseCore { case class PopCountLe(kids: List[Expr], n: Int) extends OpLike }
