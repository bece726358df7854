/*
 * Formats console log lines as a padded level tag, then the title, " - " and the message, all
 * written to standard output through several separate print calls. Each of the four levels (debug,
 * error, log, warn) has a two-argument form and a three-argument form that appends a value. line()
 * prints an empty line.
 */
package hu.ralnovik.shputils.Logger;

/**
 * Utility to format log messages and print them to the standard output.
 */
public class Logger {
	public static void debug(String title, String message){
		// For example, debug("Reader", "start") prints "DEBUG: Reader - start".
		System.out.print("DEBUG: ");System.out.print(title);System.out.println(" - "+message);
	}
	public static void debug(String title, String message, Object value){
		// The value is printed straight after the message with no separator. A null value is
		// printed as "null".
		System.out.print("DEBUG: ");System.out.print(title);System.out.print(" - "+message);System.out.println(String.valueOf(value));
	}
	public static void error(String title, String message){
		System.out.print("ERROR: ");System.out.print(title);System.out.println(" - "+message);
	}
	public static void error(String title, String message, Object value){
		System.out.print("ERROR: ");System.out.print(title);System.out.print(" - "+message);System.out.println(String.valueOf(value));
	}
	public static void line(){
		System.out.println();
	}
	public static void log(String title, String message){
		// The "LOG:" and "WARN:" tags are padded with spaces to seven characters, so titles line
		// up with the DEBUG and ERROR lines.
		System.out.print("LOG:   ");System.out.print(title);System.out.println(" - "+message);
	}
	public static void log(String title, String message, Object value){
		System.out.print("LOG:   ");System.out.print(title);System.out.print(" - "+message);System.out.println(String.valueOf(value));
	}
	public static void warn(String title, String message){
		System.out.print("WARN:  ");System.out.print(title);System.out.println(" - "+message);
	}
	public static void warn(String title, String message, Object value){
		System.out.print("WARN:  ");System.out.print(title);System.out.print(" - "+message);System.out.println(String.valueOf(value));
	}
}
