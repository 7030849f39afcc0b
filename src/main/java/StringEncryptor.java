/*
 * Encrypts a plaintext string with a password by building Jasypt-style key=value arguments and
 * passing them to Jasypt's PBE string encryption command-line tool.
 */
import java.util.ArrayList;
import java.util.List;

import org.jasypt.intf.cli.JasyptPBEStringEncryptionCLI;

import constants.Constants;

public class StringEncryptor {
	public static void main(String args[]) {

		List<String> argList = new ArrayList<String>();
		String input = "input=";
		String key = "";

		// Both the plaintext and the password are required; any arguments after the second are
		// ignored.
		if (args.length < 2) {
			System.out.println("String for encryption must be inserted");
			return;
		} else {

			input += args[0];
			key = args[1];

			argList.add(input);

		}

		argList.add("algorithm=" + Constants.Encryptor.ALGORITHM.getValue());
		argList.add("password=" + key);
		argList.add("verbose=false");

		// The tool's main expects a String array, so the list is copied into one.
		String[] result = new String[argList.size()];
		argList.toArray(result);

		JasyptPBEStringEncryptionCLI.main(result);

	}

}
