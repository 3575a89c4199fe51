/*
 * These tests run WERW_Kpath.main from end to end. Each test writes a small graph file into a
 * JUnit temporary folder, runs main with the input path, output path, walk length k and delimiter,
 * then reads back lines of two node names and a weight. The checks cover exact weights, symmetric
 * link weights, a statistical test of how walks turn back, the usage message, and a malformed
 * line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WERW_KpathTest {

	/**
	 * The rule gives each test a fresh directory, so the fixed file names never clash between
	 * tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String content) throws IOException {
		// newFile fails if the name already exists, so each test may write "graph.txt" only once.
		File f = folder.newFile(name);
		Files.writeString(f.toPath(), content);
		return f.getPath();
	}

	private String run(String graph, String k, String delimiter) throws IOException {
		String in = write("graph.txt", graph);
		String out = new File(folder.getRoot(), "weights.tsv").getPath();
		// Arguments are given in the order input, output, k, delimiter.
		WERW_Kpath.main(new String[] { in, out, k, delimiter });
		return Files.readString(new File(out).toPath());
	}

	@Test
	public void singleLinkWalkGoesThereAndBack() throws IOException {
		// The lookbehind split keeps each "\r\n" on its piece, so the contains checks also prove
		// that every line ends in CRLF.
		List<String> lines = Arrays.asList(run("a\tb\n", "20", "\t").split("(?<=\r\n)"));
		assertEquals(2, lines.size());
		assertTrue(lines.contains("a\tb\t3.0\r\n"));
		assertTrue(lines.contains("b\ta\t3.0\r\n"));
	}

	@Test
	public void commaDelimitedTriangleWritesBothDirectionsWithWalkWeights() throws IOException {
		String[] lines = run("x,y\ny,z\nz,x\n", "1", ",").split("\r\n");
		assertEquals(6, lines.length);
		Map<String, Double> weights = new HashMap<String, Double>();
		for (String line : lines) {
			// Output fields are tab-separated even though the input used commas.
			String[] fields = line.split("\t");
			assertEquals(3, fields.length);
			weights.put(fields[0] + fields[1], Double.parseDouble(fields[2]));
		}
		double sum = 0.0d;
		for (String link : new String[] { "xy", "yz", "zx" }) {
			String reverse = new StringBuilder(link).reverse().toString();
			assertEquals(weights.get(link), weights.get(reverse), 1e-9);
			sum += weights.get(link);
		}
		assertEquals(2.0d, sum, 1e-9);
	}

	@Test
	public void walkGoesOnFromItsNodeAndTurnsBackInProportionToWeight() throws IOException {
		StringBuilder graph = new StringBuilder();
		// Using 5000 separate paths makes the summed weight close to its expected value, so the
		// 8.9 threshold tells the turn-back rules apart.
		for (int i = 0; i < 5000; i++)
			graph.append("a" + i + "\tb" + i + "\nb" + i + "\tc" + i + "\n");
		double sum = 0.0d;
		for (String line : run(graph.toString(), "4", "\t").split("\r\n"))
			sum += Double.parseDouble(line.split("\t")[2]);
		// A walk crosses all four edges of its path a-b-c, or two when it starts at a or c and
		// turns back at b, where the link it came over has just gained weight. The weights sum
		// to 2 + 2 * steps / links: 10 if no walk turns back, about 9.0 if b picks a link
		// uniformly, about 8.8 if in proportion to weight.
		assertTrue(sum < 8.9d);
	}

	@Test
	public void noArgumentsPrintsUsageAndWritesNothing() throws IOException {
		// The static fields point at real files, so the out.exists() check shows that main wrote
		// nothing even with paths set.
		WERW_Kpath.inputFileName = write("graph.txt", "a\tb\n");
		File out = new File(folder.getRoot(), "weights.tsv");
		WERW_Kpath.outputFileName = out.getPath();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// System.err is restored in finally so that a thrown exception cannot leave it redirected
		// for later tests.
		System.setErr(new PrintStream(err, true));
		try {
			WERW_Kpath.main(new String[0]);
		} finally {
			System.setErr(stderr);
		}
		assertTrue(err.toString().startsWith("Usage: werw-kpath.jar input-filename output-filename k-path-length"));
		assertFalse(out.exists());
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void lineWithoutDelimiterThrows() throws IOException {
		run("a b\n", "1", "\t");
	}
}
