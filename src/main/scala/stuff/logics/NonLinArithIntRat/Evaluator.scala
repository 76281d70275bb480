package stuff.logics.NonLinArithIntRat

import scala.collection.mutable
import stuff.utils.Rat

/**
  * Evaluates an expression in the IntegerArithmetics in a given context.
  *
  * The class extends the context by evaluating the non-ground expressions
  * bindings defining identifiers. Then it evaluates the formula and stores its
  * value in values.
  *
  * @param freeInputs A map from identifiers to their types
  * @param bindings   A mutable map from identifiers to their types and (not
  *                   necessarily evaluated) bindings
  * @param values      A mutable map from identifiers, literals and expressions
  *                   to their types and values. It must contain at least values
  *                   to all free input identifiers. To this map the evaluator
  *                   adds values of all identifiers in expressions.
  * @param formula    An expression of Boolean type which needs to be evaluated
  */
class Evaluator(val freeInputs: mutable.OpenHashMap[Comb.IdentLike, Comb.TypeExpr],
  val bindings: mutable.LinkedHashMap[Comb.IdentLike, (Comb.TypeExpr, Comb.Expr)],
  val values: mutable.OpenHashMap[Comb.Expr, (Comb.TypeExpr, Comb.LitLike)],
  val formula: Comb.Expr) {

  import Comb._

  /**
    * Exceptions produced by the evaluator
    */
  abstract class EvalException extends Exception

  /**
    * Exception produced when the type of the expression is not the one expected
    */
  class UnexpectedTypeException(expected: TypeExpr, found: TypeExpr)
    extends EvalException {
    override def toString() = "expected type: " + expected.toString + " got " + found.toString
  }

  /**
    * Exception produced when the operator type does not match its scope
    */
  class UnexpectedOperatorException(expected: TypeExpr, found: Expr)
    extends EvalException {
    override def toString() = "expected operator of type: " + expected.toString +
      " got " + found.toString + " " + found.getClass.toString
  }

  /**
    * Look up the stored value of an already evaluated expression.
    *
    * @param e The expression to be looked up.
    * @return A value of the expression e.
    */
  def eval(e: Expr): (TypeExpr, LitLike) = values(e)

  /**
    * Evaluate a Boolean expression to a Boolean literal.
    *
    * @param e A Boolean expression to be evaluated.
    */
  def evalBool(e: Expr): BoolLit = {
    // The values map is both the input context and a cache. An expression is evaluated at most
    // once, and its entry records the type it was first evaluated at. Asking for the same
    // expression at another type throws UnexpectedTypeException.
    values.get(e) match {
      case None => {
        val res = evalBoolRec(e)
        values(e) = (BoolType, res)
        res
      }
      case Some(Pair(BoolType, x)) => x.asInstanceOf[BoolLit]
      case Some(Pair(x, _)) =>
        throw new UnexpectedTypeException(BoolType, x)
    }
  }

  /**
    * Evaluate an integer expression to an integer literal.
    *
    * @param e An integer expression to be evaluated.
    * @return An integer value of the expression e.
    * @throws EvalException
    */
  def evalInt(e: Expr): IntLit = {
    values.get(e) match {
      case None => {
        val res = evalIntRec(e)
        values(e) = (IntType, res)
        res
      }
      case Some(Pair(IntType, x)) => x.asInstanceOf[IntLit]
      case Some(Pair(x, _)) =>
        throw new UnexpectedTypeException(IntType, x)
    }
  }

  /**
    * Evaluate a rational expression to a rational literal.
    *
    * @param e A rational expression to be evaluated.
    * @return A rational value of the expression e.
    * @throws EvalException
    */
  def evalRat(e: Expr): RatLit = {
    values.get(e) match {
      case None => {
        val res = evalRatRec(e)
        values(e) = (RatType, res)
        res
      }
      case Some(Pair(RatType, x)) => x.asInstanceOf[RatLit]
      case Some(Pair(x, _)) =>
        throw new UnexpectedTypeException(RatType, x)
    }
  }

  // Evaluate x op y when x and y can be integer, rational or Boolean
  // expressions and we do not know what we are comparing
  private[this] def evalPoly(e1: Expr, e2: Expr,
    bEval: (BoolLit, BoolLit) => BoolLit,
    iEval: (IntLit, IntLit) => BoolLit,
    rEval: (RatLit, RatLit) => BoolLit) =
    // Integer is tried first, then rational, then Boolean. An operand pair that evaluates under
    // more than one type is therefore compared as integers. Each failed attempt is signalled by an
    // EvalException.
    try {
      iEval(evalInt(e1), evalInt(e2))
    } catch {
      case _: EvalException => try {
        rEval(evalRat(e1), evalRat(e2))
      } catch {
        // This is the last attempt, so an EvalException thrown here, including one from bEval,
        // reaches the caller.
        case _: EvalException => bEval(evalBool(e1), evalBool(e2))
      }
    }

  /**
   * An identifier has no case of its own here. It resolves only through an entry already in
   * values; otherwise it falls to UnexpectedOperatorException.
   */
  private[this] def evalBoolRec(e: Expr): BoolLit = {
    e match {
      case l: BoolLit => l
      case Not(kid) => BoolLit(!evalBool(kid).param)
      case Impl(kid1, kid2) => {
        val v1 = evalBool(kid1).param
        val v2 = evalBool(kid2).param
        BoolLit(!v1 || v2)
      }
      case Eq(kid1, kid2) =>
        evalPoly(kid1, kid2,
          (l1, l2) => BoolLit(l1 == l2),
          (l1, l2) => BoolLit(l1 == l2),
          (l1, l2) => BoolLit(l1 == l2))
      // Both operands are always evaluated, so an error in the right operand is thrown even when
      // the left one already decides the result. The same holds for Impl, Or and Xor.
      case And(kid1, kid2) => {
        val v1 = evalBool(kid1).param
        val v2 = evalBool(kid2).param
        BoolLit(v1 && v2)
      }
      case AndN(kids) => {
        // An empty list gives true.
        BoolLit(kids.map(evalBool(_).param).foldLeft(true)(_ && _))
      }
      case Or(kid1, kid2) => {
        val v1 = evalBool(kid1).param
        val v2 = evalBool(kid2).param
        BoolLit(v1 || v2)
      }
      case OrN(kids) => {
        // An empty list gives false.
        BoolLit(kids.map(evalBool(_).param).foldLeft(false)(_ || _))
      }
      case Xor(kid1, kid2) => {
        val v1 = evalBool(kid1).param
        val v2 = evalBool(kid2).param
        BoolLit(v1 != v2)
      }
      // (=> a b c) is (=> a (=> b c)).
      case ImplN(kids) => BoolLit(kids.map(evalBool(_).param).reduceRight(!_ || _))
      case IsInt(kid) => BoolLit(evalRat(kid).param.d == 1)
      case Lt(kid1, kid2) =>
        evalPoly(kid1, kid2,
          (l1, l2) => throw new EvalException {},
          (l1, l2) => BoolLit(l1.param < l2.param),
          (l1, l2) => BoolLit(l1.param < l2.param))
      case Le(kid1, kid2) =>
        evalPoly(kid1, kid2,
          (l1, l2) => throw new EvalException {},
          (l1, l2) => BoolLit(l1.param <= l2.param),
          (l1, l2) => BoolLit(l1.param <= l2.param))
      case Gt(kid1, kid2) =>
        evalPoly(kid1, kid2,
          (l1, l2) => throw new EvalException {},
          (l1, l2) => BoolLit(l1.param > l2.param),
          (l1, l2) => BoolLit(l1.param > l2.param))
      case Ge(kid1, kid2) =>
        evalPoly(kid1, kid2,
          (l1, l2) => throw new EvalException {},
          (l1, l2) => BoolLit(l1.param >= l2.param),
          (l1, l2) => BoolLit(l1.param >= l2.param))
      // Only the chosen branch is evaluated and cached.
      case Ite(kid1, kid2, kid3) => evalBool(kid1) match {
        case BoolLit(true) => evalBool(kid2)
        case BoolLit(false) => evalBool(kid3)
      }
      case _ => throw new UnexpectedOperatorException(BoolType, e)
    }
  }

  private[this] def evalIntRec(e: Expr): IntLit = {
    e match {
      case l: IntLit => l
      case Ite(kid1, kid2, kid3) => evalBool(kid1) match {
        case BoolLit(true) => evalInt(kid2)
        case BoolLit(false) => evalInt(kid3)
      }
      case Uminus(kid) => IntLit(-evalInt(kid).param)
      case Minus(kid1, kid2) => {
        val v1 = evalInt(kid1).param
        val v2 = evalInt(kid2).param
        IntLit(v1 - v2)
      }
      case Plus(kid1, kid2) => {
        val v1 = evalInt(kid1).param
        val v2 = evalInt(kid2).param
        IntLit(v1 + v2)
      }
      case Mult(kid1, kid2) => {
        val v1 = evalInt(kid1).param
        val v2 = evalInt(kid2).param
        IntLit(v1 * v2)
      }
      case Div(kid1, kid2) => {
        val v1 = evalInt(kid1).param
        val v2 = evalInt(kid2).param
        // SMT-LIB's div rounds so that the remainder (see Mod) is never negative.
        IntLit((v1 - v1.mod(v2.abs)) / v2)
      }
      case Mod(kid1, kid2) => {
        val v1 = evalInt(kid1).param
        val v2 = evalInt(kid2).param
        IntLit(v1.mod(v2.abs))
      }
      case Abs(kid) => IntLit(evalInt(kid).param.abs)
      // The floor of the rational.
      case ToInt(kid) => {
        val v1 = evalRat(kid).param
        IntLit((v1.n - v1.n.mod(v1.d)) / v1.d)
      }
      case PopCount(kids) => IntLit(kids.count(evalBool(_).param))
      case _ => throw new UnexpectedOperatorException(IntType, e)
    }
  }

  private[this] def evalRatRec(e: Expr): RatLit = {
    e match {
      case l: RatLit => l
      case Ite(kid1, kid2, kid3) => evalBool(kid1) match {
        case BoolLit(true) => evalRat(kid2)
        case BoolLit(false) => evalRat(kid3)
      }
      case Uminus(kid) => {
        val v1 = evalRat(kid).param
        // The negation is computed as 0/1 minus the operand.
        RatLit(Rat(BigInt(0), BigInt(1)) - v1)
      }
      case Minus(kid1, kid2) => {
        val v1 = evalRat(kid1).param
        val v2 = evalRat(kid2).param
        RatLit(v1 - v2)
      }
      case Plus(kid1, kid2) => {
        val v1 = evalRat(kid1).param
        val v2 = evalRat(kid2).param
        RatLit(v1 + v2)
      }
      case Mult(kid1, kid2) => {
        val v1 = evalRat(kid1).param
        val v2 = evalRat(kid2).param
        RatLit(v1 * v2)
      }
      case SlashDiv(kid1, kid2) => {
        val v1 = evalRat(kid1).param
        val v2 = evalRat(kid2).param
        // A zero numerator means the divisor is zero. This is a plain Exception, not an
        // EvalException, so evalPoly does not catch it and try another type.
        if (v2.n == 0) {
          throw new Exception("Division by zero during model evaluation")
        }
        RatLit(v1 / v2)
      }
      case Abs(kid) => {
        val v1 = evalRat(kid).param
        RatLit(if (v1.n < 0) -v1 else v1)
      }
      case ToRat(kid) => RatLit(Rat(evalInt(kid).param, BigInt(1)))
      case _ => throw new UnexpectedOperatorException(RatType, e)
    }
  }

  // checking if free inputs have values assigned to them
  for (Pair(id, _) <- freeInputs) {
    // Free inputs must be supplied by the caller; the evaluator never derives them.
    if (values.get(id) == None) {
      throw new Exception("[evaluator] value is missing for free input identifier " + id.toString)
    }
  }

  // extending the context by the values of variables defined by bindings
  for (Pair(id, Pair(t, e)) <- bindings) {
    // Bindings are evaluated in the insertion order of the LinkedHashMap. A binding can therefore
    // refer only to free inputs and to bindings inserted before it. A type other than these three
    // raises a MatchError.
    val value = t match {
      case BoolType => evalBool(e)
      case IntType => evalInt(e)
      case RatType => evalRat(e)
    }
    // From here on the identifier resolves through the values lookup, so later bindings and the
    // formula can use it.
    values(id) =
      Pair(t, value)
  }
  // evaluate the root value
  values(formula) = Pair(BoolType, evalBool(formula))
}
