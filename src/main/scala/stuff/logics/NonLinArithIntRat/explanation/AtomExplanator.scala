/*
 * Builds explanations of why expressions take their current values under an Evaluator, turning
 * each comparison into an atom that holds under those values. explainBooli walks the Boolean
 * structure and hands sub-results to dep or depex. explainInti and explainRati return an
 * explanation paired with a rewritten term, in which bound identifiers are replaced by their
 * bindings and each Ite by its chosen branch. Comparison atoms are built from those rewritten
 * terms, so the Boolean case relies on the two arithmetic ones. Recursion goes through
 * explainBool, explainInt and explainRat rather than calling the overriding methods directly.
 */
package stuff.logics.NonLinArithIntRat.explanation

import stuff.logics.NonLinArithIntRat.Comb._
import stuff.logics.NonLinArithIntRat.Evaluator

import scala.collection.immutable.HashSet

class AtomExplanator(evaluator: Evaluator) extends Explanator(evaluator){
  override def explainBooli(e: Expr): Explanation = e match {
    case _: BoolLit => NoExplanation
    case id:IdentLike =>
      // An identifier with an entry in evaluator.bindings is explained through its bound
      // expression, the second element of the pair, so a defined name is never kept as a literal
      // itself.
      evaluator.bindings.get(id) match {
        case Some((_, x)) => explainBool(x)
        case None =>
          // A free identifier becomes a one-literal explanation matching its current value: if p
          // evaluates to false, the result is {{Not(p)}}.
          HashSet(HashSet(if(evaluator.evalBool(e).param) id else Not(id)))
      }
    case Not(x) => explainBool(x)
    case Impl(a, b) => dep(explainBool(a), explainBool(b))
    case And(a, b) => dep(explainBool(a), explainBool(b))
    case Or(a, b) => dep(explainBool(a), explainBool(b))
    case Xor(a, b) => dep(explainBool(a), explainBool(b))
    case AndN(xs) => dep(xs map explainBool)
    case OrN(xs) => dep(xs map explainBool)
    // The operand type comes from evaluating kid1. Boolean equality adds no atom of its own, only
    // the explanations of its two sides.
    case Eq(kid1, kid2) =>
      val (t, _) = evaluator.eval(kid1)
      t match {
        case BoolType => dep(explainBool(kid1), explainBool(kid2))
        case IntType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          // When the equality is false, the strict ordering that actually holds is recorded
          // instead of a disequality: with kid1 = 3 and kid2 = 5 the atom becomes Lt(rw1, rw2).
          val atom = if(v) Eq(rw1, rw2) else {
            val v1 = evaluator.evalInt(kid1).param
            val v2 = evaluator.evalInt(kid2).param
            if(v1 < v2) Lt(rw1, rw2) else Gt(rw1, rw2)
          }
          depex(exp1, exp2, atom)
        case RatType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          val atom = if(v) Eq(rw1, rw2) else {
            val v1 = evaluator.evalRat(kid1).param
            val v2 = evaluator.evalRat(kid2).param
            if(v1 < v2) Lt(rw1, rw2) else Gt(rw1, rw2)
          }
          depex(exp1, exp2, atom)
      }
    // Each ordering comparison keeps its operator when true and switches to the complementary
    // operator when false, so the atom holds under the current values: x < y with x = 4 and y = 2
    // yields Ge(rw1, rw2).
    case Lt(kid1, kid2) =>
      val (t, _) = evaluator.eval(kid1)
      t match {
        case IntType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          depex(exp1, exp2, if(v) Lt(rw1, rw2) else Ge(rw1, rw2))
        case RatType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          depex(exp1, exp2, if(v) Lt(rw1, rw2) else Ge(rw1, rw2))
      }
    case Le(kid1, kid2) =>
      val (t, _) = evaluator.eval(kid1)
      t match {
        case IntType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          depex(exp1, exp2, if(v) Le(rw1, rw2) else Gt(rw1, rw2))
        case RatType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          depex(exp1, exp2, if(v) Le(rw1, rw2) else Gt(rw1, rw2))
      }
    case Gt(kid1, kid2) =>
      val (t, _) = evaluator.eval(kid1)
      t match {
        case IntType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          depex(exp1, exp2, if(v) Gt(rw1, rw2) else Le(rw1, rw2))
        case RatType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          depex(exp1, exp2, if(v) Gt(rw1, rw2) else Le(rw1, rw2))
      }
    case Ge(kid1, kid2) =>
      val (t, _) = evaluator.eval(kid1)
      t match {
        case IntType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          depex(exp1, exp2, if(v) Ge(rw1, rw2) else Lt(rw1, rw2))
        case RatType =>
          val v = evaluator.evalBool(e).param
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          depex(exp1, exp2, if(v) Ge(rw1, rw2) else Lt(rw1, rw2))
      }
    // Boolean Ite explains the condition and both branches, with no atom of its own.
    case Ite(kid1, kid2, kid3) =>
      dep(explainBool(kid1) :: explainBool(kid2) :: explainBool(kid3) :: Nil)

    // Any other Boolean operator raises UnsupportedOperator.
    case _ => throw new UnsupportedOperator(e)
  }

  /**
   * Returns an explanation together with a rewritten integer term. Literals and free identifiers
   * are their own rewrite and carry NoExplanation.
   */
  override def explainInti(e: Expr): (Explanation, Expr) = e match {
    case lit: IntLit => (NoExplanation, lit)
    case id:IdentLike =>
      evaluator.bindings.get(id) match {
        case Some((_, x)) => explainInt(x)
        case None => (NoExplanation, id)
      }
    case Ite(kid1, kid2, kid3) =>
      // Both branches are explained and passed to dep together with the condition, but only the
      // taken branch's rewrite is returned: Ite(c, a, b) with c true rewrites to the rewrite of a.
      if(evaluator.evalBool(kid1).param){
        val (exp2, rw2) = explainInt(kid2)
        val (exp3, _) = explainInt(kid3)
        (dep(explainBool(kid1) :: exp2 :: exp3 :: Nil), rw2)
      } else {
        val (exp2, _) = explainInt(kid2)
        val (exp3, rw3) = explainInt(kid3)
        (dep(explainBool(kid1) :: exp2 :: exp3 :: Nil), rw3)
      }
    // Arithmetic operators rebuild themselves from their rewritten operands. Unary minus passes
    // its operand's explanation through unchanged.
    case Uminus(kid1) =>
      val (exp, rw) = explainInt(kid1)
      (exp, Uminus(rw))
    case Minus(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Minus(rw1, rw2))
    case Plus(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Plus(rw1, rw2))
    case Mult(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Mult(rw1, rw2))
    case Div(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Div(rw1, rw2))
    case Mod(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Mod(rw1, rw2))
    case _ => throw new UnsupportedOperator(e)
  }

  /**
   * Mirrors explainInti for rationals, with SlashDiv in place of Div and Mod.
   */
  override def explainRati(e: Expr): (Explanation, Expr) = e match {
    case lit: RatLit => (NoExplanation, lit)
    case id:IdentLike =>
      evaluator.bindings.get(id) match {
        case Some((_, x)) => explainRat(x)
        case None => (NoExplanation, id)
      }
    case Ite(kid1, kid2, kid3) =>
      // The condition is evaluated as a Boolean, so the rewrite follows whichever branch is
      // currently taken.
      if(evaluator.evalBool(kid1).param){
        val (exp2, rw2) = explainRat(kid2)
        val (exp3, _) = explainRat(kid3)
        (dep(explainBool(kid1) :: exp2 :: exp3 :: Nil), rw2)
      } else {
        val (exp2, _) = explainRat(kid2)
        val (exp3, rw3) = explainRat(kid3)
        (dep(explainBool(kid1) :: exp2 :: exp3 :: Nil), rw3)
      }
    case Uminus(kid1) =>
      val (exp, rw) = explainRat(kid1)
      (exp, Uminus(rw))
    case Minus(kid1, kid2) =>
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep(exp1, exp2), Minus(rw1, rw2))
    case Plus(kid1, kid2) =>
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep(exp1, exp2), Plus(rw1, rw2))
    case Mult(kid1, kid2) =>
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep(exp1, exp2), Mult(rw1, rw2))
    case SlashDiv(kid1, kid2) =>
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep(exp1, exp2), SlashDiv(rw1, rw2))
    // Operators outside the listed cases raise UnsupportedOperator, and that includes integer Div
    // or Mod reaching this method.
    case _ => throw new UnsupportedOperator(e)
  }
}
