package stuff.logics.NonLinArithIntRat

import scala.collection.immutable.HashSet
import scala.collection.mutable.OpenHashMap

import Comb._

package explanation {

  /** @constructor constructs an explanator from an evaluator */
  abstract class Explanator(val evaluator: Evaluator) {
    /**
     * numCache is shared by explainInt and explainRat, so whichever runs first for an expression
     * fixes the pair the other returns.
     */
    private[this] val boolCache = new OpenHashMap[Expr, Explanation]()
    private[this] val numCache = new OpenHashMap[Expr, (Explanation, Expr)]()

    /** Explains why a boolean expression evaluates to its value.
     *  @param e the expression to explain, its evaluation must have succeeded
     *  @return the explanation as a formula that is sufficient
     *  for e to evaluate to its value;
     *  no guarantee is made on its minimality
     *  @throws UnsupportedOperator if [[e]] contains unsupported operators
     */
    def explainBool(e: Expr): Explanation = boolCache get e match {
      case Some(set) => set
      case None =>
        // Only a completed result is cached; if UnsupportedOperator is thrown, no entry is stored.
        val exp = explainBooli(e)
        boolCache(e) = exp;
        exp
    }

    /** Explains why a numerical expression evaluates to its value.
     *  @param e the numerical expression to explain, its evaluation must have succeeded
     *  @return a pair of an explanation and an integer;
     *  the explanation is sufficient for e to evaluate to the integer;
     *  no guarantee is made on its minimality
     *  @throws UnsupportedOperator if [[e]] contains unsupported operators
     */
    def explainInt(e: Expr): (Explanation, Expr) = numCache get e match {
      case Some(tuple) => tuple
      case None =>
        val exp = explainInti(e)
        numCache(e) = exp;
        exp
    }

    /** Explains why a numerical expression evaluates to its value.
     *  @param e the numerical expression to explain, its evaluation must have succeeded
     *  @return a pair of an explanation and a rational;
     *  the explanation is sufficient for e to evaluate to the rational;
     *  no guarantee is made on its minimality
     *  @throws UnsupportedOperator if [[e]] contains unsupported operators
     */
    def explainRat(e: Expr): (Explanation, Expr) = numCache get e match {
      case Some(tuple) => tuple
      case None =>
        val exp = explainRati(e)
        numCache(e) = exp;
        exp
    }

    /**
     * These hooks are uncached; callers go through explainBool, explainInt or explainRat to get
     * caching.
     */
    def explainBooli(e: Expr): Explanation
    def explainInti(e: Expr): (Explanation, Expr)
    def explainRati(e: Expr): (Explanation, Expr)

    /** Dependency.
     *  Each cause of the result is the union of one cause of every given explanation.
     */
    def dep(explanations: List[Explanation]): Explanation = {
      // Every explanation's iterator is traversed once by CartesianProduct.
      val causeIter = explanations.map(e => e.iterator)
      // {{a},{b}} with {{c}} gives {{a,c},{b,c}}. An empty list, or any empty explanation, yields
      // the empty explanation.
      HashSet.empty[Cause] ++
        CartesianProduct.map[Cause, Cause](causeIter, {
          (cc: List[Cause]) =>
            cc.foldLeft(HashSet.empty[Expr]) {
              (res, c) => res ++ c
            }
        })
    }
    def dep(e1: Explanation, e2: Explanation): Explanation = {
      var res = HashSet.empty[Cause]
      for (c1 <- e1;
        c2 <- e2) {
        res = res + (c1 ++ c2)
      }
      res
    }
    /**
     * Like dep, but every resulting cause also contains atom.
     */
    def depex(e1: Explanation, e2: Explanation, atom: Expr): Explanation = {
      var res = HashSet.empty[Cause]
      for (c1 <- e1;
        c2 <- e2) {
        res = res + (c1 ++ c2 + atom)
      }
      res
    }

    /** Independency.
     *  The result is the union of the causes of all given explanations.
     */
    def indep(explanations: List[Explanation]): Explanation = {
      // An empty list yields the empty explanation, not NoExplanation.
      explanations.foldLeft(HashSet.empty[Cause]) {
        (res, c) => res ++ c
      }
    }
    def indep(e1: Explanation, e2: Explanation): Explanation = {
      e1 ++ e2
    }
  }
}
