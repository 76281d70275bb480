package stuff.logics.NonLinArithIntRat

import scala.annotation.tailrec
import scala.collection.immutable.HashSet

import Comb._

package object explanation {
  /**
   * Thrown when an explanation meets an operator it has no rule for; the message names that
   * operator.
   */
  class UnsupportedOperator(op: Expr) extends Exception {
    override def toString = "Operator '" + op.toString + "' is not supported in the explanation module"
  }

  /**  The type of single causes.
   *   See [[Explanation]] to know more about causes.
   */
  type Cause = HashSet[Expr]

  /** The cause to assign when there is no cause.
   *  Instead of working with non-causes, we use this cause consisting of only true.
   */
  val NoCause = (HashSet.empty[Expr] + BoolLit(true))

  /** The type of explanations.
   *  An [[Explanation]] is a disjunction of [[Cause]]s.
   *  A [[Cause]] is a conjunction of [[Expr]] of sort [[Bool]].
   */
  type Explanation = HashSet[Cause]

  /** The explanation to assign when there is no explanation.
   *  See [[NoCause]] for a discussion about using non-causes and non-explanations.
   */
  val NoExplanation: Explanation = (HashSet.empty[Cause] + NoCause)

  object CartesianProduct {
    /** Computes the cartesian product of a list of iterators.
     *  @param iters a list of iterators, all will be traversed only once
     *  @return the cartesian product, as a list
     */
    def apply[A](iters: List[Iterator[A]]): List[List[A]] = mapRec(iters, { x : List[A] => x })

    /** Computes the cartesian product of a list of iterators and map a function over the tuples.
     *  @param iters a list of iterators, all will be traversed only once
     *  @param f a function to apply
     *  @return the mapped cartesian product, as a list
     */
    def map[A, B](iters: List[Iterator[A]], f: List[A] => B): List[B] = mapRec(iters, f)

    // Depth-first walk: backtrack keeps duplicated iterators of each level, vector the current tuple reversed.
    @tailrec
    private[this] def mapRec[A, B](iters: List[Iterator[A]], f: List[A] => B, backtrack: List[List[Iterator[A]]] = Nil, vector: List[A] = Nil, vectors: List[B] = Nil): List[B] =
      iters match {
        case d :: itersTail => 
          if (d.hasNext) {
            val v = d.next
            // The original iterator must not be used after duplicate; d1 resumes this level after
            // backtracking.
            val (d1, _) = d.duplicate
            // One copy of each deeper iterator is consumed down this branch; the other is saved so
            // deeper levels restart for the next element here.
            val (itersTail1, itersTail2) = itersTail.map(_.duplicate).unzip
            mapRec(itersTail1, f, (d1 :: itersTail2) :: backtrack, v :: vector, vectors)
          } else backtrack match {
            case newIters :: newBacktrack =>
              mapRec(newIters, f, newBacktrack, vector.tail, vectors)
            case Nil => vectors.reverse
          }
        // All levels are chosen, so a full tuple is emitted; vector.tail drops the element of the
        // level being resumed.
        case Nil => backtrack match {
            case newIters :: newBacktrack =>
              mapRec(newIters, f, newBacktrack, vector.tail, f(vector.reverse) :: vectors)
            case Nil => vectors.reverse
          }
      }
  }
}
