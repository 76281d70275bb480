/*
 * Bundles Boolean and rational-arithmetic expression nodes, each paired with its SMT-LIB
 * counterpart, into a single logic trait. printTypeExprSmt2 and printExprSmt2 walk an expression
 * tree recursively and stream SMT-LIB s-expressions straight into a Writer. The parser definitions
 * combine the per-node SMT-LIB parsers into one exprParserSmt2. SolverFactory hands that printer
 * and parser to AssumptioTrait, so formulas go out as text and responses come back as Expr values.
 */
package stuff.logics

import java.io.Writer

import stuff.ast.loose._
import stuff.smt2.loose._

import assumptio._

/**
 * A node added to this mixin list is only printed or parsed once it also gets a case in
 * printExprSmt2 and an alternative in one of the parser groups below.
 */
trait NonLinArithRatAst extends LooseCore 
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
    with RatTypeNode with RatTypeNodeSmt2
    with RatLitNode with RatLitNodeSmt2
    with LtNode with LtNodeSmt2
    with LeNode with LeNodeSmt2
    with GtNode with GtNodeSmt2
    with GeNode with GeNodeSmt2
    with UminusNode with UminusNodeSmt2
    with MinusNode with MinusNodeSmt2
    with PlusNode with PlusNodeSmt2
    with MultNode with MultNodeSmt2
    with AbsNode with AbsNodeSmt2
    with SlashDivNode with SlashDivNodeSmt2
{
    /**
     * Only the two scalar sorts are handled, and rationals map to the SMT-LIB sort Real; any other
     * TypeExpr raises a MatchError.
     */
    override def printTypeExprSmt2(e: TypeExpr, out: Writer) =  e match {
        case BoolType => out.write("Bool")
        case RatType => out.write("Real")
    }

    /**
     * Each case writes its opening token, recurses into operands and closes the parenthesis, with
     * nothing buffered; for example And(Lt(x, y), BoolLit(true)) becomes "(and (< x y) true)".
     */
    override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
      case BoolLit(v) => out.write(v.toString)
      // SMT-LIB numerals carry no sign, so a negative rational is written as its negation.
      case RatLit(v) if v.n < 0 => out.write("(- "); printExprSmt2(RatLit(-v), out); out.write(")")
      // With v.n = 3 and v.d = 4 this writes "(/ 3 4)"; with v.n = -3 the guarded case above wraps
      // that same text as "(- (/ 3 4))".
      case RatLit(v) => out.write("(/ ");out.write(v.n.toString);out.write(" ");out.write(v.d.toString);out.write(")")
      // Identifiers pass through symbolToString rather than being written raw.
      case Ident(s) => out.write(symbolToString(s))
      // The value v is appended to a fixed prefix, so a v that prints as 7 becomes "fresh_7".
      case FreshIdent(v) => out.write("fresh_"); out.write(v.toString)
      case Not(x) =>
        out.write("(not ")
        printExprSmt2(x, out)
        out.write(")")
      case Impl(a,b) =>
        out.write("(=> ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      // The N-ary forms put a space before every operand instead of after the operator, so an
      // empty list prints as "(=>)" with no trailing space.
      case ImplN(ns) =>
        out.write("(=>")
        ns.foreach{k => out.write(" "); printExprSmt2(k, out)}
        out.write(")")
      case Eq(a,b) =>
        out.write("(= ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case EqN(es) =>
        out.write("(=")
        es.foreach{k => out.write(" "); printExprSmt2(k, out)}
        out.write(")")
      case And(a,b) =>
        out.write("(and ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case AndN(es) =>
        out.write("(and")
        es.foreach{k => out.write(" "); printExprSmt2(k, out)}
        out.write(")")
      case Or(a,b) =>
        out.write("(or ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case OrN(es) =>
        out.write("(or")
        es.foreach{k => out.write(" "); printExprSmt2(k, out)}
        out.write(")")
      case Xor(a,b) =>
        out.write("(xor ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case Ite(a,b,c) =>
        out.write("(ite ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(" ")
        printExprSmt2(c, out)
        out.write(")")
      case Lt(a,b) =>
        out.write("(< ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case Le(a,b) =>
        out.write("(<= ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case Gt(a,b) =>
        out.write("(> ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case Ge(a,b) =>
        out.write("(>= ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      // Uminus and Minus share the "-" operator and differ only in operand count.
      case Uminus(a) =>
        out.write("(- ")
        printExprSmt2(a, out)
        out.write(")")
      case Minus(a,b) =>
        out.write("(- ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case Plus(a,b) =>
        out.write("(+ ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case Mult(a,b) =>
        out.write("(* ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
      case Abs(a) =>
        out.write("(abs ")
        printExprSmt2(a, out)
        out.write(")")
      // This uses the same "/" form as RatLit, so a printed literal has the same shape as a
      // division of two numerals.
      case SlashDiv(a,b) =>
        out.write("(/ ")
        printExprSmt2(a, out)
        out.write(" ")
        printExprSmt2(b, out)
        out.write(")")
    }

    /**
     * Combined with |, so the first alternative that succeeds supplies the sort.
     */
    def typeExprParserSmt2: Parser[ScalarType] = (
        boolTypeParserSmt2
        | ratTypeParserSmt2
    )

    def identLikeParserSmt2: Parser[Ident] = (
        identParserSmt2
    )

    def litLikeParserSmt2: Parser[LitLike] = (
          boolLitParserSmt2
        | ratLitParserSmt2
    )

    /**
     * Alternatives are tried in this order and the first success wins, so each binary form (e.g.
     * andParserSmt2) is attempted before its N-ary variant.
     */
    def opLikeParserSmt2 = (
          notParserSmt2
        | implParserSmt2
        | implNParserSmt2
        | eqParserSmt2
        | eqNParserSmt2
        | andParserSmt2
        | andNParserSmt2
        | orParserSmt2
        | orNParserSmt2
        | xorParserSmt2
        | iteParserSmt2
        | ltParserSmt2
        | leParserSmt2
        | gtParserSmt2
        | geParserSmt2
        | uminusParserSmt2
        | minusParserSmt2
        | plusParserSmt2
        | multParserSmt2
        | absParserSmt2
        | slashDivParserSmt2
    )

    def exprParserSmt2: Parser[Expr] = (
        // the ordering here matters: literals are tried before operators and identifiers
        litLikeParserSmt2
        | opLikeParserSmt2
        | identLikeParserSmt2
    )

    /**
     * Implements AssumptioTrait for Expr by supplying the SMT-LIB printer and parser defined
     * above.
     */
    object SolverFactory extends AssumptioTrait[Expr] {
      /**
       * Writes into bw and leaves flushing and closing to the caller.
       */
      def toSmtLibExpr(formula: Expr, bw: Writer) = printExprSmt2(formula, bw)
      def exprParser: Parser[Expr] = exprParserSmt2
    }

}
