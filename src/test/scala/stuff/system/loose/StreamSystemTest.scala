/*
 * Checks StreamSystemBuilder. topSort orders definitions so that each follows what it reads at the
 * same instant, and the built system answers declaration and definition lookups, including the
 * Init it adds. A definition cycle throws. A logic without Init yields only what was added.
 */
package stuff.system.loose

import org.junit.Assert._
import org.junit.Test
import stuff.logics.NonLinArithIntRat.Stream
import stuff.logics.PropLogicCore2Stream

class StreamSystemTest {
  @Test def topSortOrdersDefinitionsAfterWhatTheyRead(): Unit = {
    import Stream._
    val (x, a, b, c) = (Ident('x), Ident('a), Ident('b), Ident('c))
    val builder = new StreamSystemBuilder
    builder.add(In(x, IntType))
    builder.add(Loc(b, IntType, false))
    builder.add(CStreamDef(b, Plus(a, c)))
    builder.add(CStreamDef(a, x))
    // c reads itself only at the instant before, which sets no order
    builder.add(IStreamDef(c, IntLit(0), Plus(c, b)))
    // Definitions stay in the order added until topSort runs.
    assertFalse(builder.get.isOrdered)
    builder.topSort()
    val s = builder.get
    assertTrue(s.isOrdered)
    // b = a + c must follow a and c, while c's step reads b without putting c after b. Init leads.
    assertEquals(List(Init, a, c, b), s.definitions.map(_.id))
    assertEquals(Some(Loc(Init, BoolType, true)), s.getDeclaration(Init))
    assertEquals(Some(IStreamDef(Init, BoolLit(true), BoolLit(false))), s.getDefinition(Init))
    assertEquals(Some(In(x, IntType)), s.getDeclaration(x))
    // x is an input, so it has a declaration but no definition.
    assertEquals(None, s.getDefinition(x))
  }

  @Test(expected = classOf[IllegalStateException])
  def aDefinitionCycleThrows(): Unit = {
    import Stream._
    val builder = new StreamSystemBuilder
    builder.add(CStreamDef(Ident('a), Not(Ident('b))))
    // a reads b, and b's initial value reads a at the same instant, which topSort rejects.
    builder.add(IStreamDef(Ident('b), Ident('a), BoolLit(true)))
    builder.topSort()
  }

  @Test def aLogicWithoutInitStartsEmpty(): Unit = {
    import PropLogicCore2Stream._
    val builder = new StreamSystemBuilder
    builder.add(In(Ident('p), BoolType))
    // The list form of add sorts each item into objectives or constraints.
    builder.add(List(ProofObjective(Ident('p)), Constraint(Not(Ident('p)))))
    val s = builder.get
    // No Init declaration or definition is added for this logic.
    assertEquals(List(In(Ident('p), BoolType)), s.declarations)
    assertEquals(Nil, s.definitions)
    assertEquals(List(ProofObjective(Ident('p))), s.proofObjectives)
    assertEquals(List(Constraint(Not(Ident('p)))), s.constraints)
  }
}
