package stuff.logics.NonLinArithIntRat

import scala.annotation.tailrec
import scala.collection.mutable.{HashSet, LinkedHashMap, OpenHashMap}

/**
 * Unrolls streams into combinational expressions at given instants, recording the free inputs and
 * the bindings it creates along the way.
 */
class Unroller(val streamSystem: sLog.StreamSystem) {

  import ShallowTranslator._

  import Comb._

  /////
  // Gather the necessary equations and variables
  /////

  //Things we still need to do
  abstract class Todo
  case class FollowDef(id : sLog.IdentLike, instant : Int) extends Todo
  case class Bind(id : sLog.IdentLike, instant : Int, b : Binding, t : Comb.TypeExpr) extends Todo

  // Set of already processed or in progress `(id, instant)`s.
  private[this] val cache = new HashSet[(sLog.IdentLike, Int)]
  // Back-translation table for identifiers.
  private[this] val iCache = new OpenHashMap[Comb.IdentLike, (sLog.IdentLike, Int)]
  // Free inputs, including unrolled streams, together with their types.
  private[this] var freeInputs = List[(IdentLike, TypeExpr)]()
  def getFreeInputs : List[(IdentLike, TypeExpr)] = freeInputs
  // Bound variables (i.e. not free inputs)
  private[this] var bindings = List[(Binding, TypeExpr)]()
  /**
   * `bindings` is built by prepending, so the reverse lists dependencies before the bindings that
   * use them.
   */
  def getBindings : List[(Binding, TypeExpr)] = bindings.reverse

  /** Returns the evaluator containing global bindings up to now. */
  def eval(e : Expr, m : List[(IdentLike, Expr)]) : Evaluator = {
    val iMap = {
      val iMap = new OpenHashMap[IdentLike, TypeExpr]
      iMap ++= freeInputs
      iMap
    }
    val bMap = {
      val map = new LinkedHashMap[IdentLike, (TypeExpr, Expr)]
      // Iterating in dependency order keeps earlier bindings first in the insertion-ordered map.
      for ((b, t) <- bindings.reverse) {
        map += (b.ident -> (t, b.kid2))
      }
      map
    }
    val vMap = {
      val map = new OpenHashMap[Expr, (TypeExpr, LitLike)]
      for ((id, v) <- m) {
        // Throws if a model entry names an identifier that is not a free input.
        val t = iMap(id)
        map += (id -> (t, v match {
          // A negative value arriving as `Uminus` of a literal is folded into a single literal,
          // for example `Uminus(IntLit(3))` becomes `IntLit(-3)`.
          case Uminus(n) => n match {
            case RatLit(n) => RatLit(- n)
            case IntLit(n) => IntLit(- n)
          }
          case v : LitLike => v
        }))
      }
      map
    }
    new Evaluator(iMap, bMap, vMap, e)
  }

  /** Appends global bindings to an expression. */
  def bind(e : Expr) : Expr = {
    // Because `bindings` is newest first, the oldest binding ends up as the outermost `Let`.
    bindings.foldLeft(e) { (res, x) => Let(x._1, res) }
  }
  /** Returns `e` with the free inputs and the bindings gathered up to now. */
  def getFormula(e : Expr) : Formula = Formula(getFreeInputs, getBindings, e)
  
/////
// Unrolling
/////

  /** Unrolls the streams in `e` starting at instant `instant`. */
  def apply(e: sLog.Expr, instant: Int) : Comb.Expr = {

    // Step 1: shallow copy of the expression.
    val (newE, idents) = trExpr(e, instant, Nil)
    // Reverse the list of identifiers found and map them to `FollowDef`s.
    trIdents( idents.reverseMap(id => FollowDef(id, instant)) )

    newE
  }

  /**
   * The work list keeps this recursion in tail position, so long dependency chains across many
   * instants do not grow the stack.
   */
  @tailrec
  private[this] def trIdents(todos : List[Todo]) : Unit = todos match {
    case FollowDef(id, instant) :: tail if cache contains (id, instant) =>
      // Already done, just ignoring.
      trIdents(tail)

    // Each dependency's FollowDef is queued ahead of its own Bind, so dependencies reach
    // `bindings` before the bindings that use them.
    case FollowDef(id, instant) :: tail =>
      // Cache contains the translation only if it's at the current instant. If it's at a different
      // instant then the current translation is useless.
      val decl = streamSystem getDeclaration id get
      val newId = trIdentLike(id, instant)
      val newIdType = trTypeExpr(decl.t)
      decl match {

        case sLog.Loc(_, _, _) => {
          // Well, we have to follow the definition then.
          streamSystem.getDefinition(id).get match {

            case sLog.CStreamDef(id, e) => {
              // Shallow copy of the rhs.
              val (newE, idents) = trExpr(e, instant, Nil)
              // Creating the binding...
              val binding = Binding(newId, newE)
              // ...and going on tail identifiers.
              trIdents(
                idents.map( id => FollowDef(id, instant) )
                ::: Bind(id, instant, binding, newIdType)
                :: tail
              )
            }

            case sLog.UStreamDef(id, eNext) => {
              // A `next` right-hand side describes the step from the previous instant, so its
              // identifiers are followed at `instant - 1`.
              if (instant > 0) {
                // Shallow copy of the rhs. Note the `instant - 1`.
                val (newENext, idents) = trExpr(eNext, instant -1, Nil)
                // Creating the binding...
                val binding = Binding(newId, newENext)
                // ...and going on tail identifiers.
                trIdents(
                  idents.map( id => FollowDef(id, instant - 1) )
                  ::: Bind(id, instant, binding, newIdType)
                  :: tail
                )
              } else {
                // Instant is 0 and it's an unconstrained stream. We're done following, but we have to
                // record that this is a new input if it is.

                // Adding to the free inputs if not present.
                val entry = (id, instant)
                // The (id, instant) pair is cached here because no Bind will ever be processed for
                // a free input.
                if ( ! (cache contains entry) ) {
                  cache add entry
                  iCache(newId) = entry
                  freeInputs = (newId, newIdType) :: freeInputs
                }
                trIdents(tail)
              }
            }

            case sLog.IStreamDef(id, eInit, eNext) => {
              if (instant > 0) {
                // Shallow copy of the rhs. Note the `instant - 1`.
                val (newENext, idents) = trExpr(eNext, instant -1, Nil)
                // Creating the binding...
                val binding = Binding(newId, newENext)
                // ...and going on tail identifiers.
                trIdents(
                  idents.map( id => FollowDef(id, instant - 1) )
                  ::: Bind(id, instant, binding, newIdType)
                  :: tail
                )
              } else if (id == sLog.Init) {
                // Instant is 0 and it's init. No more to do but record it as a free input if it hasn't
                // been yet.
                val entry = (id, instant)
                if ( ! (cache contains entry) ) {
                  cache add entry
                  iCache(newId) = entry
                  freeInputs = (newId, newIdType) :: freeInputs
                }
                trIdents(tail)
              } else {
                // Instant is 0, it's an initialized stream. Binding to the initial value.

                // Translating the rhs  and `init`.
                val (init0, idents) = trExpr(sLog.Init, 0, Nil)
                // Passing `idents` accumulates the identifiers of `init` together with those of
                // `eInit`, so both get followed.
                val (newEInit, idents1) = trExpr(eInit, instant, idents)

                // Record `id^{-1}` as a free input if it hasn't been yet and build it.
                // let id = if init then eInit else id^{-1} in ...
                val freeId = trIdentLike(id, -1);
                {
                  // Instant -1 stands for the unknown value before the first instant. It is shared
                  // by every lookup of this stream at instant 0.
                  val entry = (id, -1)
                  if ( ! (cache contains entry) ) {
                    cache add entry
                    iCache(freeId) = entry
                    freeInputs = (freeId, newIdType) :: freeInputs
                  }
                }

                // Creating the binding...
                val binding = Binding(newId, Ite(init0, newEInit, freeId))
                // ...and going on idents.
                trIdents(
                  idents1.map( id => FollowDef(id, instant) )
                  ::: Bind(id, instant, binding, newIdType)
                  :: tail
                )
              }
            }
          }
        }

        case sLog.In(_, _) => {
          // Record as a free input if it hasn't been yet.
          val entry = (id, instant)
          if ( ! (cache contains entry) ) {
            cache add entry
            iCache(newId) = entry
            freeInputs = (newId, newIdType) :: freeInputs
          }
          trIdents(tail)
        }
      }

    // Caching happens only once the binding is recorded. Until then a later FollowDef for the same
    // pair is not skipped.
    case Bind(id, instant, b, t) :: tail => {
      cache add (id, instant)
      iCache(b.ident) = (id, instant)
      bindings = (b, t) :: bindings
      trIdents(tail)
    }

    case Nil => ()
  }

/////
// Back-translation
/////

  def backTrLitLike(l : LitLike) : sLog.LitLike = l match {
    case BoolLit(b) => sLog.BoolLit(b)
    case IntLit(n) => sLog.IntLit(n)
    case RatLit(r) => sLog.RatLit(r)
  }

  def backTrIdentLike(id : IdentLike) : sLog.IdentLike = {
    // Throws for identifiers this unroller never produced. Only free inputs and bound identifiers
    // are registered in `iCache`.
    iCache(id)._1
  }
}
