/*
 * Builds text file commands of the form F -flag file, with a length and data for writes, and sends
 * them on an admin channel. Read only sends, leaving the reply to the caller; the other commands
 * go through send, which waits for the reply and throws unless it starts with OK:. A null file, or
 * null or empty data, makes a method send nothing.
 */
package gari.util;

import gari.admin.AdminChannel;
import gari.net.QuipBuffer;
import gari.net.QuipException;

import java.io.IOException;

public final class DataStorageCommand {
	public static void read(String file, AdminChannel channel) throws IOException, QuipException {
		if (file != null) {
			String buff = "F -r " + file;
			channel.send(new QuipBuffer(buff));
		}
	}

	public static void write(String file, String data, AdminChannel channel) throws IOException, QuipException {
		if (file != null && data != null && data.length() > 0) {
			// The length sent here counts one more than data's length, while append and strcat
			// send the exact length.
			String buff = "F -w " + file + " " + (data.length() + 1) + " " + data;
			send(channel, new QuipBuffer(buff));
		}
	}

	public static void append(String file, String data, AdminChannel channel) throws IOException, QuipException {
		if (file != null && data != null && data.length() > 0) {
			String buff = "F -a " + file + " " + data.length() + " " + data;
			send(channel, new QuipBuffer(buff));
		}
	}

	public static void strcat(String file, String data, AdminChannel channel) throws IOException, QuipException {
		if (file != null && data != null && data.length() > 0) {
			String buff = "F -b " + file + " " + data.length() + " " + data;
			send(channel, new QuipBuffer(buff));
		}
	}

	public static void delete(String file, AdminChannel channel) throws IOException, QuipException {
		if (file != null) {
			String buff = "F -d " + file;
			send(channel, new QuipBuffer(buff));
		}
	}

	private static void send(AdminChannel channel, QuipBuffer buffer) throws IOException, QuipException {
		channel.send(buffer);
		// Reply bytes are decoded with the platform default charset.
		String response = new String(channel.receive().getBytes());
		if (!response.startsWith("OK:")) {
			throw new QuipException(response);
		}
	}
}
