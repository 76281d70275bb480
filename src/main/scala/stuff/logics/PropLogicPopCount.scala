/*
 * Builds a propositional logic with cardinality (population count) constraints by mixing in node
 * traits for the Boolean type, literals, identifiers, connectives and popcount comparisons. It
 * then supplies one SMT-LIB printer and one parser that cover all of those nodes. The printer
 * walks an expression recursively and writes each node as a parenthesised prefix term. The parser
 * tries literals, then operators, then identifiers. A nested solver factory passes formulas
 * through that printer and parser, and two objects at the end pair the same syntax with different
 * system traits.
 */
package stuff.logics

import assumptio.AssumptioTrait
import stuff.ast.loose._
import stuff.smt2.loose._
import stuff.system.loose._

trait PropLogicPopCountAst extends LooseCore
  with BoolTypeNode
  with BoolTypeNodeSmt2
  with BoolLitNode
  with BoolLitNodeSmt2
  with IdentNode
  with IdentNodeSmt2
  with FreshIdentNode
  with FreshIdentNodeSmt2
  with NotNode
  with NotNodeSmt2
  with ImplNode
  with ImplNodeSmt2
  with ImplNNode
  with ImplNNodeSmt2
  with EqNode
  with EqNodeSmt2
  with EqNNode
  with EqNNodeSmt2
  with AndNode
  with AndNodeSmt2
  with AndNNode
  with AndNNodeSmt2
  with OrNode
  with OrNodeSmt2
  with OrNNode
  with OrNNodeSmt2
  with XorNode
  with XorNodeSmt2
  with IteNode
  with IteNodeSmt2
  with PopCountEqNode
  with PopCountEqNodeSmt2
  with PopCountGtNode
  with PopCountGtNodeSmt2
  with PopCountGeNode
  with PopCountGeNodeSmt2
  with PopCountLtNode
  with PopCountLtNodeSmt2
  with PopCountLeNode
  with PopCountLeNodeSmt2
{
  /**
   * Only BoolType is matched, so any other TypeExpr reaches no case and raises a MatchError.
   */
  override def printTypeExprSmt2(e: TypeExpr, out: java.io.Writer) {
    e match {
      case BoolType => out.write("Bool")
    }
  }

  override def printExprSmt2(e: Expr, out: java.io.Writer) {
    e match {
      case BoolLit(v) => out.write(v.toString)
      case Ident(s) => out.write(symbolToString(s))
      // A fresh identifier prints as "fresh_" followed by v's string form, so FreshIdent(3)
      // becomes fresh_3.
      case FreshIdent(v) => {
        out.write("fresh_"); out.write(v.toString);
      }
      case Not(x) => { 
        out.write("(not "); printExprSmt2(x, out); out.write(")"); 
      }
      case Impl(a, b) => { 
        out.write("(=> "); printExprSmt2(a, out);
        out.write(" "); printExprSmt2(b, out); out.write(")");
      }
      case Eq(a, b) => { 
        out.write("(= "); printExprSmt2(a, out); 
        out.write(" "); printExprSmt2(b, out); out.write(")");
      }
      case And(a, b) => { 
        out.write("(and "); printExprSmt2(a, out); 
        out.write(" "); printExprSmt2(b, out); out.write(")");
      }
      case Or(a, b) => { 
        out.write("(or "); printExprSmt2(a, out); 
        out.write(" "); printExprSmt2(b, out); out.write(")");
      }
      case Xor(a, b) => { 
        out.write("(xor "); printExprSmt2(a, out); 
        out.write(" "); printExprSmt2(b, out); out.write(")");
      }
      case Ite(a, b, c) => { 
        out.write("(ite "); printExprSmt2(a, out); 
        out.write(" "); printExprSmt2(b, out);
        out.write(" "); printExprSmt2(c, out); out.write(")");
      }
      // Each n-ary form writes a space before every operand, so the closing paren follows the last
      // operand directly. An empty list prints just the operator, as in "(=>)".
      case ImplN(ks) => {
        out.write("(=>");
        for (k <- ks) {
          out.write(" ")
          printExprSmt2(k, out)
        }
        out.write(")")
      }
      case EqN(ks) => {
        out.write("(=");
        for (k <- ks) {
          out.write(" ");
          printExprSmt2(k, out);
        }
        out.write(")");
      }
      case AndN(ks) => {
        out.write("(and");
        for (k <- ks) {
          out.write(" ");
          printExprSmt2(k, out);
        }
        out.write(")");
      }
      case OrN(ks) => {
        out.write("(or");
        for (k <- ks) {
          out.write(" ");
          printExprSmt2(k, out);
        }
        out.write(")");
      }
      // The popcount nodes print an indexed operator in head position, with a space after the
      // outer paren. For example, PopCountEq(List(a, b), 1) prints "( (_ popcounteq 1) a b)".
      case PopCountEq(ks, n) => {
        out.write("( (_ popcounteq"); out.write(" " + n); out.write(")");
        for (k <- ks) {
          out.write(" ");
          printExprSmt2(k, out);
        }
        out.write(")");
      }
      case PopCountGt(ks, n) => {
        out.write("( (_ popcountgt"); out.write(" " + n); out.write(")");
        for (k <- ks) {
          out.write(" ");
          printExprSmt2(k, out);
        }
        out.write(")");
      }
      case PopCountGe(ks, n) => {
        out.write("( (_ popcountge"); out.write(" " + n); out.write(")");
        for (k <- ks) {
          out.write(" ");
          printExprSmt2(k, out);
        }
        out.write(")");
      }
      case PopCountLt(ks, n) => {
        out.write("( (_ popcountlt"); out.write(" " + n); out.write(")");
        for (k <- ks) {
          out.write(" ");
          printExprSmt2(k, out);
        }
        out.write(")");
      }
      case PopCountLe(ks, n) => {
        out.write("( (_ popcountle"); out.write(" " + n); out.write(")");
        for (k <- ks) {
          out.write(" ");
          printExprSmt2(k, out);
        }
        out.write(")");
      }
    }
  }

  def typeExprParserSmt2: Parser[BuiltInScalarType] =
    boolTypeParserSmt2

  def identLikeParserSmt2: Parser[Ident] =
    identParserSmt2

  def litLikeParserSmt2: Parser[LitLike] =
    boolLitParserSmt2

  /**
   * Each connective and each popcount comparison contributes its own parser, and the combined
   * parser takes the first alternative that succeeds.
   */
  def opLikeParserSmt2 =
    notParserSmt2 | implParserSmt2 | implNParserSmt2 | eqParserSmt2 | eqNParserSmt2 |
    andParserSmt2 | andNParserSmt2 | orParserSmt2 | orNParserSmt2 |
    xorParserSmt2 | iteParserSmt2 | popCountEqParserSmt2 | popCountLeParserSmt2 | popCountLtParserSmt2 |
    popCountGeParserSmt2 | popCountGtParserSmt2

  /**
   * Alternatives are tried left to right, so a literal is attempted first and an identifier only
   * after both the literal and the operator parsers fail.
   */
  def exprParserSmt2: Parser[Expr] =
    litLikeParserSmt2 | opLikeParserSmt2 | identLikeParserSmt2

  /**
   * This factory hands the printer and the parser above to AssumptioTrait, so formulas go out and
   * come back in this file's SMT-LIB form.
   */
  object SolverFactory extends AssumptioTrait[Expr] {
    def toSmtLibExpr(formula: Expr, bw: java.io.Writer) {
      printExprSmt2(formula, bw)
    }
    def exprParser = exprParserSmt2
  }
}

/**
 * This object and the next share the syntax, printer and parser, and differ only in the system
 * traits mixed in; the stream variant also adds StreamSystemSmt2AI.
 */
object PropLogicPopCountComb extends PropLogicPopCountAst with CombSystemT
object PropLogicPopCountStream extends PropLogicPopCountAst with StreamSystemT with StreamSystemSmt2AI
