package stuff.system.loose

import stuff.ast.loose._

/**
 * Stream systems: streams declared as inputs or locals, the definitions of the locals, and the
 * properties asked of them. Mixed into every Stream logic.
 */
trait StreamSystemT extends LooseCore {

  abstract class Declaration {
    def id: IdentLike
    def t: TypeExpr
  }
  /** An input stream. */
  case class In(id: IdentLike, t: TypeExpr) extends Declaration
  /** A local stream; `mem` when an IStreamDef or a UStreamDef defines it. */
  case class Loc(id: IdentLike, t: TypeExpr, mem: Boolean) extends Declaration

  abstract class Definition {
    def id: IdentLike
  }
  /** `id` equals `e` at every instant. */
  case class CStreamDef(id: IdentLike, e: Expr) extends Definition
  /** `id` is `eInit` at instant 0, then `eNext` taken at the instant before. */
  case class IStreamDef(id: IdentLike, eInit: Expr, eNext: Expr) extends Definition
  /** `id` is free at instant 0, then `eNext` taken at the instant before. */
  case class UStreamDef(id: IdentLike, eNext: Expr) extends Definition

  abstract class Property {
    def e: Expr
  }
  case class Constraint(e: Expr) extends Property
  case class Out(e: Expr) extends Property
  case class ProofObjective(e: Expr) extends Property
  case class SatObjective(e: Expr) extends Property

  class StreamSystem(
    val declarations: List[Declaration],
    val definitions: List[Definition],
    val constraints: List[Constraint],
    val outputs: List[Out],
    val proofObjectives: List[ProofObjective],
    val satObjectives: List[SatObjective]
  ) {
    def getDeclaration(id: IdentLike): Option[Declaration] = declarations.find(_.id == id)
    def getDefinition(id: IdentLike): Option[Definition] = definitions.find(_.id == id)

    /**
     * Every definition stands after the definitions of the streams that it reads at the same
     * instant.
     */
    def isOrdered: Boolean = definitions.zipWithIndex.forall { case (d, i) =>
      sameInstantReads(d).forall { id => definitions.indexWhere(_.id == id) < i }
    }
  }

  type stuffSystem = StreamSystem

  /** Collects a stream system; in a logic with Init, it starts with the Init stream. */
  class StreamSystemBuilder {
    private[this] var declarations = Vector[Declaration]()
    private[this] var definitions = Vector[Definition]()
    private[this] var constraints = Vector[Constraint]()
    private[this] var outputs = Vector[Out]()
    private[this] var proofObjectives = Vector[ProofObjective]()
    private[this] var satObjectives = Vector[SatObjective]()

    def add(d: Declaration): Unit = declarations :+= d
    def add(d: Definition): Unit = definitions :+= d
    def add(ps: List[Property]): Unit = ps.foreach {
      case c: Constraint => constraints :+= c
      case o: Out => outputs :+= o
      case o: ProofObjective => proofObjectives :+= o
      case o: SatObjective => satObjectives :+= o
    }

    /**
     * Puts each definition after those of the streams it reads at the same instant, keeping the
     * given order otherwise; a cycle of such reads throws.
     */
    def topSort(): Unit = {
      var sorted = Vector[Definition]()
      var visiting = Set[IdentLike]()
      def visit(d: Definition): Unit = if (!sorted.contains(d)) {
        if (visiting(d.id)) throw new IllegalStateException("definitions form a cycle through " + d.id)
        visiting += d.id
        for (id <- sameInstantReads(d); dep <- definitions.find(_.id == id)) visit(dep)
        sorted :+= d
      }
      definitions.foreach(visit)
      definitions = sorted
    }

    def get: stuffSystem = new StreamSystem(declarations.toList, definitions.toList, constraints.toList,
      outputs.toList, proofObjectives.toList, satObjectives.toList)

    StreamSystemT.this match {
      case l: InitNode with BoolTypeNode with BoolLitNode =>
        val init = l.Init.asInstanceOf[IdentLike]
        add(Loc(init, l.BoolType.asInstanceOf[TypeExpr], mem = true))
        add(IStreamDef(init, l.BoolLit(true).asInstanceOf[Expr], l.BoolLit(false).asInstanceOf[Expr]))
      case _ =>
    }
  }

  /** The streams that a definition reads at its own instant: a CStreamDef's e, an IStreamDef's eInit. */
  private def sameInstantReads(d: Definition): List[IdentLike] = {
    def reads(x: Any): List[IdentLike] = x match {
      case id: IdentLike => List(id)
      case p: Product => p.productIterator.toList.flatMap(reads)
      case _ => Nil
    }
    d match {
      case CStreamDef(_, e) => reads(e).distinct
      case IStreamDef(_, eInit, _) => reads(eInit).distinct
      case UStreamDef(_, _) => Nil
    }
  }
}

/** Mixed into every Comb logic. */
trait CombSystemT
