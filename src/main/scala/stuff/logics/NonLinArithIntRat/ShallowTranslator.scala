/*
 * Translates an expression tree from the Stream language into the cLog language, pinning every
 * identifier to one time instant and gathering the identifiers it meets. trExpr dispatches on the
 * node kind: literals go to trLitLike, identifiers to trIdentLike, and operators to trOpLike.
 * trOpLike calls back into trExpr for each operand, and into trExprList for operators that take a
 * list. Every call takes the identifier list built so far and returns it extended, so one list
 * runs through the whole tree in left-to-right order. trTypeExpr maps types on their own and uses
 * no instant.
 */
package stuff.logics.NonLinArithIntRat

import stuff.logics.NonLinArithIntRat.Stream._

object ShallowTranslator {

  /**
   * Returns the translated expression together with the list of identifiers. Each identifier met
   * is prepended, so the most recent comes first and repeats are kept. Literals leave the list
   * unchanged.
   */
  def trExpr(e: Expr, instant: Int, idents: List[IdentLike]): (cLog.Expr, List[IdentLike]) = e match {
    case l: LitLike => (trLitLike(l), idents)
    // This case must stay above the general IdentLike case. trIdentLike handles only Ident and
    // FreshIdent, so Init sent there would raise a MatchError.
    case Init => (cLog.UnrolledIdent(cLog.Init, instant), Init::idents)
    case i: IdentLike => (trIdentLike(i, instant), i::idents)
    case o: OpLike => trOpLike(o, instant, idents)
  }

  /**
   * Translates the elements from left to right, passing each call's identifier list into the next.
   * An empty input returns an empty list and the identifiers unchanged.
   */
  def trExprList(l: List[Expr], instant: Int, idents: List[IdentLike]): (List[cLog.Expr], List[IdentLike]) = {
    var newL = List[cLog.Expr]()

    var newIdents = idents

    l foreach {e =>
      val (newE, newIdentsTmp) = trExpr(e, instant, newIdents)

      // Prepending makes each step constant time but builds the list backwards. The reverse
      // afterwards restores the input order, which the n-ary operators depend on.
      newL = newE::newL
      newIdents = newIdentsTmp
    }

    (newL.reverse, newIdents)
  }

  /**
   * Literals map one to one and carry no instant, so they do not depend on time.
   */
  def trLitLike(e: LitLike): cLog.LitLike = e match {
    case BoolLit(v) => cLog.BoolLit(v)
    case IntLit(v) => cLog.IntLit(v)
    case RatLit(v) => cLog.RatLit(v)
  }

  // Fresh identifiers become plain identifiers prefixed with "fresh_"
  def trIdentLike(e: IdentLike, instant: Int): cLog.IdentLike = {val x: cLog.Ident = e match {
    case Ident(name) => cLog.Ident(name)
    // A fresh identifier is renamed into the plain identifier namespace before being unrolled, so
    // at instant 3 it becomes UnrolledIdent(Ident("fresh_" + name), 3).
    case FreshIdent(name) => cLog.Ident(Symbol("fresh_" + name.toString()))
  }; cLog.UnrolledIdent(x, instant)}

  /**
   * Types map one to one and are the same at every instant.
   */
  def trTypeExpr(t: TypeExpr): cLog.TypeExpr = t match {
    case BoolType => cLog.BoolType
    case IntType => cLog.IntType
    case RatType => cLog.RatType
  }

  /**
   * Each case rebuilds the matching cLog operator and translates every operand at the same
   * instant. Binary cases translate k1 before k2, so Plus(x, y) starting from an empty list at
   * instant 2 yields Plus(x@2, y@2) with identifiers y::x::Nil.
   */
  def trOpLike(e: OpLike, instant: Int, idents: List[IdentLike]): (cLog.OpLike, List[IdentLike]) = e match {
    case Not(k) => {val (newK, newIdents) = trExpr(k, instant, idents)
      (cLog.Not(newK), newIdents)
    }
    case Impl(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Impl(newK1, newK2), idents2)
    }
    case ImplN(l) => {val (newL, newIdents) = trExprList(l, instant, idents)
      (cLog.ImplN(newL), newIdents)
    }
    case Eq(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Eq(newK1, newK2), idents2)
    }
    case EqN(l) => {val (newL, newIdents) = trExprList(l, instant, idents)
      (cLog.EqN(newL), newIdents)
    }
    case And(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.And(newK1, newK2), idents2)
    }
    case AndN(l) => {val (newL, newIdents) = trExprList(l, instant, idents)
      (cLog.AndN(newL), newIdents)
    }
    case Or(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Or(newK1, newK2), idents2)
    }
    case OrN(l) => {val (newL, newIdents) = trExprList(l, instant, idents)
      (cLog.OrN(newL), newIdents)
    }
    case Xor(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Xor(newK1, newK2), idents2)
    }
    // The condition is translated first, then the then branch, then the else branch. This order
    // fixes where their identifiers appear in the returned list.
    case Ite(k1, k2, k3) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      val (newK3, idents3) = trExpr(k3, instant, idents2)
      (cLog.Ite(newK1, newK2, newK3), idents3)
    }
    case IsInt(k) => {val (newK, idents2) = trExpr(k, instant, idents)
      (cLog.IsInt(newK), idents2)
    }
    case ToInt(k) => {val (newK, idents2) = trExpr(k, instant, idents)
      (cLog.ToInt(newK), idents2)
    }
    case ToRat(k) => {val (newK, idents2) = trExpr(k, instant, idents)
      (cLog.ToRat(newK), idents2)
    }
    case Lt(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Lt(newK1, newK2), idents2)
    }
    case Le(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Le(newK1, newK2), idents2)
    }
    case Gt(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Gt(newK1, newK2), idents2)
    }
    case Ge(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Ge(newK1, newK2), idents2)
    }
    case Uminus(k) => {val (newK, idents2) = trExpr(k, instant, idents)
      (cLog.Uminus(newK), idents2)
    }
    case Minus(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Minus(newK1, newK2), idents2)
    }
    case Plus (k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Plus(newK1, newK2), idents2)
    }
    case Mult (k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Mult(newK1, newK2), idents2)
    }
    case Div(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Div(newK1, newK2), idents2)
    }
    case Mod(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.Mod(newK1, newK2), idents2)
    }
    case Abs(k) => {val (newK, idents2) = trExpr(k, instant, idents)
      (cLog.Abs(newK), idents2)
    }
    case SlashDiv(k1, k2) => {val (newK1, idents1) = trExpr(k1, instant, idents)
      val (newK2, idents2) = trExpr(k2, instant, idents1)
      (cLog.SlashDiv(newK1, newK2), idents2)
    }
    // PopCount takes an operand list like the other n-ary operators, so its identifiers are
    // gathered in list order by trExprList.
    case PopCount(l) => {val (newL, newIdents) = trExprList(l, instant, idents)
      (cLog.PopCount(newL), newIdents)
    }
  }
}
