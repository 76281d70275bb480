/*
 * Mixes the NonLinArithRatAst syntax with the StreamSystemT and StreamSystemSmt2AI traits into one
 * singleton object.
 */
package stuff.logics

import stuff.system.loose.StreamSystemT

import stuff.smt2.loose.StreamSystemSmt2AI

object NonLinArithRatStream
    extends NonLinArithRatAst with StreamSystemT with StreamSystemSmt2AI
