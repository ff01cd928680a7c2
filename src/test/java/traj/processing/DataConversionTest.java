/*
 * Round-trips ints and longs through byte lists, most significant byte first, and reads a string
 * from a byte range. It also turns a point sequence into edges and back, checking that
 * neighbouring edges share the same middle point object.
 */
package traj.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import traj.util.Edge;
import traj.util.Point;

public class DataConversionTest {

	/**
	 * Unboxes a list of bytes into an array, since the byte readers take an array plus an offset.
	 */
	static byte[] toArray(List<Byte> bytes) {
		byte[] b = new byte[bytes.size()];
		for (int i = 0; i < b.length; i++) {
			b[i] = bytes.get(i);
		}
		return b;
	}

	@Test
	public void byteConversionsAndPointEdgeSequences() {
		// 258 is 0x0102, so the four bytes come out as 0, 0, 1, 2.
		assertEquals(Arrays.asList((byte) 0, (byte) 0, (byte) 1, (byte) 2), DataConversion.intToBytes(258));
		// negative values are written in two's complement
		assertEquals(Arrays.asList((byte) 0xff, (byte) 0xff, (byte) 0xfe, (byte) 0xff), DataConversion.intToBytes(-257));
		assertEquals(-257, DataConversion.bytesToInt(toArray(DataConversion.intToBytes(-257)), 0));
		// The long is taken from a double's bit pattern, which exercises the sign bit and the full
		// 64-bit width.
		long bits = Double.doubleToLongBits(-74.01);
		assertEquals(bits, DataConversion.bytesToLong(toArray(DataConversion.longToBytes(bits)), 0));
		assertEquals(-1L, DataConversion.bytesToLong(toArray(DataConversion.longToBytes(-1L)), 0));
		// Offset 1 and length 2 skip the leading x.
		assertEquals("ID", DataConversion.bytesToString("xID".getBytes(), 1, 2));

		Point a = new Point(0, 0), b = new Point(1, 0), c = new Point(2, 0);
		List<Edge> edges = DataConversion.pointSeqToEdgeSeq(new ArrayList<Point>(Arrays.asList(a, b, c)));
		assertEquals(2, edges.size());
		// Three points make two edges, and b both ends the first edge and starts the second as the
		// same object; edgeSeqToPointSeq gives it back once, not twice.
		assertSame(b, edges.get(0).getEndPt());
		assertSame(b, edges.get(1).getStaPt());
		assertEquals(Arrays.asList(a, b, c), DataConversion.edgeSeqToPointSeq(edges));
	}
}
