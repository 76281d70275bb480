/*
 * Combines the NonLinArithRatAst and CombSystemT traits into one singleton object.
 */
package stuff.logics

import stuff.system.loose._

object NonLinArithRatComb extends NonLinArithRatAst with CombSystemT
