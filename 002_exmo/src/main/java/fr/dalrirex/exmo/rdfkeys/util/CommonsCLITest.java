/*
 * Declares the key-extraction command-line options with Apache Commons CLI and parses the given
 * arguments against them. When -h is present it prints usage; otherwise it reads each option into
 * a local value. A parse error prints a short message when the cause is recognised, followed by
 * the usage text and the stack trace.
 */
package fr.dalrirex.exmo.rdfkeys.util;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

public class CommonsCLITest {
	public static void main(String[] args) {
		
		Options options = new Options();
		
		// Options i and t are marked required, so parse throws MissingOptionException when either
		// is absent, and the catch block below handles it.
		Option input = new Option("i", true, "the dataset used to compute keys");
		input.setArgName("file"); input.setRequired(true); input.setType(String.class); input.setLongOpt("input"); 
		
		Option keyType = new Option("t", true, "the type of the desired keys (simple keys or for all keys)");
		keyType.setArgName("type"); keyType.setRequired(true); keyType.setType(String.class); keyType.setLongOpt("type"); 
		
		// This is a flag that takes no argument, so later only its presence is checked, giving
		// true or false.
		Option undefined = new Option("u", false, "consider subjects with no value associated to a predicate");
		undefined.setRequired(false); undefined.setLongOpt("undefined"); 
		
		Option output = new Option("o", true, "file where to put the keys. If nothing is specified to default console output is used");
		output.setArgName("file"); output.setRequired(false); output.setType(String.class); output.setLongOpt("output"); 
		
		// The declared Double type does not convert the value here; the value is parsed by hand
		// with Double.parseDouble after parsing.
		Option supportTreshold = new Option("s", true, "the support treshold");
		supportTreshold.setArgName("amount"); supportTreshold.setRequired(false); supportTreshold.setType(Double.class); supportTreshold.setLongOpt("support-treshold"); 
		
		Option discrimTreshold = new Option("d", true, "the discriminability treshold");
		discrimTreshold.setArgName("amount"); discrimTreshold.setRequired(false); discrimTreshold.setType(Double.class); discrimTreshold.setLongOpt("discriminability-treshold"); 
		
		Option discrimMeasure = new Option("m", true, "the discriminability measure");
		discrimMeasure.setArgName("unit"); discrimMeasure.setRequired(false); discrimMeasure.setType(String.class); discrimMeasure.setLongOpt("discriminability-measure"); 
		
		Option help = new Option("h", false, "print the help");
		help.setRequired(false); help.setLongOpt("help"); 
		
		
		options.addOption(input);
		options.addOption(keyType);
		options.addOption(undefined);
		options.addOption(output);
		options.addOption(supportTreshold);
		options.addOption(discrimTreshold);
		options.addOption(discrimMeasure);
		options.addOption(help);
		
		
		
		CommandLineParser parser = new BasicParser();
		CommandLine commandLine;
		HelpFormatter formatter = new HelpFormatter();
		
		// The header and footer surround the option list each time printHelp runs, both on -h and
		// after a parse error.
		String header = "Melinda is a software and java API used to discover RDF dataset keys.\n \n";
		String footer = "\n If you notice a bug please yell at first.dev@team.example ; if you want to congratulate us, please send your love letters to second.dev@team.example.";
		
		try { 
			commandLine = parser.parse(options, args);
			// Help takes priority: with -h, none of the other option values are read.
			if (commandLine.hasOption('h'))
				formatter.printHelp( "melinda", header, options, footer, true );
			else {
				String inputFile = commandLine.getOptionValue('i');
				String keyTypeStr = commandLine.getOptionValue('t');
				Boolean undefinedOption = commandLine.hasOption('u');
				String outputFile = commandLine.getOptionValue('o');
				// Each threshold stays null when its option is absent; a value such as "abc" makes
				// parseDouble throw NumberFormatException, which the ParseException catch does not
				// handle.
				Double supportTresholdOption = null;
				if (commandLine.hasOption('s'))
					supportTresholdOption = Double.parseDouble(commandLine.getOptionValue('s'));
				Double discrimTresholdOption = null;
				if (commandLine.hasOption('d'))
					discrimTresholdOption = Double.parseDouble(commandLine.getOptionValue('d'));
				// The measure is kept as a raw string and is null when -m is not given.
				String discrimMeasureOption = commandLine.getOptionValue('m');
			}
		} catch (ParseException e) {
			// Only two ParseException subtypes get their own message; any parse error then prints
			// the full usage and the stack trace.
			if (e instanceof MissingOptionException) 
				System.out.println("missing argument : -i < file> and -t <type> are required.");
			else if (e instanceof UnrecognizedOptionException)
				System.out.println("unrecognized option");
			formatter.printHelp( "melinda", header, options, footer, true );
			e.printStackTrace();
		}
		
		
	}

}
