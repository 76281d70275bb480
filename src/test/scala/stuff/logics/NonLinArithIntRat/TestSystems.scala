package stuff.logics.NonLinArithIntRat

import stuff.utils.Rat

/** The stream system the pipeline's tests share. */
object TestSystems {
  import Stream._

  /**
   * An Int input x, a Real input r, a counter c (0, then c + x), an alias a of c, a duplicate d of
   * c, a Real stream q = r / 2, a stream b that repeats Init; the objective a >= 0 => (d >= 0 and b)
   * and the constraint q > 1.
   */
  def counter: StreamSystem = {
    val (x, r, c, a, d, q, b) = (Ident('x), Ident('r), Ident('c), Ident('a), Ident('d), Ident('q), Ident('b))
    val builder = new StreamSystemBuilder
    builder.add(In(x, IntType))
    builder.add(In(r, RatType))
    builder.add(Loc(c, IntType, true))
    builder.add(Loc(a, IntType, false))
    builder.add(Loc(d, IntType, true))
    builder.add(Loc(q, RatType, false))
    builder.add(Loc(b, BoolType, true))
    builder.add(IStreamDef(c, IntLit(0), Plus(c, x)))
    builder.add(CStreamDef(a, c))
    builder.add(IStreamDef(d, IntLit(0), Plus(c, x)))
    builder.add(CStreamDef(q, SlashDiv(r, RatLit(Rat(2, 1)))))
    builder.add(IStreamDef(b, BoolLit(true), BoolLit(false)))
    builder.add(List(ProofObjective(Impl(Ge(a, IntLit(0)), And(Ge(d, IntLit(0)), b))),
      Constraint(Gt(q, RatLit(Rat(1, 1))))))
    builder.topSort()
    builder.get
  }

  def normalized: StreamSystem = new Normalizer(counter).get
}
