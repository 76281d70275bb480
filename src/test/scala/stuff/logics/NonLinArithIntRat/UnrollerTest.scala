/*
 * Unrolls the shared system's objective at instant 2 and checks the expression, free inputs and
 * bindings it produces. It also checks how a second unroll extends them and how backTrIdentLike
 * maps unrolled names back to streams.
 */
package stuff.logics.NonLinArithIntRat

import org.junit.Assert._
import org.junit.Test
import stuff.utils.Rat

class UnrollerTest {
  import Comb._
  private def at(name: Symbol, instant: Int) = UnrolledIdent(Ident(name), instant)

  @Test def unrollsAtInstantTwo(): Unit = {
    val s = TestSystems.normalized
    val unroller = new Unroller(s)
    val e = unroller(s.proofObjectives.head.e, 2)
    assertEquals(Or(Not(Ge(at('c, 2), IntLit(0))), And(Ge(at('c, 2), IntLit(0)), at('init, 2))), e)
    // init@0 and c@-1 are free inputs read by c@0's Ite, while init@2 is bound to false.
    val inputs = List(at('init, 0) -> BoolType, at('c, -1) -> IntType, at('x, 0) -> IntType, at('x, 1) -> IntType)
    val bindings = List(
      Binding(at('c, 0), Ite(at('init, 0), IntLit(0), at('c, -1))) -> IntType,
      Binding(at('c, 1), Plus(at('c, 0), at('x, 0))) -> IntType,
      Binding(at('c, 2), Plus(at('c, 1), at('x, 1))) -> IntType,
      Binding(at('init, 2), BoolLit(false)) -> BoolType)
    assertEquals(Formula(inputs, bindings, e), unroller.getFormula(e))

    // a second expression adds only what is not unrolled yet
    unroller(s.constraints.head.e, 2)
    // Only the new parts appear: r@2 is put at the front of the inputs, and q@2's binding goes at
    // the end.
    assertEquals((at('r, 2) -> RatType) :: inputs, unroller.getFreeInputs)
    assertEquals(bindings :+ (Binding(at('q, 2), Mult(RatLit(Rat(1, 2)), at('r, 2))) -> RatType), unroller.getBindings)

    // A negative instant still maps back to the stream c.
    assertEquals(Stream.Ident('c), unroller.backTrIdentLike(at('c, -1)))
    assertEquals(Stream.Ident('q), unroller.backTrIdentLike(at('q, 2)))
    assertEquals(Stream.Init, unroller.backTrIdentLike(at('init, 0)))
  }
}
