/*
 * Tests the VM library through small helpers: roundTrip serializes one value and parses it back,
 * while math, call and find register a library into a fresh FunctionContext, fetch a function from
 * its bundle in the registry, and run it over an ActionContext whose results array holds what it
 * returns. Each test builds its own context.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/**
 * The library side of the VM: stored values (DataWriter/ObjectReader), the `$` Map, the math
 * table and string.find.
 */
public class VmLibTest {

  /**
   * Writes one value into memory and reads it back from the same bytes, so a value the writer
   * cannot encode shows up here as an IOException.
   */
  private static Object roundTrip(Object value) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new DataWriter(new DataOutputStream(bytes)).writeItem(value);
    return new ObjectReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))).readItem();
  }

  @Test
  public void storedValuesComeBackAsWritten() throws IOException {
    assertNull(roundTrip(null));
    assertEquals(Boolean.FALSE, roundTrip(Boolean.FALSE));
    assertEquals(new Integer(-42), roundTrip(new Integer(-42)));
    assertEquals("h\u00e9llo", roundTrip("h\u00e9llo"));

    HashRegistry table = new HashRegistry();
    table.put("name", "x");
    table.put(new Integer(7), Boolean.TRUE);
    VectorTable list = new VectorTable();
    // Only slots 1 and 3 are set; the size of 3 and the null at slot 2 below show that the hole
    // survives the round trip.
    list.setAt(1, new Integer(1));
    list.setAt(3, table);

    VectorTable back = (VectorTable) roundTrip(list);
    assertEquals(3, back.size());
    assertEquals(new Integer(1), back.getAt(1));
    assertNull(back.getAt(2));
    HashRegistry backTable = (HashRegistry) back.getAt(3);
    assertEquals("x", backTable.getProperty("name"));
    assertEquals(Boolean.TRUE, backTable.getProperty(new Integer(7)));
    assertEquals(2, backTable.size());
  }

  @Test
  public void otherValuesAreNotStored() {
    // A plain Object has no stored form, so writing it must throw IOException.
    try {
      roundTrip(new Object());
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void mapKeepsPairsInOrder() {
    Vector keys = new Vector();
    Vector values = new Vector();
    keys.addElement("a");
    values.addElement("1");
    keys.addElement("b");
    values.addElement("2");
    Map map = new Map(keys, values);
    assertEquals("b", map.next("a"));
    assertNull(map.next("b"));
    // Setting "a" to null removes that pair, so a, b, c becomes b, c: size 2, "b" at index 0 and
    // "3" at index 1.
    map.setProperty("c", "3");
    map.setProperty("a", null);
    assertEquals(2, map.size());
    assertEquals("b", map.keyAt(0));
    assertEquals("3", map.valueAt(1));
    assertEquals("3", map.getProperty("c"));
  }

  private static Function math(String name) {
    FunctionContext context = new FunctionContext();
    MathLib.register(context);
    return (Function) ((Bundle) context.getRegistry().getProperty("math")).getProperty(name);
  }

  /**
   * Boxes the ints as Integer arguments, runs the named math function over them and returns its
   * result, failing the test unless exactly one value comes back.
   */
  private static Object call(String name, int[] args) {
    Object[] boxed = new Object[args.length];
    for (int i = 0; i < args.length; i++)
      boxed[i] = new Integer(args[i]);
    ActionContext ctx = new ActionContext(boxed, 0, boxed.length);
    assertEquals(1, math(name).call(ctx, boxed.length));
    return ctx.results[0];
  }

  @Test
  public void mathWorksOnIntegers() {
    assertEquals(new Integer(7), call("floor", new int[] { 7 }));
    // Results stay integers: fmod(-7, 3) keeps the dividend's sign and gives -1, pow(2, -1) gives
    // 0, and sqrt(10) gives 3.
    assertEquals(new Integer(-1), call("fmod", new int[] { -7, 3 }));
    assertEquals(new Integer(-2), call("min", new int[] { 4, -2 }));
    assertEquals(new Integer(0), call("pow", new int[] { 2, -1 }));
    assertEquals(new Integer(3), call("sqrt", new int[] { 10 }));
    // random is sampled 20 times: two bounds give a value in [3, 5], one bound n gives a value in
    // [1, n].
    for (int i = 0; i < 20; i++) {
      int r = ((Integer) call("random", new int[] { 3, 5 })).intValue();
      assertTrue(r >= 3 && r <= 5);
      r = ((Integer) call("random", new int[] { 2 })).intValue();
      assertTrue(r >= 1 && r <= 2);
    }
  }

  /**
   * Copies only as many results as the call reports, so a failed search gives an empty array.
   */
  private static Object[] find(Object[] args) {
    FunctionContext context = new FunctionContext();
    TextFunction.register(context);
    ActionContext ctx = new ActionContext(args, 0, args.length);
    int n = ((Function) ((Bundle) context.getRegistry().getProperty("string")).getProperty("find")).call(ctx, args.length);
    Object[] results = new Object[n];
    System.arraycopy(ctx.results, 0, results, 0, n);
    return results;
  }

  @Test
  public void stringFindGivesThePlainTextsPositions() {
    // Positions are 1-based: a start of 4 skips the match at 3 and finds the one at 9. A start of
    // -2 on the 4-character "a.b." begins at 3, and "." matches only a literal dot, at 4.
    assertArrayEquals(new Object[] { new Integer(3), new Integer(4) }, find(new Object[] { "hello", "ll" }));
    assertArrayEquals(new Object[0], find(new Object[] { "hello", "zz" }));
    assertArrayEquals(new Object[] { new Integer(9), new Integer(10) }, find(new Object[] { "hello hello", "ll", new Integer(4) }));
    assertArrayEquals(new Object[] { new Integer(4), new Integer(4) }, find(new Object[] { "a.b.", ".", new Integer(-2) }));
  }

  @Test
  public void mathRejectsBadArguments() {
    ActionContext ctx = new ActionContext(new Object[] { "x" }, 0, 1);
    try {
      math("abs").call(ctx, 1);
      fail();
    } catch (RuntimeException e) {
      assertEquals("bad argument #1 to 'abs' (number expected)", e.getMessage());
    }
    try {
      // random(0) leaves no integer in [1, 0], so it is rejected as an empty interval.
      call("random", new int[] { 0 });
      fail();
    } catch (RuntimeException e) {
      assertEquals("bad argument #1 to 'random' (interval is empty)", e.getMessage());
    }
  }

  @Test
  public void stringSubClampsPositionsToTheTextAndAnEmptyListHasNoKeys() {
    FunctionContext context = new FunctionContext();
    TextFunction.register(context);
    Function sub = (Function) ((Bundle) context.getRegistry().getProperty("string")).getProperty("sub");
    // A start of 0 becomes 1; -1 is the last character, and -10 falls before the text, giving all
    // of it; an end of 10 is cut to 5.
    Object[][] cases = { { new Integer(0), new Integer(2), "he" }, { new Integer(-10), new Integer(-1), "hello" },
        { new Integer(2), new Integer(10), "ello" } };
    for (int i = 0; i < cases.length; i++) {
      ActionContext ctx = new ActionContext(new Object[] { "hello", cases[i][0], cases[i][1] }, 0, 3);
      sub.call(ctx, 3);
      assertEquals(cases[i][2], ctx.results[0]);
    }
    // An empty list has no first key, so next(null) gives null.
    assertNull(new VectorTable().next(null));
  }
}
