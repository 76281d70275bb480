/*
 * Compares the cause sets that three explanators give for one false formula: (p and q) or r at
 * instant 0, with every input false. Each cause is a set of negated literals, and the Explanation
 * is a set of such causes. CartesianProduct's output order is checked separately.
 */
package stuff.logics.NonLinArithIntRat

import scala.collection.immutable.HashSet

import org.junit.Assert._
import org.junit.Test
import stuff.logics.NonLinArithIntRat.explanation._

class ExplanatorTest {
  import Comb._
  private def not(name: Symbol): Expr = Not(UnrolledIdent(Ident(name), 0))

  /** The objective (p and q) or r at instant 0, with p, q and r false. */
  private def evaluator: Evaluator = {
    val builder = new Stream.StreamSystemBuilder
    for (n <- List('p, 'q, 'r)) builder.add(Stream.In(Stream.Ident(n), Stream.BoolType))
    val unroller = new Unroller(builder.get)
    val e = unroller(Stream.Or(Stream.And(Stream.Ident('p), Stream.Ident('q)), Stream.Ident('r)), 0)
    unroller.eval(e, unroller.getFreeInputs.map { case (id, _) => id -> BoolLit(false) })
  }

  /**
   * Explains the whole formula the evaluator was built with, not a sub-expression.
   */
  private def causes(explanator: Explanator): Explanation = explanator.explainBool(explanator.evaluator.formula)

  @Test def atomExplanatorTakesEveryKid(): Unit =
    assertEquals(HashSet(HashSet(not('p), not('q), not('r))), causes(new AtomExplanator(evaluator)))

  @Test def singleExplanatorTakesTheFirstFalseKidOfAnAnd(): Unit =
    // Only p, the first false kid of the And, is kept. not r is still needed, since every kid of
    // the false Or must stay false.
    assertEquals(HashSet(HashSet(not('p), not('r))), causes(new SingleExplanator(evaluator)))

  @Test def multiExplanatorTakesEachFalseKidOfAnAnd(): Unit =
    // Each false kid of the And gives its own cause, and each is paired with not r.
    assertEquals(HashSet(HashSet(not('p), not('r)), HashSet(not('q), not('r))), causes(new MultiExplanator(evaluator)))

  @Test def cartesianProduct(): Unit =
    // Combinations come out with the first list varying slowest.
    assertEquals(List(List(1, 3), List(1, 4), List(2, 3), List(2, 4)),
      CartesianProduct(List(Iterator(1, 2), Iterator(3, 4))))
}
