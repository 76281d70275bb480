/*
 * Combines boolean and integer AST nodes, including nonlinear multiplication, division, modulo,
 * abs and popcount, with their SMT-LIB2 printers and parsers into one logic. printExprSmt2 writes
 * each expression as a prefix s-expression by recursing into its children and writing straight
 * into the given Writer. The parser side joins the per-node parsers into typeExprParserSmt2 and
 * exprParserSmt2. SolverFactory passes this printer and parser to AssumptioTrait so the solver
 * layer can work with this AST.
 */
package stuff.logics
import java.io.Writer

import assumptio.AssumptioTrait
import stuff.ast.loose._
import stuff.smt2.loose._

trait NonLinArithIntAst extends
  LooseCore with
  BoolTypeNode with BoolTypeNodeSmt2 with
  BoolLitNode with BoolLitNodeSmt2 with
  IdentNode with InitNode with IdentNodeSmt2 with
  FreshIdentNode with FreshIdentNodeSmt2 with
  NotNode with NotNodeSmt2 with
  ImplNode with ImplNodeSmt2 with
  ImplNNode with ImplNNodeSmt2 with
  EqNode with EqNodeSmt2 with
  EqNNode with EqNNodeSmt2 with
  AndNode with AndNodeSmt2 with
  AndNNode with AndNNodeSmt2 with
  OrNode with OrNodeSmt2 with
  OrNNode with OrNNodeSmt2 with
  XorNode with XorNodeSmt2 with
  IteNode with IteNodeSmt2 with
  IntTypeNode with IntTypeNodeSmt2 with
  IntLitNode with IntLitNodeSmt2 with
  LtNode with LtNodeSmt2 with
  LeNode with LeNodeSmt2 with
  GtNode with GtNodeSmt2 with
  GeNode with GeNodeSmt2 with
  UminusNode with UminusNodeSmt2 with
  MinusNode with MinusNodeSmt2 with
  PlusNode with PlusNodeSmt2 with
  MultNode with MultNodeSmt2 with
  DivNode with DivNodeSmt2 with
  ModNode with ModNodeSmt2 with
  AbsNode with AbsNodeSmt2 with
  PopCountNode with PopCountNodeSmt2 {

  /**
   * Handles only BoolType and IntType; any other TypeExpr fails with a MatchError.
   */
  override def printTypeExprSmt2(e: TypeExpr, out: Writer) {
    e match {
      case BoolType => out write "Bool"
      case IntType => out write "Int"
    }
  }

  /**
   * Nothing is buffered, so if a nested node has no case here, the resulting MatchError leaves a
   * partial expression already written to out.
   */
  override def printExprSmt2(e: Expr, out: Writer){
    e match {
      case BoolLit(v) => out write v.toString
      // SMT-LIB2 numerals have no sign, so a negative literal is printed as unary minus applied to
      // its magnitude: IntLit(-5) becomes "(- 5)". This guarded case must stay above the plain
      // IntLit case, which would otherwise print "-5".
      case IntLit(v) if v < 0 => out write "(- "; out write (-v).toString; out write ")"
      case IntLit(v) => out write v.toString
      case Ident(s) => out write symbolToString(s)
      // Fresh identifiers are named by their number with a fixed prefix, so FreshIdent(3) prints
      // as fresh_3.
      case FreshIdent(v) => out write "fresh_"; out write v.toString
      case Not(x) => out write "(not "; printExprSmt2(x, out); out write ")"
      case Impl(a, b) => out write "(=> "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      // Each element writes its own leading space, so ImplN of a and b prints "(=> a b)" and an
      // empty list prints "(=>)". The other N-ary forms below follow the same pattern.
      case ImplN(xs) => out write "(=>"; xs foreach { k => out write " "; printExprSmt2(k, out) }; out write ")"
      case Eq(a, b) => out write "(= "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case EqN(xs) => out write "(="; xs foreach { k => out write " "; printExprSmt2(k, out) }; out write ")"
      case And(a, b) => out write "(and "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case AndN(xs) => out write "(and"; xs foreach { k => out write " "; printExprSmt2(k, out) } ; out write ")"
      case Or(a, b) => out write "(or "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case OrN(xs) => out write "(or"; xs foreach { k => out write " "; printExprSmt2(k, out) }; out write ")"
      case Xor(a, b) => out write "(xor "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Ite(a, b, c) => out write "(ite "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write " "; printExprSmt2(c, out); out write ")"
      case Lt(a, b) => out write "(< "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Le(a, b) => out write "(<= "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Gt(a, b) => out write "(> "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Ge(a, b) => out write "(>= "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Uminus(x) => out write "(- "; printExprSmt2(x, out); out write ")"
      case Minus(a, b) => out write "(- "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Plus(a, b) => out write "(+ "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Mult(a, b) => out write "(* "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Div(a, b) => out write "(div "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Mod(a, b) => out write "(mod "; printExprSmt2(a, out); out write " "; printExprSmt2(b, out); out write ")"
      case Abs(x) => out write "(abs "; printExprSmt2(x, out); out write ")"
      // Popcount is printed as the indexed identifier "(_ popcount)" applied to the elements, for
      // example "((_ popcount) x y)".
      case PopCount(xs) => out write "((_ popcount)"; xs foreach { k => out write " "; printExprSmt2(k, out)}; out write ")"
    }
  }

  def typeExprParserSmt2 = boolTypeParserSmt2 | intTypeParserSmt2

  def identLikeParserSmt2: Parser[Ident] = identParserSmt2
  
  /**
   * Boolean literals are tried before integer literals.
   */
  def litLikeParserSmt2: Parser[LitLike] = {
    boolLitParserSmt2 |
    intLitParserSmt2
  }

  def opLikeParserSmt2 = {
    notParserSmt2 |
      implParserSmt2 | implNParserSmt2 |
      eqParserSmt2 | eqNParserSmt2 |
      andParserSmt2 | andNParserSmt2 |
      orParserSmt2 | orNParserSmt2 |
      xorParserSmt2 |
      iteParserSmt2 |
      ltParserSmt2 |
      leParserSmt2 |
      gtParserSmt2 |
      geParserSmt2 |
      uminusParserSmt2 |
      minusParserSmt2 |
      plusParserSmt2 |
      multParserSmt2 |
      divParserSmt2 |
      modParserSmt2 |
      absParserSmt2 |
      popCountParserSmt2
  }

  /**
   * Alternatives are tried from left to right, and a later one runs only if an earlier one fails.
   * Plain identifiers are therefore accepted only when neither a literal nor an operator
   * application parses.
   */
  def exprParserSmt2: Parser[Expr] = litLikeParserSmt2 | opLikeParserSmt2 | identLikeParserSmt2

  /**
   * Adapts this logic to AssumptioTrait. Expressions are written out with printExprSmt2 and read
   * back with exprParserSmt2.
   */
  object SolverFactory extends AssumptioTrait[Expr]{
    def toSmtLibExpr(formula: Expr, bw: Writer){
      printExprSmt2(formula, bw)
    }
    /**
     * The qualified this selects the enclosing trait's parser, not any member of the same name in
     * AssumptioTrait.
     */
    def exprParser: Parser[Expr] = NonLinArithIntAst.this.exprParserSmt2
  }

}
