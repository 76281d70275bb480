/*
 * Combines NonLinArithBvAst with StreamSystemT and StreamSystemSmt2AI into one singleton object,
 * adding no members of its own.
 */
package stuff.logics
import stuff.smt2.loose._
import stuff.system.loose._

object NonLinArithBvStream
extends NonLinArithBvAst
with StreamSystemT
with StreamSystemSmt2AI
