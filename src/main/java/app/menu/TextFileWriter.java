/*
 * Writes a string to a private app file through openFileOutput, replacing earlier content; an open
 * failure returns quietly and write errors are caught without action.
 */
package app.menu;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TextFileWriter {
	 public void writeFile(Context context, String fileName, String fileData) { 
	        BufferedWriter fileWriter;
			try {
				fileWriter = new BufferedWriter(
						new OutputStreamWriter(context
								.openFileOutput(fileName, Context.MODE_PRIVATE)));
			} catch (FileNotFoundException e) {
				// Nothing is written when the file cannot be opened.
				return;
			}
	        try {
				fileWriter.write(fileData);
				fileWriter.close();
	        } catch (IOException e) {
	              
	        }
	    }
}
