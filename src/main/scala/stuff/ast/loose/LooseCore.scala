package stuff.ast.loose

import scala.util.hashing.MurmurHash3

/**
 * The base of every logic: the kinds of expressions and types that the node traits extend.
 * Every Expr is a literal, an identifier or an operator.
 */
trait LooseCore {
  abstract class Expr extends Product {
    // Parameterless, so that a parser's type can ask for `{def hashCode: Int}`; the case classes
    // keep this one instead of writing their own.
    override lazy val hashCode: Int = MurmurHash3.productHash(this)
  }
  abstract class LitLike extends Expr
  abstract class IdentLike extends Expr
  abstract class OpLike extends Expr

  abstract class TypeExpr
  abstract class ScalarType extends TypeExpr
  abstract class BuiltInScalarType extends ScalarType
}
