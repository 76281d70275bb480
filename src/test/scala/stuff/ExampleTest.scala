/*
 * Captures what Example.main prints and checks the formula on the first line, a line giving x@0
 * the value (- 3), and the value and cause on the last two lines.
 */
package stuff

import java.io.ByteArrayOutputStream

import org.junit.Assert._
import org.junit.Test

class ExampleTest {
  @Test def printsFormulaValueAndCause(): Unit = {
    val out = new ByteArrayOutputStream
    Console.withOut(out)(Example.main(Array()))
    val lines = out.toString.split("\n").toList
    assertEquals("formula: (let ((c@0 (ite init@0 0 c@-1))) (let ((c@1 (+ c@0 x@0))) (>= c@1 0)))", lines.head)
    assertTrue(lines.mkString("\n"), lines.contains("  x@0 = (- 3)"))
    assertEquals(List("value: false", "cause: (< (+ 0 x@0) 0) and init@0 and true"), lines.takeRight(2))
  }
}
