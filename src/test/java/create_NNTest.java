/*
 * Tests create_NN's training, prediction, CSV reading and scaling helpers through the static
 * fields it sets: error, input, output, num_data and size are read after each call. Every test
 * runs with System.out redirected to a buffer, so the lines printed during training are hidden and
 * can be counted. The helpers write temporary CSV files and train a network on x + y over a grid.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.encog.neural.networks.BasicNetwork;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class create_NNTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The real console is kept so show_console can restore it after each test.
	 */
	final PrintStream console = System.out;
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void hide_epochs()
	{
		// The buffer collects the "Epoch #" lines that training prints; one test counts them.
		System.setOut(new PrintStream(printed));
	}

	@After
	public void show_console()
	{
		System.setOut(console);
	}

	File write(String text) throws IOException
	{
		// Each call makes a new file in the temporary folder.
		File file = folder.newFile();
		Files.writeString(file.toPath(), text);
		return file;
	}

	// output = x + y on a 5 x 5 grid, "," form
	BasicNetwork train(int maxEpoch, double minError) throws IOException
	{
		StringBuilder text = new StringBuilder();
		for (int x = 0; x < 5; x++)
		{
			for (int y = 0; y < 5; y++)
			{
				text.append(x + "," + y + "," + (x + y) + "\n");
			}
		}
		// This trains on 25 rows, each with two inputs and one output, using 8 hidden neurons.
		return create_NN.create_RPROP(write(text.toString()), maxEpoch, minError, 8);
	}

	@Test
	public void create_RPROP_trains_to_min_error_or_stops_at_max_epoch() throws IOException
	{
		train(20000, 0.005);
		assertTrue(create_NN.error <= 0.005);

		printed.reset();
		assertNotNull(train(3, 0));
		// A split limit of -1 keeps trailing empty pieces, so the number of pieces minus one is
		// the number of "Epoch #" lines, which must be exactly three.
		assertEquals(3, printed.toString().split("Epoch #", -1).length - 1);
	}

	@Test
	public void recognize_output_predicts_the_function() throws IOException
	{
		BasicNetwork network = train(20000, 0.005);
		assertEquals(3, create_NN.recognize_output(new double[] {1, 2}, network), 0.3);
		assertEquals(4, create_NN.recognize_output(new double[] {3, 1}, network), 0.3);
	}

	@Test
	public void recognize_file_outputs_appends_prediction_after_separator() throws IOException
	{
		BasicNetwork network = train(20000, 0.005);
		// recognize_file_outputs adds ".csv" to this name.
		String out = folder.getRoot() + "/out";

		create_NN.recognize_file_outputs(write("1,2\n3,1\n"), out, network);
		List<String> lines = Files.readAllLines(new File(out + ".csv").toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("1,2,"));
		// "1,2," is four characters long, so the prediction starts at index 4.
		assertEquals(3, Double.parseDouble(lines.get(0).substring(4)), 0.3);
		assertEquals(4, Double.parseDouble(lines.get(1).substring(4)), 0.3);

		// In the semicolon form with decimal commas, the inputs are written back with dots, which
		// puts the prediction at index 8.
		create_NN.recognize_file_outputs(write("1,0;2,0\n"), out, network);
		String line = Files.readAllLines(new File(out + ".csv").toPath()).get(0);
		assertTrue(line.startsWith("1.0;2.0;"));
		assertEquals(3, Double.parseDouble(line.substring(8)), 0.3);
	}

	@Test
	public void read_csv_file_reads_both_forms_skips_blank_lines_and_grows() throws IOException
	{
		// The blank line is skipped, so two rows are read.
		create_NN.read_csv_file(write("1;2,5;3,5\n\n4;-0,5;4,5\n"));
		double[][] input = create_NN.input;
		double[][] output = create_NN.output;
		assertEquals(2, create_NN.num_data);

		create_NN.read_csv_file(write("1,2.5,3.5\n4,-0.5,4.5\n"));
		// The same values in comma form must give equal scaled arrays.
		assertArrayEquals(input, create_NN.input);
		assertArrayEquals(output, create_NN.output);
		for (int i = 0; i < 2; i++)
		{
			for (double value : new double[] {input[i][0], input[i][1], output[i][0]})
			{
				assertTrue(value >= -1 && value <= 1);
			}
		}

		// Reading size + 1 rows checks that the storage grows past its starting capacity.
		int rows = create_NN.size + 1;
		create_NN.read_csv_file(write("1,2\n".repeat(rows)));
		assertEquals(rows, create_NN.num_data);
	}

	@Test
	public void normalize_denormalize_round()
	{
		// The ends of the range map to -1 and 1.
		assertEquals(-1, create_NN.normalize(-3, -3, 5), 1e-12);
		assertEquals(1, create_NN.normalize(5, -3, 5), 1e-12);
		assertEquals(2.5, create_NN.denormalize(create_NN.normalize(2.5, -3, 5), -3, 5), 1e-12);
		assertEquals(3.14, create_NN.round(3.14159, 2), 0);
	}
}
