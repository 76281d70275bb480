/*
 * Simplifies an ordered stream system by merging definitions whose rewritten bodies coincide and
 * by replacing aliases with what they alias, then rebuilds the system in a new builder. The
 * constructor does all the work. rwDefs rewrites the definitions and fills the subsume map.
 * Declarations, constraints, outputs and objectives are then copied, rewritten by rwExpr under the
 * final map. Finally the builder is topologically sorted, and get returns its result.
 */
package stuff.logics.NonLinArithIntRat

import stuff.utils.Rat

import scala.collection.mutable

class Normalizer(s:Stream.StreamSystem, mergeUMemStreams:Boolean=false) {
  val ns = new Stream.StreamSystemBuilder
  import Stream._

  /**
   * Maps each removed stream id to the literal or identifier that replaces it; entries may chain,
   * and rwIdentLike follows the chain to its end.
   */
  val subsume = new mutable.HashMap[Expr,Expr]()

  require (s.isOrdered)

  /**
   * Each pass walks the definitions once and collects the kept ones in reverse. Any merge or alias
   * sets continue, so when the pass ends another pass runs over the survivors with fresh maps.
   * This is needed because earlier definitions were rewritten before later subsumptions existed.
   * Passes stop once a pass subsumes nothing.
   */
  def rwDefs(
    definitions:List[Definition],
    newDefinitions:List[Definition]=Nil,
    cDefMap:mutable.HashMap[Expr,IdentLike]=new mutable.HashMap(),
    iDefMap:mutable.HashMap[(Expr,Expr),IdentLike]=new mutable.HashMap(),
    uDefMap:mutable.HashMap[Expr,IdentLike]=new mutable.HashMap(),
    continue:Boolean=false
  ): List[Definition] = definitions match {
    case Nil ⇒
      if (continue) rwDefs(newDefinitions.reverse) else newDefinitions.reverse
    case ::(head, tail) ⇒ head match {

      case CStreamDef(id,e) ⇒ e match {
        case llike: Stream.LitLike ⇒
          // The literal definition is dropped and every use of the id becomes the literal itself.
          subsume += ((id, llike))
          rwDefs(tail,newDefinitions,cDefMap,iDefMap,uDefMap,continue=true)

        case ilike: Stream.IdentLike ⇒
          // we can always subsume constant streams if they directly alias another stream
          subsume += ((id,ilike))
          rwDefs(tail,newDefinitions,cDefMap,iDefMap,uDefMap,continue=true)

        case _ ⇒
          val rwE = rwExpr(e)

          // Keyed by the rewritten body, so with c1 = x+1 already kept, a later c2 = x+1 becomes
          // an alias of c1 and is not emitted.
          cDefMap.get(rwE) match {
            case Some(existingId) ⇒
              subsume += ((id,existingId))
              rwDefs(tail,newDefinitions,cDefMap,iDefMap,uDefMap,continue=true)
            case None ⇒
              cDefMap += ((rwE,id))
              rwDefs(
                tail,
                CStreamDef(id,rwE) :: newDefinitions,
                cDefMap,iDefMap,uDefMap,continue
              )
          }
      }
      case IStreamDef(id,eInit,eNext) ⇒
        // Init's pair is recorded unrewritten, and its definition is not added to the output.
        if (Init() == id) {
          // this is init, we cannot subsume it!
          iDefMap += (((eInit,eNext), Init()))
          rwDefs(
            tail,newDefinitions,
            cDefMap,iDefMap,uDefMap,continue
          )

        } else {
          val rwInit = rwExpr(eInit)
          val rwNext = rwExpr(eNext)

          // Two such streams merge only when both their initial and next expressions match after
          // rewriting.
          iDefMap.get((rwInit,rwNext)) match {
            case Some(eqId) ⇒
              subsume += ((id, eqId))
              rwDefs(
                tail, newDefinitions, cDefMap,
                iDefMap, uDefMap, continue=true)
            case None ⇒
              iDefMap += (((rwInit,rwNext), id))
              rwDefs(
                tail,
                IStreamDef(id,rwInit,rwNext) :: newDefinitions,
                cDefMap,iDefMap,uDefMap,continue
              )
          }
        }


      case UStreamDef(id, eNext) ⇒
        val rwNext = rwExpr(eNext)
        // Streams of this kind merge only when mergeUMemStreams is set; otherwise each one is kept
        // with its rewritten next expression.
        if (mergeUMemStreams) uDefMap.get(rwNext) match {

          case Some(existingId) ⇒
            subsume += ((id,existingId))
            rwDefs(
              tail, newDefinitions, cDefMap, iDefMap,
              uDefMap, continue=true)

          case None ⇒
            uDefMap += ((rwNext,id))
            rwDefs(
              tail,
              UStreamDef(id,rwNext) :: newDefinitions,
              cDefMap, iDefMap, uDefMap, continue
            )
        } else rwDefs(
          tail,
          UStreamDef(id,rwNext) :: newDefinitions,
          cDefMap, iDefMap, uDefMap, continue
        )
    }

  }

  /**
   * Resolves ids transitively: with a ↦ b and b ↦ 3 in subsume, a yields 3; ids without an entry
   * come back unchanged.
   */
  def rwIdentLike(id:Expr):Expr = subsume.get(id) match {

    case Some(newExpr) ⇒ rwIdentLike(newExpr)
    case None ⇒ id
  }

  def rwExpr(e:Expr):Expr = e match {
    case BoolLit(_) ⇒ e
    case IntLit(_) ⇒ e
    case RatLit(_) ⇒ e
    case i:IdentLike ⇒
      rwIdentLike(i)

    case Not(k) ⇒
      Not(rwExpr(k))

    // a => b is rewritten to !a || b
    case Impl(a,b) ⇒
      Or(Not(rwExpr(a)),rwExpr(b))

    case ImplN(ks) ⇒
      ImplN(ks.map{rwExpr})

    case Eq(a,b) ⇒
      Eq(rwExpr(a),rwExpr(b))

    case EqN(ks) ⇒
      EqN(ks.map{rwExpr})

    case And(a,b) ⇒
      And(rwExpr(a), rwExpr(b))

    case AndN(ks) ⇒
      AndN(ks.map{rwExpr})

    case Or(a,b) ⇒
      Or(rwExpr(a),rwExpr(b))

    case OrN(ks) ⇒
      OrN(ks.map{rwExpr})

    case Xor(a,b) ⇒
      Xor(rwExpr(a),rwExpr(b))

    case Ite(a,b,c) ⇒
      Ite(rwExpr(a),rwExpr(b),rwExpr(c))

    case IsInt(a) ⇒
      IsInt(rwExpr(a))

    case ToInt(a) ⇒
      ToInt(rwExpr(a))

    case ToRat(a) ⇒
      ToRat(rwExpr(a))

    case Lt(a,b) ⇒
      Lt(rwExpr(a),rwExpr(b))

    case Le(a,b) ⇒
      Le(rwExpr(a),rwExpr(b))
    case Gt(a,b) ⇒
      Gt(rwExpr(a),rwExpr(b))
    case Ge(a,b) ⇒
      Ge(rwExpr(a),rwExpr(b))

    case Uminus(a) ⇒
      Uminus(rwExpr(a))

    case Minus(a,b) ⇒
      Minus(rwExpr(a),rwExpr(b))

    case Plus(a,b) ⇒
      Plus(rwExpr(a),rwExpr(b))

    case Mult(a,b) ⇒
      Mult(rwExpr(a),rwExpr(b))

    case Div(a,b) ⇒
      Div(rwExpr(a),rwExpr(b))

    case Mod(a,b) ⇒
      Mod(rwExpr(a),rwExpr(b))

    case Abs(a) ⇒
      Abs(rwExpr(a))

    // division by a rational literal becomes multiplication by its reciprocal
    case SlashDiv(expr, RatLit(r)) ⇒
      // Rat(r.d, r.n) swaps numerator and denominator, so x divided by 2/3 becomes 3/2 times x.
      Mult(RatLit(Rat(r.d,r.n)), rwExpr(expr))

    case SlashDiv(a,b) ⇒
      SlashDiv(rwExpr(a),rwExpr(b))
    case PopCount(ks) ⇒
      PopCount(ks.map{rwExpr})
  }

  // This must run before the steps below, since they read the subsume map it fills.
  rwDefs(s.definitions).foreach{ d ⇒
    ns.add(d)
  }

  // Declarations of subsumed streams and of Init are left out, matching their dropped definitions.
  s.declarations.withFilter{d ⇒ !(subsume contains d.id) && d.id != Init()}.foreach{ d ⇒
    ns.add(d)
  }

  ns.add(
    s.constraints.map{ c⇒
      Constraint(rwExpr(c.e))
    }
  )
  ns.add(
    s.outputs.map{ o⇒
      Out(rwExpr(o.e))
    }
  )
  ns.add(
    s.proofObjectives.map{ o⇒
      ProofObjective(rwExpr(o.e))
    }
  )
  ns.add(
    s.satObjectives.map{ o⇒
      SatObjective(rwExpr(o.e))
    }
  )

  // Sorting is needed because rewriting can make a definition refer to one emitted after it.
  ns.topSort()

  def get:Stream.stuffSystem = ns.get
}
