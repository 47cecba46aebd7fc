package com.lansatra.console.application;

/**
 * Thrown when a console command fails; keeps its cause.
 */
public class CommandExecutionException extends Exception {

	public CommandExecutionException(String message) {
		super(message);
	}

	public CommandExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
