/*
 * Exposes one singleton object that mixes CombSystemT into NonLinArithIntAst.
 */
package stuff.logics
import stuff.system.loose._

object NonLinArithIntComb extends NonLinArithIntAst with CombSystemT
