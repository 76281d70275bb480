/*
 * Builds explanations for why boolean, integer and rational expressions have their current values
 * under the evaluator's assignment. explainBooli evaluates the children to find which of them
 * decide the result. It joins their explanations with dep when the chosen children matter together
 * and with indep when any one of them would do. explainInti and explainRati pair an explanation
 * with a rewritten term in which bound identifiers are inlined and each Ite is replaced by its
 * taken branch. Recursion always goes back through explainBool, explainInt and explainRat.
 */
package stuff.logics.NonLinArithIntRat.explanation

import scala.collection.immutable.HashSet
import stuff.logics.NonLinArithIntRat._
import stuff.logics.NonLinArithIntRat.Comb._

/**
 * Every case choice reads the evaluator's current values, so an explanation describes that one
 * assignment.
 */
class MultiExplanator(evaluator : Evaluator) extends Explanator(evaluator) {

  override def explainBooli(e : Expr) : Explanation = e match {
    case BoolLit(b) => NoExplanation
    // A bound identifier is explained by its bound expression. A free one becomes a single literal
    // set: the identifier itself if it is currently true, Not(id) if it is false.
    case id:IdentLike => {
      evaluator.bindings.get(id) match {
        case Some((_, kid)) => explainBool(kid)
        case None => HashSet(HashSet((if (evaluator.evalBool(e).param) id else Not(id))))
      }
    }
    // Negation flips the value but not which leaves decide it, so the child's explanation is
    // reused as is.
    case Not(kid) => explainBool(kid)
    case Impl(kid1, kid2) => {
      val v1 = evaluator.evalBool(kid1).param
      val v2 = evaluator.evalBool(kid2).param
      // A true antecedent leaves the result to the consequent, so both children are needed. A
      // false antecedent makes the implication true by itself; for example, a=false and b=true
      // explains Impl(a, b) by a alone.
      if (v1) dep(explainBool(kid1), explainBool(kid2))
      else explainBool(kid1)
    }
    case And(kid1, kid2) => {
      val v1 = evaluator.evalBool(kid1).param
      val v2 = evaluator.evalBool(kid2).param
      (v1, v2) match {
        // A true conjunction needs both children. A false one needs only a false child, and when
        // both are false either one suffices, hence indep.
        case (true , true ) => dep  (explainBool(kid1), explainBool(kid2))
        case (true , false) => explainBool(kid2)
        case (false, false) => indep(explainBool(kid1), explainBool(kid2))
        case (false, true ) => explainBool(kid1)
      }
    }
    case Or(kid1, kid2) => {
      val v1 = evaluator.evalBool(kid1).param
      val v2 = evaluator.evalBool(kid2).param
      (v1, v2) match {
        // This is the dual of And: a true disjunction needs only a true child, either one when
        // both are true, while a false disjunction needs both.
        case (true , true ) => indep(explainBool(kid1), explainBool(kid2))
        case (true , false) => explainBool(kid1)
        case (false, false) => dep  (explainBool(kid1), explainBool(kid2))
        case (false, true ) => explainBool(kid2)
      }
    }
    // Xor's value changes with each child, so both are needed in every case.
    case Xor(kid1, kid2) => dep(explainBool(kid1), explainBool(kid2))

    case AndN(kids) => {
      val v = evaluator.evalBool(e).param
      // A true AndN depends on every child. A false one is explained by any single false child, so
      // only the false children are collected as alternatives.
      if (v) dep(kids.map(explainBool(_)))
      else indep(kids.collect{
        case k if !evaluator.evalBool(k).param => explainBool(k)
      })
    }
    case OrN(kids) => {
      val v = evaluator.evalBool(e).param
      // This is the dual of AndN: any single true child explains a true OrN, and all children
      // explain a false one.
      if (v) indep(kids.collect{
          case k if evaluator.evalBool(k).param => explainBool(k)
        }) 
      else dep(kids.map(explainBool(_)))
    }
    case Eq(kid1, kid2) => {
      // The type from evaluating kid1 selects boolean, integer or rational handling.
      val t = evaluator.eval(kid1)._1
      val v = evaluator.evalBool(e).param
      t match {
        case BoolType => dep(explainBool(kid1), explainBool(kid2))
        case IntType => {
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          // When the operands differ, the atom records their actual strict order, so it holds
          // under the current values. For example, kid1=3 and kid2=5 gives Lt(rw1, rw2).
          val atom = if (v) Eq(rw1, rw2) else {
            val v1 = evaluator.evalInt(kid1).param
            val v2 = evaluator.evalInt(kid2).param
            if (v1 < v2) Lt(rw1, rw2) else Gt(rw1, rw2)
          }
          // depex joins both operands' explanations with the comparison atom built over the
          // rewritten terms.
          depex(exp1, exp2, atom)
        }
        case RatType => {
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          val atom = if (v) Eq(rw1, rw2) else {
            val v1 = evaluator.evalRat(kid1).param
            val v2 = evaluator.evalRat(kid2).param
            if (v1 < v2) Lt(rw1, rw2) else Gt(rw1, rw2)
          }
          depex(exp1, exp2, atom)
        }
      }
    }
    case Lt(kid1, kid2) => {
      val t = evaluator.eval(kid1)._1
      val v = evaluator.evalBool(e).param
      t match {
        case IntType => {
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          // A false Lt is recorded as its complement Ge, so the atom always states what holds.
          val atom = if (v) Lt(rw1, rw2) else Ge(rw1, rw2)
          depex(exp1, exp2, atom)
        }
        case RatType => {
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          val atom = if (v) Lt(rw1, rw2) else Ge(rw1, rw2)
          depex(exp1, exp2, atom)
        }
      }
    }
    case Le(kid1, kid2) => {
      val v = evaluator.evalBool(e).param
      evaluator.eval(kid1)._1 match {
        case IntType => {
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          // This follows the Lt scheme: a false Le becomes Gt.
          val atom = if (v) Le(rw1, rw2) else Gt(rw1, rw2)
          depex(exp1, exp2, atom)
        }
        case RatType => {
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          val atom = if (v) Le(rw1, rw2) else Gt(rw1, rw2)
          depex(exp1, exp2, atom)
        }
      }
    }
    // Gt and Ge follow the same scheme, with Le and Lt as their complements.
    case Gt(kid1, kid2) => {
      val v = evaluator.evalBool(e).param
      val t = evaluator.eval(kid1)._1
      t match {
        case IntType => {
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          val atom = if (v) Gt(rw1, rw2) else Le(rw1, rw2)
          depex(exp1, exp2, atom)
        }
        case RatType => {
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          val atom = if (v) Gt(rw1, rw2) else Le(rw1, rw2)
          depex(exp1, exp2, atom)
        }
      }
    }
    case Ge(kid1, kid2) => {
      val v = evaluator.evalBool(e).param
      val t = evaluator.eval(kid1)._1
      t match {
        case IntType => {
          val (exp1, rw1) = explainInt(kid1)
          val (exp2, rw2) = explainInt(kid2)
          val atom = if (v) Ge(rw1, rw2) else Lt(rw1, rw2)
          depex(exp1, exp2, atom)
        }
        case RatType => {
          val (exp1, rw1) = explainRat(kid1)
          val (exp2, rw2) = explainRat(kid2)
          val atom = if (v) Ge(rw1, rw2) else Lt(rw1, rw2)
          depex(exp1, exp2, atom)
        }
      }
    }

    // Only the condition and the branch it selects are needed; the other branch is ignored.
    case Ite(kid1, kid2, kid3) => {
      val v1 = evaluator.evalBool(kid1).param
      if (v1) dep(explainBool(kid1), explainBool(kid2))
      else    dep(explainBool(kid1), explainBool(kid3))
    }

    case _ => throw new UnsupportedOperator(e)
  }

  /**
   * Literals and free identifiers need no explanation and stay in the term as they are, so free
   * identifiers remain symbolic in the comparison atoms.
   */
  override def explainInti(e : Expr) : (Explanation, Expr) = e match {
    case IntLit(i) => (NoExplanation, e)
    case id:IdentLike => {
      evaluator.bindings.get(id) match {
        // A bound identifier is replaced by the rewrite of its bound expression, which inlines the
        // binding into the term.
        case Some((_, kid)) => explainInt(kid)
        case None => (NoExplanation, id)
      }
    }
    // The Ite disappears from the rewritten term: the taken branch's term is returned, and the
    // condition's explanation is joined in.
    case Ite(kid1, kid2, kid3) => {
      evaluator.evalBool(kid1).param match {
        case true => {
          val (exp, rw) = explainInt(kid2)
          (dep(explainBool(kid1), exp), rw)
        }
        case false => {
          val (exp, rw) = explainInt(kid3)
          (dep(explainBool(kid1), exp), rw)
        }
      }
    }

    // Negation adds no dependency, so the child's explanation passes through unchanged.
    case Uminus(kid) => {
      val (exp, rw) = explainInt(kid)
      (exp, Uminus(rw))
    }
    // Binary operators need both operands, and the same node is rebuilt over the rewritten
    // children.
    case Minus(kid1, kid2) => {
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Minus(rw1, rw2))
    }
    case Plus(kid1, kid2) => {
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Plus(rw1, rw2))
    }
    case Mult(kid1, kid2) => {
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Mult(rw1, rw2))
    }
    case Div(kid1, kid2) => {
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Div(rw1, rw2))
    }
    case Mod(kid1, kid2) => {
      val (exp1, rw1) = explainInt(kid1)
      val (exp2, rw2) = explainInt(kid2)
      (dep(exp1, exp2), Mod(rw1, rw2))
    }

    // SlashDiv and any other operator not listed here throw UnsupportedOperator.
    case _ => throw new UnsupportedOperator(e)
  }

  /**
   * This mirrors explainInti for rationals, except that SlashDiv takes the place of Div and Mod.
   */
  override def explainRati(e : Expr) : (Explanation, Expr) = e match {
    case RatLit(i) => (NoExplanation, e)
    case id:IdentLike => {
      evaluator.bindings.get(id) match {
        case Some((_, kid)) => explainRat(kid)
        case None => (NoExplanation, id)
      }
    }
    case Ite(kid1, kid2, kid3) => {
      evaluator.evalBool(kid1).param match {
        case true => {
          val (exp, rw) = explainRat(kid2)
          (dep(explainBool(kid1), exp), rw)
        }
        case false => {
          val (exp, rw) = explainRat(kid3)
          (dep(explainBool(kid1), exp), rw)
        }
      }
    }

    case Uminus(kid) => {
      val (exp, rw) = explainRat(kid)
      (exp, Uminus(rw))
    }
    case Minus(kid1, kid2) => {
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep(exp1, exp2), Minus(rw1, rw2))
    }
    case Plus(kid1, kid2) => {
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep(exp1, exp2), Plus(rw1, rw2))
    }
    case Mult(kid1, kid2) => {
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep(exp1, exp2), Mult(rw1, rw2))
    }
    case SlashDiv(kid1, kid2) => {
      val (exp1, rw1) = explainRat(kid1)
      val (exp2, rw2) = explainRat(kid2)
      (dep(exp1, exp2), SlashDiv(rw1, rw2))
    }

    // Div, Mod and any other operator not listed throw here.
    case _ => throw new UnsupportedOperator(e)
  }
}
