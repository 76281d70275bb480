package stuff

import java.io.StringWriter

import stuff.logics.NonLinArithIntRat.{Comb, Normalizer, Stream, Unroller}
import stuff.logics.NonLinArithIntRat.explanation.SingleExplanator

/**
 * The library's start: a counter `c` that adds an Int input `x` at each step, and the proof
 * objective `c >= 0`, unrolled at instant 1, evaluated under a model read from SMT-LIB text and
 * explained.
 */
object Example {
  def text(e: Comb.Expr): String = { val w = new StringWriter; Comb.printExprSmt2(e, w); w.toString }

  def main(args: Array[String]): Unit = {
    import Stream._
    val x = Ident(Symbol("x"))
    val c = Ident(Symbol("c"))
    val builder = new StreamSystemBuilder
    builder.add(In(x, IntType))
    builder.add(Loc(c, IntType, true))
    builder.add(IStreamDef(c, IntLit(0), Plus(c, x)))
    builder.add(List(ProofObjective(Ge(c, IntLit(0)))))
    builder.topSort()
    val system = new Normalizer(builder.get).get

    val unroller = new Unroller(system)
    val objective = unroller(system.proofObjectives.head.e, 1)
    println("formula: " + text(unroller.bind(objective)))

    // The values a solver would answer for the free inputs, as SMT-LIB text.
    val answers = Map("x@0" -> "(- 3)", "c@-1" -> "7", "init@0" -> "true")
    val model = for ((id, _) <- unroller.getFreeInputs) yield {
      val value = Comb.parseAll(Comb.exprParserSmt2, answers(text(id))).get
      println("  " + text(id) + " = " + text(value))
      (id, value)
    }
    val evaluator = unroller.eval(objective, model)
    println("value: " + text(evaluator.evalBool(objective)))
    for (cause <- new SingleExplanator(evaluator).explainBool(objective))
      println("cause: " + cause.map(text).toList.sorted.mkString(" and "))
  }
}
