/*
 * Round-trips expressions of each logic through SMT-LIB 2. The logic's SolverFactory prints the
 * tree, its parser reads the text, and the result must equal the original, with the text as
 * failure message. Some tests also pin the exact text, type parsing, literal forms and parse
 * failure.
 */
package stuff.logics

import java.io.StringWriter

import assumptio.AssumptioTrait
import org.junit.Assert._
import org.junit.Test
import stuff.utils.Rat

/** Each logic prints a formula through its SolverFactory and reads the text back to the same tree. */
class Smt2Test {
  /**
   * Collects toSmtLibExpr's output in a StringWriter and returns it as one string.
   */
  private def printed[E](factory: AssumptioTrait[E], e: E): String = {
    val w = new StringWriter
    factory.toSmtLibExpr(e, w)
    w.toString
  }

  /**
   * parse is typed String => Any so that one helper fits every logic's parser. It returns the text
   * so callers can check its form.
   */
  private def roundTrip[E](factory: AssumptioTrait[E], parse: String => Any, e: E): String = {
    val text = printed(factory, e)
    assertEquals(text, e, parse(text))
    text
  }

  @Test def propLogic(): Unit = {
    import PropLogicComb._
    // The name "b c" holds a space, so it must print quoted as |b c| to read back as one
    // identifier.
    val (a, b, c) = (Ident('a), Ident(Symbol("b c")), Ident('c))
    val e = AndN(List(Impl(a, b), ImplN(List(a, b, c)), Eq(a, BoolLit(true)), EqN(List(a, b, c)),
      OrN(List(Not(a), Or(a, b), Xor(b, c))), Ite(a, b, BoolLit(false)), And(a, c)))
    val text = roundTrip(SolverFactory, parseAll(SolverFactory.exprParser, _: String).get, e)
    // ImplN prints as one flat => over all operands.
    assertTrue(text, text.contains("(=> a |b c| c)"))
    assertEquals(BoolType, parseAll(typeExprParserSmt2, "Bool").get)
  }

  @Test def propLogicCore1(): Unit = {
    import PropLogicCore1Comb._
    // identifiers are tried before literals here, so `false` must not read as an identifier
    roundTrip(SolverFactory, parseAll(SolverFactory.exprParser, _: String).get,
      Impl(Not(Ident('a)), Eq(Ident('b), BoolLit(false))))
    assertEquals(BoolType, parseAll(typeExprParserSmt2, "Bool").get)
  }

  @Test def propLogicCore2(): Unit = {
    import PropLogicCore2Comb._
    roundTrip(SolverFactory, parseAll(SolverFactory.exprParser, _: String).get,
      And(Not(Ident('a)), Or(Ident('b), Ident('c))))
    assertEquals(BoolType, parseAll(typeExprParserSmt2, "Bool").get)
  }

  @Test def propLogicPopCount(): Unit = {
    import PropLogicPopCountComb._
    val ks = List(Ident('a), Ident('b), Ident('c))
    // Covers all five popcount comparisons and the n-ary Or, => and = in one tree.
    val e = AndN(List(PopCountEq(ks, 2), PopCountGt(ks, 0), PopCountGe(ks, 1), PopCountLt(ks, 3),
      PopCountLe(ks, 2), OrN(ks), ImplN(ks), EqN(ks), Xor(BoolLit(true), Ident('a))))
    roundTrip(SolverFactory, parseAll(SolverFactory.exprParser, _: String).get, e)
  }

  @Test def nonLinArithInt(): Unit = {
    import NonLinArithIntComb._
    val (x, y, z) = (Ident('x), Ident('y), Ident('z))
    // Puts div, mod, abs, unary minus and popcount over Bool identifiers into Int comparisons.
    val e = AndN(List(Lt(Plus(x, IntLit(3)), Mult(y, z)), Le(Minus(x, y), Div(x, IntLit(2))),
      Gt(Mod(x, y), Abs(Uminus(x))), Ge(PopCount(List(Ident('p), Ident('q), Ident('r))), IntLit(1)),
      EqN(List(x, y, z)), Not(Ite(Ident('p), BoolLit(true), BoolLit(false)))))
    roundTrip(SolverFactory, parseAll(SolverFactory.exprParser, _: String).get, e)
    assertEquals(IntType, parseAll(typeExprParserSmt2, "Int").get)
  }

  @Test def nonLinArithBv(): Unit = {
    import NonLinArithBvComb._
    val (x, y) = (Ident('x), Ident('y))
    val e = AndN(List(Bvslt(Bvadd(x, BvDecLit(BvDec(5, 8))), Bvmul(x, y)), Bvsle(Bvsub(x, y), Bvneg(y)),
      Bvsgt(Bvsdiv(x, y), Bvsrem(x, y)), Bvsge(Bvsmod(x, y), x), OrN(List(Ident('p), Ident('q), Ident('r)))))
    val text = roundTrip(SolverFactory, parseAll(SolverFactory.exprParser, _: String).get, e)
    // A BvDecLit of 5 at width 8 prints in indexed form.
    assertTrue(text, text.contains("(bvadd x (_ bv5 8))"))
    assertEquals(BvType(8), parseAll(typeExprParserSmt2, "(_ BitVec 8)").get)
  }

  @Test def nonLinArithRat(): Unit = {
    import NonLinArithRatComb._
    val (x, y) = (Ident('x), Ident('y))
    val e = AndN(List(Lt(Plus(x, RatLit(Rat(3, 4))), SlashDiv(x, y)), Ge(Mult(x, RatLit(Rat(3, 1))), Abs(Uminus(y))),
      Le(Minus(x, y), x), EqN(List(x, y, x))))
    roundTrip(SolverFactory, parseAll(SolverFactory.exprParser, _: String).get, e)
    // without the dot, a plain numeral is a rational too
    assertEquals(RatLit(Rat(3, 1)), parseAll(exprParserSmt2, "3").get)
    assertEquals(RatType, parseAll(typeExprParserSmt2, "Real").get)
  }

  @Test def nonLinArithIntRatStream(): Unit = {
    import NonLinArithIntRat.Stream._
    val (x, y) = (Ident('x), Ident('y))
    val e = AndN(List(IsInt(ToRat(x)), Eq(ToInt(SlashDiv(y, RatLit(Rat(3, 4)))), Div(x, IntLit(2))),
      Lt(Mod(x, IntLit(3)), PopCount(List(Ident('p), Ident('q), Ident('r)))), Ge(Plus(y, RatLit(Rat(5, 1))), Mult(y, y)),
      ImplN(List(Ident('p), Ident('q), Ident('r))), OrN(List(Not(Ident('p)), Xor(Ident('q), BoolLit(true)), Ident('r))),
      Le(Minus(x, Abs(Uminus(x))), Ite(Ident('p), x, IntLit(0))), Gt(x, y)))
    // Rationals print as (/ 3.0 4.0), whole ones as 5.0, and n-ary operators stay flat.
    assertEquals("(and (is_int (to_real x)) (= (to_int (/ y (/ 3.0 4.0))) (div x 2)) " +
      "(< (mod x 3) ((_ popcount) p q r)) (>= (+ y 5.0) (* y y)) (=> p q r) (or (not p) (xor q true) r) " +
      "(<= (- x (abs (- x))) (ite p x 0)) (> x y))",
      roundTrip(SolverFactory, parseAll(SolverFactory.exprParser, _: String).get, e))
    // Here the dot tells ints from reals: 3 is an IntLit, while 3.0 and 0.75 are rationals, the
    // latter reduced to 3/4.
    assertEquals(IntLit(3), parseAll(exprParserSmt2, "3").get)
    assertEquals(RatLit(Rat(3, 1)), parseAll(exprParserSmt2, "3.0").get)
    assertEquals(RatLit(Rat(3, 4)), parseAll(exprParserSmt2, "0.75").get)
    // A negative number reads as Uminus of a positive literal.
    assertEquals(Uminus(IntLit(3)), parseAll(exprParserSmt2, "(- 3)").get)
    val w = new StringWriter
    printTypeExprSmt2(RatType, w)
    assertEquals(RatType, parseAll(typeExprParserSmt2, w.toString).get)
  }

  @Test def nonLinArithIntRatComb(): Unit = {
    import NonLinArithIntRat.Comb._
    // Unrolled names print as name@instant, negative instants included.
    val (x3, xm1) = (UnrolledIdent(Ident('x), 3), UnrolledIdent(Ident('x), -1))
    val one = Let(Binding(x3, Plus(xm1, IntLit(1))), Gt(x3, IntLit(0)))
    val two = LetN(List(Binding(x3, IntLit(2)), Binding(UnrolledIdent(Ident('y), 0), RatLit(Rat(1, 2)))), Lt(xm1, x3))
    val parse = parseAll(SolverFactory.exprParser, _: String).get
    assertEquals("(let ((x@3 (+ x@-1 1))) (> x@3 0))", roundTrip(SolverFactory, parse, one))
    // LetN puts all bindings in one let, and the rational 1/2 prints as a division.
    assertEquals("(let ((x@3 2) (y@0 (/ 1.0 2.0))) (< x@-1 x@3))", roundTrip(SolverFactory, parse, two))
    // A name without @ still parses, to a plain Ident.
    assertEquals(Ident('x), parse("x"))
  }

  /** SMT-LIB numerals carry no sign, so a negative literal prints as `(- ...)` and reads back as Uminus. */
  @Test def negativeLiteralsPrintAsUminus(): Unit = {
    import NonLinArithIntRat.Comb
    assertEquals("(- 3)", printed(NonLinArithIntComb.SolverFactory, NonLinArithIntComb.IntLit(-3)))
    // Rat(-3, 4) prints as (- ...) around 3/4, so it reads back as Uminus(RatLit(3/4)), not as the
    // literal printed.
    assertEquals(NonLinArithRatComb.Uminus(NonLinArithRatComb.RatLit(Rat(3, 4))), NonLinArithRatComb.parseAll(
      NonLinArithRatComb.exprParserSmt2, printed(NonLinArithRatComb.SolverFactory, NonLinArithRatComb.RatLit(Rat(-3, 4)))).get)
    assertEquals("(- 3)", printed(Comb.SolverFactory, Comb.IntLit(-3)))
  }

  @Test def malformedTextIsNoSuccess(): Unit = {
    import PropLogicComb._
    // Covers an unclosed list, an unknown head, not and xor with extra operands, and text left
    // over after one complete expression.
    for (text <- List("(and a", "(andy a b)", "(not a b)", "(xor a b c)", "true false"))
      assertFalse(text, parseAll(SolverFactory.exprParser, text).successful)
  }
}
