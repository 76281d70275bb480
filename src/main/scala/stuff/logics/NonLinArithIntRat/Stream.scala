/*
 * Builds an SMT-LIB2 front end for a logic that mixes integer and rational arithmetic with
 * booleans, by defining the identifier, literal, type, operator and expression parsers as ordered
 * alternatives of inherited SMT-LIB2 parsers.
 */
package stuff.logics.NonLinArithIntRat

import stuff.ai.AiT
import stuff.system.loose.StreamSystemT
import stuff.smt2.loose.{StreamSystemSmt2, StreamSystemSmt2AI}

object Stream extends Ast with StreamSystemT with StreamSystemSmt2 with StreamSystemSmt2AI with AiT {
    def identLikeParserSmt2 : Parser[Ident]  = identParserSmt2
    /**
     * With |, the first alternative that succeeds wins, so the rational literal parser gets the
     * first try before the boolean and integer ones.
     */
    def litLikeParserSmt2 : Parser[LitLike] =  ratLitParserSmt2 | boolLitParserSmt2 | intLitParserSmt2
    def typeExprParserSmt2 : Parser[ScalarType] = boolTypeParserSmt2 | ratTypeParserSmt2 | intTypeParserSmt2
    def opLikeParserSmt2 = {
        notParserSmt2 | implParserSmt2 | implNParserSmt2 | eqParserSmt2 | andParserSmt2 | andNParserSmt2 |
            orParserSmt2 | orNParserSmt2 | xorParserSmt2 | iteParserSmt2 | isIntParserSmt2 | toIntParserSmt2 |
            toRatParserSmt2 | ltParserSmt2 | leParserSmt2 | gtParserSmt2 | geParserSmt2 | uminusParserSmt2 |
            minusParserSmt2 | plusParserSmt2 | multParserSmt2 | divParserSmt2 | modParserSmt2 | absParserSmt2 |
            slashDivParserSmt2 | popCountParserSmt2
    }
    /**
     * Literals are tried before operators and identifiers, so input that a literal parser accepts
     * is never read as an identifier.
     */
    def exprParserSmt2 : Parser[Expr] = litLikeParserSmt2 | opLikeParserSmt2 | identLikeParserSmt2
}
