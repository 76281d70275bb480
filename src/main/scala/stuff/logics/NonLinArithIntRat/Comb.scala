/*
 * Builds one SMT-LIB2 expression parser by mixing the node traits into a single object and joining
 * their parsers with |. Literals, types, operators and identifiers each get a grouped parser, and
 * exprParserSmt2 combines the literal, operator and identifier groups.
 */
package stuff.logics.NonLinArithIntRat

// ___________________________________________________________________________________________________________________
// COMBINED

object Comb
extends
  Ast with
  UnrolledIdentNode with
  UnrolledIdentNodeSmt2 with
  LetNode with LetNodeSmt2 with
  LetNNode with LetNNodeSmt2 with
  FormulaNode
{
  /**
   * The unrolled identifier parser is listed ahead of the plain one; keep that order when editing.
   */
  def identLikeParserSmt2 = {
    unrolledIdentParserSmt2 | identParserSmt2
  }

  def litLikeParserSmt2 = {
    ratLitParserSmt2 | boolLitParserSmt2 | intLitParserSmt2
  }

  /**
   * Covers Boolean, integer and rational type names.
   */
  def typeExprParserSmt2 = {
    boolTypeParserSmt2 | intTypeParserSmt2 | ratTypeParserSmt2
  }

  /**
   * A parser from a newly mixed-in trait is reachable only once it is added to this chain.
   */
  def opLikeParserSmt2 = (
    notParserSmt2 |

    implParserSmt2 |
    implNParserSmt2 |

    eqParserSmt2 |

    andParserSmt2 |
    andNParserSmt2 |

    orParserSmt2 |
    orNParserSmt2 |

    xorParserSmt2 |

    iteParserSmt2 |

    isIntParserSmt2 |
    toIntParserSmt2 |
    toRatParserSmt2 |

    ltParserSmt2 |
    leParserSmt2 |

    gtParserSmt2 |
    geParserSmt2 |

    uminusParserSmt2 |
    minusParserSmt2 |

    plusParserSmt2 |
    multParserSmt2 |

    divParserSmt2 |
    modParserSmt2 |
    absParserSmt2 |
    slashDivParserSmt2 |

    popCountParserSmt2 |

    letParserSmt2 |
    letNParserSmt2
  )

  /**
   * Literals come first and identifiers last.
   */
  def exprParserSmt2 = {
    litLikeParserSmt2 | opLikeParserSmt2 | identLikeParserSmt2
  }
}
