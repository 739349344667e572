/*
 * Reads a delimited numeric file whose last column is the target, scales every column into <-1,1>
 * with per-column bounds, and trains a tanh feedforward network with one hidden layer by resilient
 * propagation. read_csv_file fills the shared static fields num_inputs, data_min, data_max, input
 * and output, and create_RPROP calls it before training. recognize_output and
 * recognize_file_outputs reuse those bounds, so they need a prior training run on data with the
 * same column layout.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.encog.engine.network.activation.ActivationTANH;
import org.encog.mathutil.randomize.NguyenWidrowRandomizer;
import org.encog.neural.data.NeuralData;
import org.encog.neural.data.NeuralDataSet;
import org.encog.neural.data.basic.BasicNeuralData;
import org.encog.neural.data.basic.BasicNeuralDataSet;
import org.encog.neural.networks.BasicNetwork;
import org.encog.neural.networks.layers.BasicLayer;
import org.encog.neural.networks.logic.FeedforwardLogic;
import org.encog.neural.networks.training.propagation.resilient.ResilientPropagation;
import org.encog.util.logging.Logging;

public class create_NN
{
	// Normalization - mapping to interval <-1,1>
	public static double normalize(double number, double d_min, double d_max)
	{
		// Linear map of [d_min, d_max] onto [-1, 1], e.g. number 5, d_min 0, d_max 10 gives 5*2/10
		// - 1 = 0.
		double norm_number = ((number - d_min) * 2 / (d_max - d_min)) - 1;
		return norm_number;
	}

	// Denormalization - back to real numbers
	public static double denormalize(double number, double d_min, double d_max)
	{
		// Inverse of normalize, e.g. number 0, d_min 0, d_max 10 gives 10*1/2 + 0 = 5.
		double denorm_number = (d_max - d_min)*(number+1)/2 + d_min;
		return denorm_number;
	}
	
	
	

	public static int num_data = 0;
	public static int num_inputs = 0;
	/**
	 * Starting row capacity; it is doubled when full and, being static, keeps its grown value for
	 * later reads.
	 */
	public static int size = 3000;
	public static double error = 0;
	/**
	 * Indexed by column, with the output bound at index num_inputs; because both arrays start at
	 * 0, every min is at most 0 and every max at least 0.
	 */
	public static double[] data_max;
	public static double[] data_min;
	public static double[][] input;
	public static double[][] output;
			
	
	public static void read_csv_file(File file) throws IOException
	{
		
		double[][] in_array = new double[size][];
		double[][] out_array = new double[size][1];

		num_data = 0;
		num_inputs = 0;

		BufferedReader br = new BufferedReader(new FileReader(file));
		String line;
		String[] variables = null;

		// The first line is only used here to count columns; the do-while below handles this same
		// line before reading the next, so it is parsed as a data row, not a header.
		line = br.readLine();
		if (line.contains(";"))  // ; as separator is preferable
		{
			if (line.contains(",")) // , is forbidden in this case
			{
				// With ';' as separator, commas are decimal commas, so "1,5;2" becomes "1.5;2" for
				// parseDouble.
				line = line.replace(",", ".");
			}
			variables = line.split(";");
		} 
		else
		{
			variables = line.split(",");
		}
		// Every field but the last is an input, e.g. four fields give three inputs.
		num_inputs = variables.length - 1;
		// min and max boundaries vectors - output is always the last number
		data_max = new double[num_inputs + 1];
		data_min = new double[num_inputs + 1];
		for (int i = 0; i < (num_inputs + 1); i++)
		{
			data_max[i] = 0;
			data_min[i] = 0;
		}

		do
		{
			// Blank lines are skipped and not counted as rows.
			if (!line.isEmpty())
			{
				if (line.contains(";")) // ; as separator is preferable
				{
					if (line.contains(",")) // , is forbidden in this case
					{
						line = line.replace(",", ".");
					}
					variables = line.split(";");
				} else
				{
					variables = line.split(",");
				}
				in_array[num_data] = new double[num_inputs];
				for (int i = 0; i < num_inputs; i++)
				{
					in_array[num_data][i] = Double.parseDouble(variables[i]);
					if (in_array[num_data][i] > data_max[i]) // setting max boundary
					{
						data_max[i] = in_array[num_data][i];
					}
					if (in_array[num_data][i] < data_min[i]) // setting min boundary
					{
						data_min[i] = in_array[num_data][i];
					}
				}
				out_array[num_data][0] = Double.parseDouble(variables[num_inputs]);
				if (out_array[num_data][0] > data_max[num_inputs]) // setting max boundary
				{
					data_max[num_inputs] = out_array[num_data][0];
				}
				if (out_array[num_data][0] < data_min[num_inputs]) // setting min boundary
				{
					data_min[num_inputs] = out_array[num_data][0];
				}
				
				num_data++;

				// When the buffer fills, e.g. at 3000 rows, capacity becomes 6000 and existing row
				// references are copied into the larger arrays.
				if (num_data == size) // more memory allocation
				{
					size *= 2;
					double[][] temp = new double[size][num_inputs];
					double[][] temp1 = new double[size][1];
					System.arraycopy(in_array, 0, temp, 0, in_array.length);
					System.arraycopy(out_array, 0, temp1, 0, out_array.length);
					in_array = temp;
					out_array = temp1;
				}
			}
		} while ((line = br.readLine()) != null);

		// READING FROM FILE IS COMPLETE!
		input = new double[num_data][num_inputs];
		// Arrays trimmed to exactly num_data rows; normalization runs only after all rows are
		// read, so every row uses the final bounds.
		output = new double[num_data][1];

		for (int i = 0; i < (num_data); i++)
		{
			for (int j = 0; j < num_inputs; j++) // NORMALIZATION !
			{
				input[i][j] = normalize(in_array[i][j], data_min[j], data_max[j]);
			}
			output[i][0] = normalize(out_array[i][0], data_min[num_inputs], data_max[num_inputs]);
		}
	}

	public static BasicNetwork create_RPROP(File file, int maxEpoch, double minError, int num_Hneuron) throws IOException
	{
		Logging.stopConsoleLogging(); // HIDING EPOCH INFORMATION

		read_csv_file(file);
		
		// The hidden layer gets at least twice as many neurons as inputs, e.g. 3 inputs with 4
		// requested gives 6.
		if (num_Hneuron < 2*num_inputs) 
		{
			num_Hneuron = 2*num_inputs; 
		}
		
		// ENCOG

		NeuralDataSet trainingSet = new BasicNeuralDataSet(input, output);

		// CREATION OF NEURAL NETWORK - TOPOLOGY: 1 Hidden layer + tanh
		BasicNetwork network = new BasicNetwork();
		// Input, hidden and single-neuron output layers, each with a bias; tanh output matches the
		// <-1,1> target range.
		network.addLayer(new BasicLayer(new ActivationTANH(), true, num_inputs));
		network.addLayer(new BasicLayer(new ActivationTANH(), true, num_Hneuron));
		network.addLayer(new BasicLayer(new ActivationTANH(), true, 1));
		network.setLogic(new FeedforwardLogic());
		// The structure must be finalized before the randomizer and trainer use the network.
		network.getStructure().finalizeStructure();

		// NGUYEN-WIDROW INITIALIZATION
		final NguyenWidrowRandomizer randomizer = new NguyenWidrowRandomizer(-1,1);
		randomizer.randomize(network);
		
		ResilientPropagation train = new ResilientPropagation(network, trainingSet);
		int epoch = 1;

		// Runs at least one iteration; it stops once epoch passes maxEpoch, unless maxEpoch is -1
		// or less, or when the denormalized error falls to minError or below.
		do
		{
			train.iteration(); 
			// The error is mapped back with the symmetric range minus to plus the output maximum,
			// e.g. max 10 and error 0.01 give 20*1.01/2 - 10 = 0.1.
			System.out.println("Epoch #" + epoch + " Error:" + denormalize(train.getError(), -data_max[num_inputs], data_max[num_inputs]));
			epoch++;
		}  while ((epoch <= maxEpoch || (maxEpoch <=-1)) && (denormalize(train.getError(), -data_max[num_inputs], data_max[num_inputs]) > minError));

		System.out.println("Neural Network Results:");

		error = denormalize(train.getError(), -data_max[num_inputs], data_max[num_inputs]);
		System.out.println(error);

		return network;
		
	}

	
	// ROUND TO "pocet" PLACES AFTER DOT 
	public static double round(double x, int pocet)
	{
		// Scales, rounds to a whole number and scales back, e.g. x 3.14159 with pocet 2 gives 314
		// / 100 = 3.14.
		return (Math.round(x * Math.pow(10, pocet)) / Math.pow(10, pocet));
	}
	
	public static double recognize_output(double[] inputs, BasicNetwork network1)
	{
		double NN_output;
		for (int i = 0; i < inputs.length; i++)
		{
			// Normalizes the caller's array in place with the training bounds, so the array holds
			// scaled values afterwards.
			inputs[i] = normalize(inputs[i], data_min[i], data_max[i]);
		}
		NeuralData input = new BasicNeuralData(inputs);
		final NeuralData output = network1.compute(input);
		
		// The network output is mapped back with the output column's bounds.
		NN_output = denormalize(output.getData(0), data_min[num_inputs], data_max[num_inputs]);
		
		return NN_output;
	}
	
	public static void recognize_file_outputs(File file, String file_out, BasicNetwork network1) throws IOException
	{
		// READING FROM FILE INITIALLIZED
		BufferedReader br = new BufferedReader(new FileReader(file));
		// The output name gets ".csv" appended.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file_out + ".csv"));
		String line;
		String[] file_inputs;
		double[] double_inputs;

		// Each line is taken as a full input row and written back with its prediction appended
		// after the same separator; ';' lines are written with commas already turned into dots.
		while ((line = br.readLine()) != null)
		{
			if (line.contains(";"))
			{
				if (line.contains(","))
				{
					line = line.replace(",", ".");
				}
				file_inputs = line.split(";");
				
				double_inputs = new double[file_inputs.length];
				for (int i = 0; i < file_inputs.length; i++)
				{
					double_inputs[i] = Double.parseDouble(file_inputs[i]);
				}
				bw.append(line + ";" + recognize_output(double_inputs, network1) + "\n");
			}
			else
			{
				file_inputs = line.split(",");
				
				double_inputs = new double[file_inputs.length];
				for (int i = 0; i < file_inputs.length; i++)
				{
					double_inputs[i] = Double.parseDouble(file_inputs[i]);
				}
				bw.append(line + "," + recognize_output(double_inputs, network1) + "\n");
				
			}
		}
		// Closing flushes the buffered predictions to the file.
		bw.close();
	}
}
