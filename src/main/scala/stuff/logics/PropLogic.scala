/*
 * Builds an AST for Boolean propositional logic by mixing in per-node traits, then adds SMT-LIB v2
 * printing for its types and expressions and an SMT-LIB expression parser built from the per-node
 * parsers. A nested solver factory hands formulas to an assumption-based solver layer through that
 * printer and parser. Two objects use the same logic with a combinational or a stream system.
 */
package stuff.logics
import stuff.ast.loose._
import stuff.smt2.loose._
import assumptio.AssumptioTrait
import java.io.Writer
import stuff.system.loose.{StreamSystemT, CombSystemT}

trait PropLogicAst
    extends LooseCore
    with BoolTypeNode
    with BoolTypeNodeSmt2
    with BoolLitNode
    with BoolLitNodeSmt2
    with IdentNode
    with IdentNodeSmt2
    with FreshIdentNode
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
    {

  /**
   * Only BoolType is matched, so any other type expression throws a MatchError.
   */
  override def printTypeExprSmt2(e : TypeExpr, out : Writer) : Unit = e match {
    case BoolType => out.write("Bool")
  }

  /**
   * Writes prefix S-expressions by recursing into operands; for example And(BoolLit(true),
   * Not(BoolLit(false))) prints "(and true (not false))", since Boolean toString matches SMT-LIB
   * literals.
   */
  override def printExprSmt2(e : Expr, out : Writer) : Unit = e match {
    case BoolLit(v) => out.write(v.toString)
    case Ident(s) => out.write(symbolToString(s))
    // Fresh identifiers are written as "fresh_" followed by the string form of their value.
    case FreshIdent(v) => out.write("fresh_"); out.write(v.toString)
    case Not(x) => out.write("(not "); printExprSmt2(x,out); out.write(")")
    case Impl(a,b) => out.write("(=> "); printExprSmt2(a,out); out.write(" "); printExprSmt2(b,out); out.write(")")
    case Eq(a,b) => out.write("(= "); printExprSmt2(a,out); out.write(" "); printExprSmt2(b,out); out.write(")")
    case And(a,b) => out.write("(and "); printExprSmt2(a,out); out.write(" "); printExprSmt2(b,out); out.write(")")
    case Or(a,b) => out.write("(or "); printExprSmt2(a,out); out.write(" "); printExprSmt2(b,out); out.write(")")
    case Xor(a,b) => out.write("(xor "); printExprSmt2(a,out); out.write(" "); printExprSmt2(b,out); out.write(")")
    case Ite(a,b,c) => out.write("(ite "); printExprSmt2(a,out); out.write(" "); printExprSmt2(b,out); out.write(" "); printExprSmt2(c,out); out.write(")")
    // N-ary forms put a space before each operand, so the closing parenthesis follows the last
    // operand directly.
    case ImplN(xs) => out.write("(=>"); for(x <- xs){out.write(" "); printExprSmt2(x,out)}; out.write(")")
    case EqN(xs) => out.write("(="); for(x <- xs){out.write(" "); printExprSmt2(x,out)}; out.write(")")
    case AndN(xs) => out.write("(and"); for(x <- xs){out.write(" "); printExprSmt2(x,out)}; out.write(")")
    case OrN(xs) => out.write("(or"); for(x <- xs){out.write(" "); printExprSmt2(x,out)}; out.write(")")
  }

  def typeExprParserSmt2 : Parser[BuiltInScalarType] = boolTypeParserSmt2
  def identLikeParserSmt2 : Parser[Ident] = identParserSmt2
  def litLikeParserSmt2 : Parser[LitLike] = boolLitParserSmt2
  def opLikeParserSmt2 = notParserSmt2 | implParserSmt2 | implNParserSmt2 | eqParserSmt2 |
    eqNParserSmt2 | andParserSmt2 | andNParserSmt2 | orParserSmt2 | orNParserSmt2 | xorParserSmt2 | iteParserSmt2
  /**
   * The alternatives are tried left to right, so literal parsers get the first chance before
   * operators and identifiers.
   */
  def exprParserSmt2: Parser[Expr] = litLikeParserSmt2 | opLikeParserSmt2 | identLikeParserSmt2

  /**
   * Connects the solver layer to this logic by sending formulas through printExprSmt2 and reading
   * results with exprParserSmt2.
   */
  object SolverFactory extends AssumptioTrait[Expr]{
    def toSmtLibExpr(formula: Expr, bw: Writer): Unit = printExprSmt2(formula,bw)
    def exprParser: Parser[Expr] = exprParserSmt2
  }
}

object PropLogicComb extends PropLogicAst with CombSystemT
object PropLogicStream extends PropLogicAst with StreamSystemT with StreamSystemSmt2AI
