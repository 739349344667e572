import java.io.File;
import java.io.IOException;

import org.encog.neural.networks.BasicNetwork;

// Example caller of create_NN
// arguments: training CSV, CSV of inputs, output name, numbers of one input vector
public class Example
{
	static final int max_epoch = 10000;
	static final double min_error = 0.005;
	static final int num_Hneuron = 10;

	public static void main(String[] args) throws IOException
	{
		// create_NN.error is read only after this call has trained on args[0].
		BasicNetwork network = create_NN.create_RPROP(new File(args[0]), max_epoch, min_error, num_Hneuron);
		System.out.println("Error: " + create_NN.error);

		// Arguments after the first three form the input vector.
		double[] inputs = new double[args.length - 3];
		for (int i = 0; i < inputs.length; i++)
		{
			inputs[i] = Double.parseDouble(args[i + 3]);
		}
		System.out.println("Output: " + create_NN.recognize_output(inputs, network));

		// writes <output name>.csv
		create_NN.recognize_file_outputs(new File(args[1]), args[2], network);
	}
}
