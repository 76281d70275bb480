package stuff.utils

/**
 * An exact rational number n/d, always kept in lowest terms with d > 0, so that equal values are
 * `==` and hash alike.
 */
final case class Rat private (n: BigInt, d: BigInt) extends Ordered[Rat] {
  def +(that: Rat): Rat = Rat(n * that.d + that.n * d, d * that.d)
  def -(that: Rat): Rat = Rat(n * that.d - that.n * d, d * that.d)
  def *(that: Rat): Rat = Rat(n * that.n, d * that.d)
  def /(that: Rat): Rat = Rat(n * that.d, d * that.n)
  def unary_- : Rat = Rat(-n, d)
  def compare(that: Rat): Int = (n * that.d).compare(that.n * d)
  override def toString: String = if (d == 1) n.toString else n + "/" + d
}

object Rat {
  /** Reduces n/d to lowest terms with a positive denominator; a zero denominator throws. */
  def apply(n: BigInt, d: BigInt): Rat = {
    if (d == 0) throw new ArithmeticException("rational with zero denominator")
    val g = n.gcd(d) * d.signum
    new Rat(n / g, d / g)
  }
}
