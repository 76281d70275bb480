package stuff.ai

/** The abstract-interpretation side of a stream logic; NonLinArithIntRat.Stream mixes it in. */
trait AiT
