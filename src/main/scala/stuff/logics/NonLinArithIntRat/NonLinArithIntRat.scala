/*
 * Gives the package short aliases, sLog and cLog, for its Stream and Comb members.
 */
package stuff.logics

package object NonLinArithIntRat {
  val sLog = NonLinArithIntRat.Stream
  val cLog = NonLinArithIntRat.Comb
}
