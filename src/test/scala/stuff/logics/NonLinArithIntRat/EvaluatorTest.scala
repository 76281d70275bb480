/*
 * Checks the Evaluator in two ways. First, on the shared system's objective and constraint
 * unrolled at instant 2, with values supplied for the free inputs. Second, on single operators
 * parsed through Comb by an Evaluator built from empty maps and BoolLit(true). Missing input
 * values surface as an exception from unroller.eval rather than from a later eval call.
 */
package stuff.logics.NonLinArithIntRat

import scala.collection.mutable.{LinkedHashMap, OpenHashMap}

import org.junit.Assert._
import org.junit.Test
import stuff.utils.Rat

class EvaluatorTest {
  import Comb._
  private def at(name: Symbol, instant: Int) = UnrolledIdent(Ident(name), instant)

  /**
   * Both parts are unrolled at instant 2 and joined by And. kid1 is the objective and the other
   * kid is the constraint q > 1.
   */
  private def unrolled: (Unroller, Expr) = {
    val s = TestSystems.normalized
    val unroller = new Unroller(s)
    (unroller, And(unroller(s.proofObjectives.head.e, 2), unroller(s.constraints.head.e, 2)))
  }

  @Test def evaluatesIntAndRealStreams(): Unit = {
    val (unroller, e) = unrolled
    // negative values arrive as Uminus and are folded
    val evaluator = unroller.eval(e, List(at('init, 0) -> BoolLit(true), at('c, -1) -> IntLit(9),
      at('x, 0) -> IntLit(2), at('x, 1) -> Uminus(IntLit(5)), at('r, 2) -> Uminus(RatLit(Rat(2, 3)))))
    // init@0 is true, so c@0 takes 0 instead of c@-1's 9. Then c@1 = 0 + 2 = 2 and c@2 = 2 + (-5)
    // = -3.
    assertEquals((IntType, IntLit(-3)), evaluator.eval(at('c, 2)))
    // q@2 is 1/2 * r@2 = 1/2 * (-2/3) = -1/3, still in lowest terms with a positive denominator.
    assertEquals((RatType, RatLit(Rat(-1, 3))), evaluator.eval(at('q, 2)))
    // c@2 >= 0 fails, so the objective holds; q@2 > 1 fails
    assertEquals(BoolLit(true), evaluator.evalBool(e.asInstanceOf[And].kid1))
    assertEquals(BoolLit(false), evaluator.evalBool(e))
  }

  @Test def aFreeInputWithoutValueThrows(): Unit = {
    val (unroller, e) = unrolled
    try {
      unroller.eval(e, List(at('init, 0) -> BoolLit(true), at('c, -1) -> IntLit(9), at('x, 0) -> IntLit(2),
        at('r, 2) -> RatLit(Rat(1, 1))))
      fail("no exception")
    } catch {
      // x@1 is left out of the value list, and the message names that exact unrolled identifier.
      case ex: Exception => assertEquals("[evaluator] value is missing for free input identifier " + at('x, 1), ex.getMessage)
    }
  }

  @Test def evaluatesEveryOperatorThatCombReads(): Unit = {
    val ev = new Evaluator(new OpenHashMap, new LinkedHashMap, new OpenHashMap, BoolLit(true))
    def parse(text: String) = parseAll(exprParserSmt2, text).get
    // div rounds so that mod is never negative; to_int is the floor
    for ((text, v) <- List("(div (- 7) 2)" -> -4, "(mod (- 7) 2)" -> 1, "(div 7 (- 2))" -> -3, "(mod (- 7) (- 2))" -> 1,
        "(abs (- 3))" -> 3, "(to_int (- 2.5))" -> -3, "((_ popcount) true false true)" -> 2))
      // For example, (div (- 7) 2) is -4 because -4 * 2 + 1 = -7 leaves mod 1. Likewise, (div 7 (-
      // 2)) is -3 since -3 * -2 + 1 = 7. popcount counts the true arguments, here 2 of 3.
      assertEquals(text, IntLit(v), ev.evalInt(parse(text)))
    assertEquals(RatLit(Rat(2, 1)), ev.evalRat(parse("(to_real 2)")))
    assertEquals(RatLit(Rat(5, 2)), ev.evalRat(parse("(abs (- 2.5))")))
    // (=> true true false) is false because the true operands before the last cannot imply false.
    // A false operand in the middle makes (=> true false false) true.
    for ((text, v) <- List("(is_int 2.0)" -> true, "(is_int 2.5)" -> false, "(=> true true false)" -> false,
        "(=> true false false)" -> true))
      assertEquals(text, BoolLit(v), ev.evalBool(parse(text)))
  }
}
