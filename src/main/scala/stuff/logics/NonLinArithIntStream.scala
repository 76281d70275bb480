/*
 * Combines NonLinArithIntAst, StreamSystemT and StreamSystemSmt2AI into one singleton object.
 */
package stuff.logics

import stuff.system.loose.StreamSystemT

import stuff.smt2.loose.StreamSystemSmt2AI

/**
 * Mixin order sets Scala linearization, so later traits override earlier ones.
 */
object NonLinArithIntStream
extends NonLinArithIntAst
with    StreamSystemT
with    StreamSystemSmt2AI
