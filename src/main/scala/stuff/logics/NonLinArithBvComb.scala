package stuff.logics

import stuff.system.loose.CombSystemT

//A small non-linear arithmetical language over bit vectors

object NonLinArithBvComb
  extends
  NonLinArithBvAst with
  // Mixed in last, so its overrides take precedence over NonLinArithBvAst's.
  CombSystemT
