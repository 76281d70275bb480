/*
 * Defines a propositional logic of boolean identifiers, fresh identifiers, not, and, or, printed
 * as SMT-LIB2 S-expressions and parsed back. The printer recurses over the expression tree, and
 * SolverFactory routes solver output and parsing through that same printer and parser. Two objects
 * then combine it with a combinational and a stream system.
 */
package stuff.logics

import assumptio._

import stuff.ast.loose._
import stuff.system.loose._
import stuff.smt2.loose._

trait PropLogicCore2Ast
    extends LooseCore
    with BoolTypeNode
    with BoolTypeNodeSmt2
    with IdentNode
    with IdentNodeSmt2
    with FreshIdentNode
    with FreshIdentNodeSmt2
    with NotNode
    with NotNodeSmt2
    with AndNode
    with AndNodeSmt2
    with OrNode
    with OrNodeSmt2
{
  override def printTypeExprSmt2(e: TypeExpr, out: java.io.Writer) {
    e match {
      case BoolType => out.write("Bool")
    }
  }
  
  override def printExprSmt2(e: Expr, out: java.io.Writer) {
    e match {
      case Ident(symbol) => {
        out.write(symbolToString(symbol))
      }
      case FreshIdent(fresh) => {
        // A fresh identifier prints as the prefix followed by its value's toString, so a value of
        // 3 becomes fresh_3.
        out.write("fresh_")
        out.write(fresh.toString)
      }
      case Not(operand) => {
        out.write("(not ")
        printExprSmt2(operand, out)
        out.write(")")
      }
      // Prefix form, so And(a, Not(b)) prints as (and a (not b)).
      case And(left, right) => {
        out.write("(and ")
        printExprSmt2(left, out)
        out.write(" ")
        printExprSmt2(right, out)
        out.write(")")
      }
      case Or(left, right) => {
        out.write("(or ")
        printExprSmt2(left, out)
        out.write(" ")
        printExprSmt2(right, out)
        out.write(")")
      }
    }
  }

  def typeExprParserSmt2: Parser[BuiltInScalarType] = boolTypeParserSmt2
  def identLikeParserSmt2 = identParserSmt2
  /**
   * Being a def, this throws only when called, and exprParserSmt2 below never references it.
   */
  def litLikeParserSmt2 = throw new Exception("should not parse literals in this logic")
  def opLikeParserSmt2 = notParserSmt2 | andParserSmt2 | orParserSmt2
  def exprParserSmt2 = opLikeParserSmt2 | identLikeParserSmt2

  object SolverFactory extends AssumptioTrait[Expr] {
    def toSmtLibExpr(formula: Expr, bw: java.io.Writer) {
      printExprSmt2(formula, bw)
    }

    def exprParser: Parser[Expr] = exprParserSmt2
  }
}

object PropLogicCore2Comb
    extends PropLogicCore2Ast
    with CombSystemT

object PropLogicCore2Stream
    extends PropLogicCore2Ast
    with StreamSystemT
    with StreamSystemSmt2AI
