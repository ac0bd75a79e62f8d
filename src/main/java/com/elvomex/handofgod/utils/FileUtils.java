package com.elvomex.handofgod.utils;

import android.content.Context;

import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtils {

	/**
	 * Copies an asset into the app's files directory. A file that is already there is kept, since
	 * the update tasks write newer data under the same name.
	 */
	public static boolean copyFileFromAssetToInternalStorage(Context context, String assetName, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (file.exists()) {
			return true;
		}
		try (InputStream in = context.getAssets().open(assetName);
			 OutputStream out = new FileOutputStream(file)) {
			ByteStreams.copy(in, out);
			return true;
		} catch (IOException e) {
			Logger.e("Copy failed : " + assetName + " " + e);
			file.delete();
			return false;
		}
	}

	public static boolean writeFile(String path, String data) {
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(data.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			Logger.e("Write failed : " + path + " " + e);
			return false;
		}
	}

	/**
	 * Returns the file's text, or null when it cannot be read.
	 */
	public static StringBuilder readFile(String path, String encoding) {
		try (Reader reader = new InputStreamReader(new FileInputStream(path), encoding)) {
			StringBuilder builder = new StringBuilder();
			CharStreams.copy(reader, builder);
			return builder;
		} catch (IOException e) {
			Logger.e("Read failed : " + path + " " + e);
			return null;
		}
	}
}
