/*
 * Checks file-system helpers on a temporary directory, string tokenizing and formatting helpers,
 * and conversion of float arrays to and from big-endian IBM words.
 */
package com.SoldeBex.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsTest
{
	@Test
	void subDirectoriesAndFiles(@TempDir Path dir) throws Exception
	{
		String project = Tools_FileSystem.confirmSubDirectoryExists(dir.toString(), "project");
		// The returned path ends in a separator, so a file name can be appended to it directly.
		assertTrue(project.endsWith(File.separator));
		new File(project + "b.txt").createNewFile();
		new File(project + "a.txt").createNewFile();
		// b.txt is created first, yet the list comes back in name order.
		assertEquals(List.of("a.txt", "b.txt"), Tools_FileSystem.files(project, false));
		assertEquals(List.of("project"), Tools_FileSystem.subdirectories(dir.toString(), false));
		Tools_FileSystem.deletePathIfExists(project);
		assertFalse(Tools_FileSystem.exists_path(project));
	}

	@Test
	void tokenizersAndNames()
	{
		// The quoted field keeps its comma, and the spaces around fields are trimmed.
		assertEquals(List.of("a", "b,c", "d"), Tools_Strings.tokenizer_improved("a, \"b,c\" ,d", ','));
		// With true, the empty field between the two commas is kept.
		assertEquals(List.of("1", "", "3"), Tools_Strings.tokenizer_comma("1,,3", true));
		assertTrue(Tools_Strings.containsDoubleChar("1,,3", ','));
		assertFalse(Tools_Strings.isAlphaNumeric("line 7", true, false));
		assertTrue(Tools_Strings.isAlphaNumeric("line_7", true, false));
		// 3665 seconds are 1 hour, 1 minute and 5 seconds.
		assertEquals("1:01:05", Tools_Strings.runTimeMessage(3665));
		assertEquals("out.csv", Tools_Strings.confirmSuffix("out", ".csv"));
	}

	@Test
	void ibmFloatsRoundTrip()
	{
		float[] values = { 1f, -118.625f, 0f };
		byte[] bytes = new byte[12];
		Tools_ByteArray.convertFloatToIBM(bytes, values, 3);
		// -118.625 is the IBM word C2 76 A0 00
		assertEquals((byte) 0xC2, bytes[4]);
		assertEquals((byte) 0x76, bytes[5]);
		float[] back = new float[3];
		Tools_ByteArray.populateFloatUsingIBM(bytes, back);
		assertArrayEquals(values, back);

		// The timeout fails the case if converting infinity never returns.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> Tools_ByteArray.convertFloatToIBM(bytes, new float[] { Float.POSITIVE_INFINITY }, 1));
		assertEquals(0x7f, bytes[0], "an infinite sample is written as the largest IBM float");
	}
}
