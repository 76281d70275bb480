/*
 * Defines the abstract syntax for a logic of Booleans with non-linear arithmetic over integer and
 * rational literals, pairing each mixed-in node trait with its SMT-LIB 2 counterpart. The nested
 * SolverFactory connects that syntax to AssumptioTrait by supplying a printer and a parser built
 * from the same mixed-in traits.
 */
package stuff.logics.NonLinArithIntRat

import assumptio.AssumptioTrait
import stuff.ast.loose._
import stuff.smt2.loose._

/** non-linear arithmetic on integer and rational literals
*/
trait Ast extends LooseCore
with BoolTypeNode with BoolTypeNodeSmt2
with BoolLitNode with BoolLitNodeSmt2
with IdentNode with InitNode with IdentNodeSmt2
with FreshIdentNode with FreshIdentNodeSmt2
with NotNode with NotNodeSmt2
with ImplNode with ImplNodeSmt2
with ImplNNode with ImplNNodeSmt2
with EqNode with EqNodeSmt2
with EqNNode with EqNNodeSmt2
with AndNode with AndNodeSmt2
with AndNNode with AndNNodeSmt2
with OrNode with OrNodeSmt2
with OrNNode with OrNNodeSmt2
with XorNode with XorNodeSmt2
with IteNode with IteNodeSmt2
with IntTypeNode with IntTypeNodeSmt2
with IntLitNode with IntLitNodeSmt2
with RatTypeNode with RatTypeNodeSmt2
with RatLitNode with RatLitNodeSmt2
with IsIntNode with IsIntNodeSmt2
with ToIntNode with ToIntNodeSmt2
with ToRatNode with ToRatNodeSmt2
with LtNode with LtNodeSmt2
with LeNode with LeNodeSmt2
with GtNode with GtNodeSmt2
with GeNode with GeNodeSmt2
with UminusNode with UminusNodeSmt2
with MinusNode with MinusNodeSmt2
with PlusNode with PlusNodeSmt2
with MultNode with MultNodeSmt2
with DivNode with DivNodeSmt2
with ModNode with ModNodeSmt2
with AbsNode with AbsNodeSmt2
with SlashDivNode with SlashDivNodeSmt2
with PopCountNode with PopCountNodeSmt2
{
  /**
   * Overrides the inherited setting with true for every expression built from this trait.
   */
  override val printRatWithDot = true

  /** solver interface that prints and parses expressions in SMT-LIB 2 syntax */
  object SolverFactory extends AssumptioTrait[Expr] {
    /**
     * Fulfils the AssumptioTrait printing hook by handing the formula and writer straight to
     * printExprSmt2.
     */
    def toSmtLibExpr(formula: Expr, bw: java.io.Writer): Unit = {
      printExprSmt2(formula, bw)
    }

    /**
     * Returns the SMT-LIB 2 parser from the mixed-in traits, so parsing follows the same syntax
     * the printer above writes.
     */
    def exprParser: Parser[Expr] = exprParserSmt2
  }
}
