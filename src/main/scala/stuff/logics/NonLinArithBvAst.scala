/*
 * Assembles one expression language from stackable node traits: Booleans, identifiers, fresh
 * identifiers, Boolean connectives, if-then-else, and signed bit-vector comparison and arithmetic
 * including multiplication, division, remainder and modulo. The two overridden printers turn types
 * and expressions into SMT-LIB 2 text by writing straight to a Writer, recursing on subterms. The
 * parser definitions join the per-node SMT-LIB 2 parsers into one expression parser. SolverFactory
 * hands both the printer and that parser to AssumptioTrait as its hooks.
 */
package stuff.logics

import stuff.ast.loose._
import stuff.smt2.loose._
import java.io.Writer
import assumptio._

trait NonLinArithBvAst extends LooseCore 
  with BoolTypeNode with BoolTypeNodeSmt2
  with BoolLitNode with BoolLitNodeSmt2
  with IdentNode with InitNode with IdentNodeSmt2 with FreshIdentNode with FreshIdentNodeSmt2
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
  with BvTypeNode with BvTypeNodeSmt2
  with BvDecLitNode with BvDecLitNodeSmt2
  with BvsltNode with BvsltNodeSmt2
  with BvsleNode with BvsleNodeSmt2
  with BvsgtNode with BvsgtNodeSmt2
  with BvsgeNode with BvsgeNodeSmt2
  with BvnegNode with BvnegNodeSmt2
  with BvaddNode with BvaddNodeSmt2
  with BvmulNode with BvmulNodeSmt2
  with BvsubNode with BvsubNodeSmt2
  with BvsdivNode with BvsdivNodeSmt2
  with BvsremNode with BvsremNodeSmt2
  with BvsmodNode with BvsmodNodeSmt2 {

  /**
   * Writes a sort name. For example, BvType(8) becomes "(_ BitVec 8)". A TypeExpr that is neither
   * of these two cases raises a MatchError.
   */
  override def printTypeExprSmt2(e: TypeExpr, out: Writer): Unit = e match {
    case BoolType => out write "Bool"
    case BvType(n) => {
      out write "(_ BitVec "
      out write n.toString
      out write ")"
    }
  }
  
  /**
   * Emits prefix s-expressions by writing each operator's head, then each operand printed
   * recursively, then the closing parenthesis. For example, And(Ident(x), Not(BoolLit(true)))
   * becomes "(and x (not true))". Nothing is buffered, so output reaches the Writer piece by
   * piece. An Expr of a kind not matched here raises a MatchError, possibly after part of the text
   * has already been written.
   */
  override def printExprSmt2(e: Expr, out: Writer): Unit = 
    e match {
      case BoolLit(v) => out write v.toString
      case Ident(s) => out write symbolToString( s )
      // Writes "fresh_" followed by the value's string form. For example, FreshIdent(3) becomes
      // fresh_3.
      case FreshIdent(v) => {
        out write "fresh_"
        out write v.toString
      }
      case Not(x) => {
        out write "(not " 
        printExprSmt2(x, out)
        out write ")"
      }
      case Impl(a, b) => {
        out write "(=> " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      // The n-ary forms open without a trailing space and put one space before each element. For
      // example, three operands give "(=> a b c)", and an empty list gives "(=>)". The same
      // applies to EqN, AndN and OrN.
      case ImplN(xs) => {
        out write "(=>" 
        xs foreach { k => 
          out write " "
          printExprSmt2(k, out)
        }
        out write ")"
      }
      case Eq(a, b) => {
        out write "(= " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case EqN(xs) => {
        out write "(=" 
        xs foreach { k => 
          out write " "
          printExprSmt2(k, out)
        }
        out write ")"
      }
      case And(a, b) => {
        out write "(and " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case AndN(xs) => {
        out write "(and" 
        xs foreach { k => 
          out write " "
          printExprSmt2(k, out)
        }
        out write ")"
      }
      case Or(a, b) => {
        out write "(or " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case OrN(xs) => {
        out write "(or" 
        xs foreach { k => 
          out write " "
          printExprSmt2(k, out)
        }
        out write ")"
      }
      case Xor(a, b) => {
        out write "(xor " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Ite(c, a, b) => {
        out write "(ite " 
        printExprSmt2(c, out)
        out write " "
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      // Writes the value in plain decimal with no width or sort annotation.
      case BvDecLit(v) => out write v.toString
      case Bvslt(a, b) => {
        out write "(bvslt " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Bvsle(a, b) => {
        out write "(bvsle " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Bvsgt(a, b) => {
        out write "(bvsgt " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Bvsge(a, b) => {
        out write "(bvsge " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Bvneg(x) => {
        out write "(bvneg " 
        printExprSmt2(x, out)
        out write ")"
      }
      case Bvadd(a, b) => {
        out write "(bvadd " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Bvmul(a, b) => {
        out write "(bvmul " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Bvsub(a, b) => {
        out write "(bvsub " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Bvsdiv(a, b) => {
        out write "(bvsdiv " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Bvsrem(a, b) => {
        out write "(bvsrem " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
      case Bvsmod(a, b) => {
        out write "(bvsmod " 
        printExprSmt2(a, out)
        out write " "
        printExprSmt2(b, out)
        out write ")"
      }
    }
    
  /**
   * Accepts either a Boolean sort or a bit-vector sort. Alternation with | tries the left parser
   * first.
   */
  def typeExprParserSmt2 = boolTypeParserSmt2 | bvTypeParserSmt2

  def identLikeParserSmt2 = identParserSmt2

  def litLikeParserSmt2 = (boolLitParserSmt2 | bvDecLitParserSmt2)

  /**
   * One alternative for each operator node mixed into the trait. An operator added to the trait
   * needs an entry both here and in printExprSmt2.
   */
  def opLikeParserSmt2 = notParserSmt2 | implParserSmt2 | implNParserSmt2 | eqParserSmt2 | eqNParserSmt2 | andParserSmt2 | andNParserSmt2 | orParserSmt2 | orNParserSmt2 | xorParserSmt2 | iteParserSmt2 | bvsltParserSmt2 | bvsleParserSmt2 | bvsgtParserSmt2 | bvsgeParserSmt2 | bvnegParserSmt2 | bvaddParserSmt2 | bvmulParserSmt2 | bvsubParserSmt2 | bvsdivParserSmt2 | bvsremParserSmt2 | bvsmodParserSmt2

  /**
   * Literals are tried first, then operators, then identifiers. Input that the literal parsers
   * accept is therefore read as a literal before the identifier parser sees it.
   */
  def exprParserSmt2: Parser[Expr] = litLikeParserSmt2 | opLikeParserSmt2 | identLikeParserSmt2
  
  /**
   * Fulfils AssumptioTrait for this language. SMT-LIB output goes through printExprSmt2 and
   * parsing goes through exprParserSmt2, so the printer and parser stay in step with the node set
   * above.
   */
  object SolverFactory extends AssumptioTrait[Expr] {
    def toSmtLibExpr(formula: Expr, bw: Writer) = {
      printExprSmt2(formula, bw)
    }
    
    def exprParser = exprParserSmt2
  }
}
