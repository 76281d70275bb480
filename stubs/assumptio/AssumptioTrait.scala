// Stand-in for the assumptio solver library, which no registry serves. It declares only what
// every logic's SolverFactory implements; the solver itself is not part of this project.
package assumptio

import java.io.Writer

/** What a solver needs from a logic: writing a formula as SMT-LIB 2 and reading one back. */
trait AssumptioTrait[E] {
  def toSmtLibExpr(formula: E, bw: Writer): Unit
  def exprParser: scala.util.parsing.combinator.Parsers#Parser[E]
}
