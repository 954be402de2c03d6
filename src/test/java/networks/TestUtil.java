package networks;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Helpers shared by the tests. */
public class TestUtil {
	/** Runs a program's main in a new JVM on the test class path and checks its exit code. */
	static String[] runProgram(int expectedExit, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, expectedExit, p.waitFor());
		return out.split("\n");
	}

	/** Runs a main in this JVM and returns the lines it printed. */
	static String[] captureMain(ThrowingRunnable main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString().split("\n");
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** Each row holds exactly degree[i] entries, and j occurs in row i as often as i in row j. */
	public static void assertConsistent(PGO g) {
		for (int i = 0; i < g.getPSize(); i++) {
			int[] row = g.getGraphData()[i];
			assertEquals("degree of " + i, row == null ? 0 : row.length, g.getDegree()[i]);
			for (int j = 0; j < g.getDegree()[i]; j++) {
				int a = row[j];
				assertEquals("link " + i + "-" + a, count(row, a), count(g.getGraphData()[a], i));
			}
		}
	}

	/** A generator's PGO rows hold each link on both ends, and its outputTGF writes exactly those rows, 1-based. */
	static void assertTgfAndPgoAgree(String tgf, PGO g) {
		assertConsistent(g);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < g.getPSize(); i++)
			for (int j = 0; j < g.getDegree()[i]; j++)
				rows.add((i + 1) + " " + (g.getGraphData()[i][j] + 1));
		List<String> lines = new ArrayList<>(Arrays.asList(tgf.split("\n")));
		Collections.sort(rows);
		Collections.sort(lines);
		assertEquals(rows, lines);
	}

	static int count(int[] row, int v) {
		int c = 0;
		if (row != null)
			for (int x : row)
				if (x == v) c++;
		return c;
	}
}
