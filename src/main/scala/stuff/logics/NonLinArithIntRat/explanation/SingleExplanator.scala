/*
 * Builds explanations of why an expression has the value the evaluator gives it under its current
 * bindings. explainBooli walks a boolean expression and keeps only the subexpressions that decide
 * its value. explainInti and explainRati walk numeric terms and return their explanation together
 * with a rewritten copy of the term. In that copy, bound identifiers are replaced by what
 * explainInt or explainRat returns for their definition, so comparisons become atoms over free
 * identifiers. Every case reads values from evaluator, so the evaluator must hold the state being
 * explained.
 */
package stuff.logics.NonLinArithIntRat.explanation

import scala.collection.immutable.HashSet

import stuff.logics.NonLinArithIntRat._
import stuff.logics.NonLinArithIntRat.Comb._

// Explains the evaluator's value of an expression as a set of causes,
// each a set of literals and atoms that suffice for that value.
class SingleExplanator(evaluator : Evaluator) extends Explanator(evaluator)
{
  /**
   * Chooses, per operator, which operands the current truth value depends on, and combines their
   * explanations with dep or depex.
   */
  def explainBooli (e : Expr) : Explanation = e match {
    case _ : BoolLit =>
      NoExplanation

    // A bound identifier is explained through its definition, the second element of its binding.
    case ik : IdentLike =>
      evaluator.bindings get ik match {
        case Some ((_,kid)) =>
          explainBool(kid)
        case None =>
          // a free input is explained by itself or by its negation
          HashSet[Cause](HashSet[Expr](
            if (evaluator.evalBool(ik).param) ik else Not(ik)))
      }

    case Not(kid) =>
      explainBool(kid)
      
    // A true implication with a false antecedent holds whatever the consequent is, so the
    // antecedent alone explains it; when the antecedent is true, or the implication is false, both
    // sides matter.
    case Impl(kid1, kid2) =>
      val v = evaluator.evalBool(e).param
      val v1 = evaluator.evalBool(kid1).param
      if (v) {
        if (v1)
          dep(explainBool(kid1), explainBool(kid2))
        else
          explainBool(kid1)
      } else
        dep(explainBool(kid1), explainBool(kid2))

    // The type of kid1 decides whether the equality is between booleans or between int or rat
    // terms.
    case Eq(kid1, kid2) =>
      val (t, _) = evaluator eval kid1
      val bval = evaluator.evalBool(e).param

      t match {
        case BoolType =>
          dep(explainBool(kid1), explainBool(kid2))
          
        case IntType =>
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          // The atom records the relation that actually holds between the rewritten sides: if kid1
          // evaluates to 3 and kid2 to 5, a false Eq becomes Lt(rw1, rw2).
          val atom = {
            if (bval)
              Eq(rw1, rw2)
            else if (evaluator.evalInt(kid1).param < evaluator.evalInt(kid2).param)
              Lt(rw1, rw2)
            else
              Gt(rw1, rw2)
          }
          depex(exp1, exp2, atom)

        case RatType =>
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          val atom = {
            if (bval)
              Eq(rw1, rw2)
            else if (evaluator.evalRat(kid1).param < evaluator.evalRat(kid2).param)
              Lt(rw1, rw2)
            else
              Gt(rw1, rw2)
          }
          depex(exp1, exp2, atom)
      }

    // A true conjunction needs both sides, a false one needs only one false side; if kid1 is true
    // then kid2 must be the false one.
    case And(kid1, kid2) =>
      if (evaluator.evalBool(e).param)
        dep(explainBool(kid1), explainBool(kid2))
      else
        explainBool(if (evaluator.evalBool(kid1).param) kid2 else kid1)

    // Mirrors And: a true disjunction needs just one true side, preferring kid1, and a false one
    // needs both.
    case Or(kid1, kid2) =>
      if (evaluator.evalBool(e).param)
        explainBool(if (evaluator.evalBool(kid1).param) kid1 else kid2)
      else
        dep(explainBool(kid1), explainBool(kid2))

    // Flipping either operand flips an exclusive or, so both sides are always kept.
    case Xor(kid1, kid2) =>
      dep(explainBool(kid1), explainBool(kid2))

    case AndN(kids) =>
      if (evaluator.evalBool(e).param)
        dep (kids map explainBool)
      else {
        // Only the first false kid is explained; get relies on the evaluator's false result for
        // the conjunction having some false kid, and throws if find returns None.
        val firstFalseKid =
          kids find (k => !evaluator.evalBool(k).param)
        explainBool(firstFalseKid.get)
      }

    case OrN(kids) =>
      if (evaluator.evalBool(e).param) {
        // Only the first true kid is explained, relying on the evaluator's true result in the same
        // way as AndN.
        val firstTrueKid =
          kids find (k => evaluator.evalBool(k).param)
        explainBool(firstTrueKid.get)
      } else
        dep (kids map explainBool)

    // For a comparison, the atom is the comparison itself when true and its complement when false
    // (Lt becomes Ge), built over the rewritten operands; Le, Gt and Ge below follow the same
    // pattern.
    case Lt(kid1, kid2) =>
      val (t, _) = evaluator eval kid1
      val bval = evaluator.evalBool(e).param
      t match {
        case IntType =>
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          depex(exp1, exp2, if (bval) Lt(rw1, rw2) else Ge(rw1, rw2))
        case RatType =>
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          depex(exp1, exp2, if (bval) Lt(rw1, rw2) else Ge(rw1, rw2))
      }

    case Le(kid1, kid2) =>
      val (t, _) = evaluator eval kid1
      val bval = evaluator.evalBool(e).param
      t match {
        case IntType =>
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          depex(exp1, exp2, if (bval) Le(rw1, rw2) else Gt(rw1, rw2))
        case RatType =>
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          depex(exp1, exp2, if (bval) Le(rw1, rw2) else Gt(rw1, rw2))
      }

    case Gt(kid1, kid2) =>
      val bval = evaluator.evalBool(e).param
      val (t, _) = evaluator eval kid1
      t match {
        case IntType =>
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          depex(exp1, exp2, if (bval) Gt(rw1, rw2) else Le(rw1, rw2))
        case RatType =>
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          depex(exp1, exp2, if (bval) Gt(rw1, rw2) else Le(rw1, rw2))
      }

    case Ge(kid1, kid2) =>
      val (t, _) = evaluator eval kid1
      val bval = evaluator.evalBool(e).param
      t match {
        case IntType =>
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          depex(exp1, exp2, if (bval) Ge(rw1, rw2) else Lt(rw1, rw2))
        case RatType =>
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          depex(exp1, exp2, if (bval) Ge(rw1, rw2) else Lt(rw1, rw2))
      }

    // The condition's explanation is paired with only the branch that was taken.
    case Ite(kid1, kid2, kid3) =>
      evaluator.evalBool(kid1).param match {
        case true => dep(explainBool(kid1), explainBool(kid2))
        case false => dep(explainBool(kid1), explainBool(kid3))
      }
      
    // Any other boolean operator has no explanation rule here.
    case _ =>
      throw new UnsupportedOperator(e)
  }

  /**
   * Returns an explanation and a rewritten term; literals and free identifiers need no explanation
   * and are kept as they are.
   */
  def explainInti (e : Expr) : (Explanation, Expr) = e match {
    case n : IntLit =>
      (NoExplanation, n)

    case ik : IdentLike =>
      evaluator.bindings get ik match {
        case Some((_, kid)) =>
          explainInt (kid)

        case None =>
          (NoExplanation, ik)
      }

    // The result term is the taken branch's rewrite, so the Ite disappears from the atom, and the
    // condition's explanation is added to keep that choice justified.
    case Ite (kid1, kid2, kid3) =>
      evaluator.evalBool(kid1).param match {
        case true =>
          val (exp, rw) = explainInt (kid2)
          (dep (explainBool(kid1), exp), rw)
        case false =>
          val (exp, rw) = explainInt (kid3)
          (dep (explainBool(kid1), exp), rw)
      }

    // Arithmetic operators rebuild the same operator over the rewritten operands and merge the
    // operands' explanations.
    case Uminus(kid) =>
      val (exp, rw) = explainInt(kid)
      (exp, Uminus(rw))

    case Minus(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep (exp1, exp2), Minus(rw1, rw2))

    case Plus(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep (exp1, exp2), Plus(rw1, rw2))

    case Mult(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep (exp1, exp2), Mult(rw1, rw2))

    case Div(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep (exp1, exp2), Div(rw1, rw2))

    case Mod(kid1, kid2) =>
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep (exp1, exp2), Mod(rw1, rw2))
      
    case _ =>
      throw new UnsupportedOperator(e)
  }

  /**
   * Same scheme as explainInti for rational terms, with SlashDiv in place of Div and Mod.
   */
  def explainRati (e : Expr) : (Explanation, Expr) = e match {
    case r : RatLit =>
      (NoExplanation, r)

    case ik : IdentLike =>
      evaluator.bindings get ik match {
        case Some((_, kid)) =>
          explainRat (kid)

        case None =>
          (NoExplanation, ik)
      }

    case Ite (kid1, kid2, kid3) =>
      evaluator.evalBool(kid1).param match {
        case true =>
          val (exp, rw) = explainRat (kid2)
          (dep (explainBool(kid1), exp), rw)
        case false =>
          val (exp, rw) = explainRat (kid3)
          (dep (explainBool(kid1), exp), rw)
      }

    case Uminus(kid) =>
      val (exp, rw) = explainRat(kid)
      (exp, Uminus(rw))

    case Minus(kid1, kid2) =>
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep (exp1, exp2), Minus(rw1, rw2))

    case Plus(kid1, kid2) =>
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep (exp1, exp2), Plus(rw1, rw2))

    case Mult(kid1, kid2) =>
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep (exp1, exp2), Mult(rw1, rw2))

    case SlashDiv(kid1, kid2) =>
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep (exp1, exp2), SlashDiv(rw1, rw2))
      
    // Div, Mod and any other operator not matched above are unsupported for rational terms.
    case _ =>
      throw new UnsupportedOperator(e)
  }
}
