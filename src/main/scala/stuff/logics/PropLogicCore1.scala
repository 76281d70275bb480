/*
 * Builds a propositional logic from Boolean type, literal, identifier, fresh identifier, negation,
 * implication and equality nodes, and maps it to and from SMT-LIB 2 text. printExprSmt2 recurses
 * through subterms, writing prefix forms such as "(=> a b)". The parsers read that syntax back.
 * SolverFactory hands both to AssumptioTrait, and two objects mix the logic into combinational and
 * stream systems.
 */
package stuff.logics

import java.io.Writer

import assumptio.AssumptioTrait

import stuff.ast.loose._
import stuff.smt2.loose._
import stuff.system.loose._

trait PropLogicCore1Ast extends LooseCore
  with BoolTypeNode with BoolTypeNodeSmt2
  with BoolLitNode with BoolLitNodeSmt2
  with IdentNode with InitNode with IdentNodeSmt2
  with FreshIdentNode with FreshIdentNodeSmt2
  with NotNode with NotNodeSmt2
  with ImplNode with ImplNodeSmt2
  with EqNode with EqNodeSmt2
{
  /**
   * The match covers only BoolType.
   */
  override def printTypeExprSmt2(e: TypeExpr, out: Writer): Unit = e match {
    case BoolType => out.write("Bool")
  }

  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case BoolLit(v) => out.write(v.toString)
    case Ident(sym) => out.write(symbolToString(sym))
    // A fresh identifier prints as "fresh_" followed by its value, so value 3 gives fresh_3.
    case FreshIdent(v) =>
      out.write("fresh_")
      out.write(v.toString)
    case Not(x) =>
      out.write("(not ")
      printExprSmt2(x, out)
      out.write(")")
    case Impl(a, b) =>
      out.write("(=> ")
      printExprSmt2(a, out)
      out.write(" ")
      printExprSmt2(b, out)
      out.write(")")
    case Eq(a, b) =>
      out.write("(= ")
      printExprSmt2(a, out)
      out.write(" ")
      printExprSmt2(b, out)
      out.write(")")
  }

  def typeExprParserSmt2: Parser[BuiltInScalarType] = boolTypeParserSmt2

  def identLikeParserSmt2: Parser[Ident] = identParserSmt2
  def litLikeParserSmt2: Parser[LitLike] = boolLitParserSmt2
  def opLikeParserSmt2: Parser[OpLike] =
    notParserSmt2 | implParserSmt2 | eqParserSmt2
  /**
   * The | combinator keeps the first alternative that succeeds, so operator forms are tried before
   * identifiers and literals.
   */
  def exprParserSmt2: Parser[Expr] = opLikeParserSmt2 | identLikeParserSmt2 | litLikeParserSmt2

  object SolverFactory extends AssumptioTrait[Expr] {
    def toSmtLibExpr(formula: Expr, bw: Writer): Unit = printExprSmt2(formula, bw)

    def exprParser: Parser[Expr] = exprParserSmt2
  }
}
object PropLogicCore1Comb extends PropLogicCore1Ast with CombSystemT
object PropLogicCore1Stream extends PropLogicCore1Ast with StreamSystemT with StreamSystemSmt2AI
