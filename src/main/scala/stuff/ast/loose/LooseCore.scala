package stuff.ast.loose

import scala.util.hashing.MurmurHash3

/**
 * The base of every logic: the kinds of expressions and types that the node traits extend.
 * Every Expr is a literal, an identifier or an operator.
 */
trait LooseCore {
  abstract class Expr extends Product {
    // Computed once: expressions are map keys in the normalizer and the evaluator, where a deep
    // tree would otherwise be hashed again at each lookup. The case classes keep this one.
    override lazy val hashCode: Int = MurmurHash3.productHash(this)
  }
  abstract class LitLike extends Expr
  abstract class IdentLike extends Expr
  abstract class OpLike extends Expr

  abstract class TypeExpr
  abstract class ScalarType extends TypeExpr
  abstract class BuiltInScalarType extends ScalarType
}
