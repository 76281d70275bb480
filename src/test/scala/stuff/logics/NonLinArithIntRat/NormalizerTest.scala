/*
 * Checks the Normalizer on the shared system. Init is declared and defined first. Alias a and
 * duplicate d are replaced by c, and b by Init, leaving a, d and b undeclared.
 */
package stuff.logics.NonLinArithIntRat

import org.junit.Assert._
import org.junit.Test
import stuff.utils.Rat

class NormalizerTest {
  import Stream._

  @Test def mergesAliasesAndDuplicatesAndRewrites(): Unit = {
    val s = TestSystems.normalized
    val (x, r, c, q) = (Ident('x), Ident('r), Ident('c), Ident('q))
    assertEquals(List(Loc(Init, BoolType, true), In(x, IntType), In(r, RatType), Loc(c, IntType, true),
      Loc(q, RatType, false)), s.declarations)
    assertEquals(List(IStreamDef(Init, BoolLit(true), BoolLit(false)), IStreamDef(c, IntLit(0), Plus(c, x)),
      CStreamDef(q, Mult(RatLit(Rat(1, 2)), r))), s.definitions)
    // The implication became not(c >= 0) or (...), and r / 2 above became 1/2 * r.
    assertEquals(List(ProofObjective(Or(Not(Ge(c, IntLit(0))), And(Ge(c, IntLit(0)), Init)))), s.proofObjectives)
    assertEquals(List(Constraint(Gt(q, RatLit(Rat(1, 1))))), s.constraints)
  }
}
