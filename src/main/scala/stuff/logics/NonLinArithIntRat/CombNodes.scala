package stuff.logics.NonLinArithIntRat

import java.io.Writer

import stuff.ast.loose._
import stuff.smt2.loose._

// The nodes that only Comb mixes in, with their SMT-LIB 2 text.

/** A stream's identifier taken at an instant; its text is the symbol `name@instant`, e.g. `x@-1`. */
trait UnrolledIdentNode extends IdentNode {
  case class UnrolledIdent(id: Ident, instant: Int) extends IdentLike
}

trait UnrolledIdentNodeSmt2 extends IdentNodeSmt2 with UnrolledIdentNode {
  private[this] val unrolledName = """(.*)@(-?\d+)""".r

  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case UnrolledIdent(id, instant) => out.write(symbolToString(Symbol(id.s.name + "@" + instant)))
    case _ => super.printExprSmt2(e, out)
  }
  def unrolledIdentParserSmt2: Parser[UnrolledIdent] = symbolParserSmt2 ^? {
    case unrolledName(name, instant) => UnrolledIdent(Ident(Symbol(name)), instant.toInt)
  }
}

/** `Let(binding, kid)` is `kid` where `binding.ident` stands for `binding.kid2`. */
trait LetNode extends LooseCore {
  case class Binding(ident: IdentLike, kid2: Expr)
  case class Let(binding: Binding, kid: Expr) extends OpLike
}

/** `(let ((x e)) body)`. */
trait LetNodeSmt2 extends LooseCoreSmt2 with LetNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case Let(b, k) => printLetSmt2(List(b), k, out)
    case _ => super.printExprSmt2(e, out)
  }
  def letParserSmt2: Parser[Let] =
    appParserSmt2("let", (("(" ~> bindingParserSmt2) <~ ")") ~ exprParserSmt2) ^^ { case b ~ k => Let(b, k) }

  protected def printLetSmt2(bindings: List[Binding], kid: Expr, out: Writer): Unit = {
    out.write("(let (")
    for ((b, i) <- bindings.zipWithIndex) {
      out.write(if (i == 0) "(" else " (")
      printExprSmt2(b.ident, out)
      out.write(" ")
      printExprSmt2(b.kid2, out)
      out.write(")")
    }
    out.write(") ")
    printExprSmt2(kid, out)
    out.write(")")
  }
  protected def bindingParserSmt2: Parser[Binding] =
    (("(" ~> identLikeParserSmt2 ~ exprParserSmt2) <~ ")") ^^ { case i ~ k => Binding(i, k) }
}

/** Several bindings at once: `(let ((x e) (y f)) body)`. */
trait LetNNode extends LetNode {
  case class LetN(bindings: List[Binding], kid: Expr) extends OpLike
}

trait LetNNodeSmt2 extends LetNodeSmt2 with LetNNode {
  override def printExprSmt2(e: Expr, out: Writer): Unit = e match {
    case LetN(bs, k) => printLetSmt2(bs, k, out)
    case _ => super.printExprSmt2(e, out)
  }
  def letNParserSmt2: Parser[LetN] =
    appParserSmt2("let", (("(" ~> rep(bindingParserSmt2)) <~ ")") ~ exprParserSmt2) ^^ { case bs ~ k => LetN(bs, k) }
}

/** An unrolled formula: its free inputs and bindings, with their types, and its body. */
trait FormulaNode extends LetNode {
  case class Formula(inputs: List[(IdentLike, TypeExpr)], bindings: List[(Binding, TypeExpr)], kid: Expr)
}
